/*
 * Keeps, per AdSdkListenerKey, a stack of PathStep entries in memory and copies it into Prefs so
 * that it survives the process. The constructor does nothing when given no keys. Otherwise it
 * either records which of the keys already have a stored entry (saveKeys true) or loads their
 * stored stacks into the map. putPath is the write path. It skips null, empty and UNCACHEABLE
 * input, and it calls persist only when the stack differs from the cached one, so an unchanged
 * path causes no store write.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AppHarbr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdCache {

    /**
     * Only loadCached and persist fill this map, and contains and get read only the map, never the
     * store.
     */
    public final Map<AdSdkListenerKey, SafeStack<PathStep>> cache = new HashMap<>();

    public AdCache(boolean saveKeys, AdSdkListenerKey... keys) {
        if (keys.length < 1) return;
        if (saveKeys) {
            saveNames(keys);
        } else {
            loadCached(keys);
        }
    }

    public void putPath(AdSdkListenerKey pk, @Nullable SafeStack<PathStep> dataList) {
        if (dataList == null || dataList.isEmpty()) return;
        if (pk == AdSdkListenerKey.UNCACHEABLE) return;
        if (cache.containsKey(pk)) {
            SafeStack<PathStep> cachedList = cache.get(pk);
            // A change in length alone marks the path as different. For example, a cached 3-step
            // stack against a new 4-step one is persisted without any step being compared.
            if (cachedList.size() != dataList.size()) {
                persist(pk, dataList);
                return;
            }
            // When lengths match, steps are compared pairwise with PathStep.equals. The first
            // mismatch replaces the whole stack; if every step matches, nothing is written.
            for (int i = 0; i < cachedList.size(); i++) {
                if (!cachedList.get(i).equals(dataList.get(i))) {
                    persist(pk, dataList);
                    return;
                }
            }
        } else {
            persist(pk, dataList);
        }
    }

    public boolean contains(AdSdkListenerKey pk) {
        return cache.containsKey(pk);
    }

    @Nullable
    public SafeStack<PathStep> get(AdSdkListenerKey pk) {
        return cache.get(pk);
    }

    public final void saveNames(AdSdkListenerKey[] keys) {
        List<String> keysList = new ArrayList<>();
        for (AdSdkListenerKey pk : keys) {
            // Only keys that already have a stored entry are collected, so storeKeys may receive
            // an empty array.
            if (Prefs.getInstance().contains(pk.name())) {
                keysList.add(pk.name());
            }
        }
        Prefs.getInstance().storeKeys(keysList.toArray(new String[keysList.size()]));
    }

    public final void loadCached(AdSdkListenerKey... keys) {
        // Before the SDK starts there is no store to read; the paths found are kept in memory.
        if (AppHarbr.getContext() == null) return;
        for (AdSdkListenerKey pk : keys) {
            if (Prefs.getInstance().contains(pk.name())) {
                cache.put(pk, Prefs.getInstance().getList(pk.name(), PathStep.class));
            }
        }
    }

    public final void persist(AdSdkListenerKey pk, @NonNull SafeStack<PathStep> dataList) {
        // The map is updated before the store write, so contains and get see the new stack even
        // when no context exists.
        cache.put(pk, dataList);
        if (AppHarbr.getContext() != null) {
            Prefs.getInstance().putList(pk.name(), dataList);
        }
    }
}
