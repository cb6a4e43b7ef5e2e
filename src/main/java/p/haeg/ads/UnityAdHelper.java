package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * What is read of a Unity ad: the placement it was loaded for, the "placementId" the ad object,
 * or an object it holds, keeps. The ad is held weakly; its placement is read once until reset.
 */
public class UnityAdHelper implements AdDataSource<Object> {

    private static final String PLACEMENT_FIELD = "placementId";

    /** The network that mediated the ad. */
    @Nullable
    public final AdSdk mediationSdk;
    @NonNull
    private WeakReference<Object> adRef = new WeakReference<>(null);
    @Nullable
    private String placementId;

    public UnityAdHelper(@Nullable AdSdk mediationSdk) {
        this.mediationSdk = mediationSdk;
    }

    /** Points the helper at an ad; its placement is read anew. */
    public void load(@Nullable WeakReference<Object> ad) {
        // A null reference becomes an empty one, so adRef is never null.
        adRef = ad != null ? ad : new WeakReference<>(null);
        placementId = null;
    }

    /** The placement of the loaded ad, null when it names none. */
    @Nullable
    public String getAdUnitName() {
        // Null also means not yet read, so an ad without a placement is searched again on every
        // call.
        if (placementId == null) {
            placementId = findPlacementId(adRef.get());
        }
        return placementId;
    }

    /** The placement that ad, or an object it holds, names. */
    @Nullable
    public String findPlacementId(@Nullable Object ad) {
        if (ad == null) {
            return null;
        }
        String placement = placementOf(ad);
        if (placement != null) {
            return placement;
        }
        // One level deep only: each field's value is checked itself, not the objects it holds.
        for (Field field : ReflectionUtils.getAllFields(ad, true, true)) {
            Object value = ReflectionUtils.getFieldValue(ad, field);
            // Strings are skipped, since a String has no placementId field.
            placement = value == null || value instanceof String ? null : placementOf(value);
            if (placement != null) {
                return placement;
            }
        }
        return null;
    }

    @Nullable
    private static String placementOf(@NonNull Object object) {
        Field field = ReflectionUtils.findDeclaredField(object.getClass(), PLACEMENT_FIELD);
        Object value = field != null ? ReflectionUtils.getFieldValue(object, field) : null;
        // A placementId that is not a String counts as none.
        return value instanceof String ? (String) value : null;
    }

    /** The placement is read again from the loaded ad. */
    public void resume() {
        placementId = null;
    }

    public void reset() {
        placementId = null;
    }

    public void release() {
        // Clears the reference passed to load, for anyone else who holds it too.
        adRef.clear();
        placementId = null;
    }

    @Nullable
    @Override
    public Object getData() {
        return adRef.get();
    }
}
