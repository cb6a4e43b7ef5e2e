/*
 * Keeps a concurrent map from weakly held ads to their lifecycle observers. register adds an
 * entry, and destroyAd or hideAd find entries by comparing each key's referent by identity, notify
 * the observer, then drop the entry.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdLifecycleObserver
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object AdLifecycleRegistry {

    /**
     * WeakReference keys compare by identity, so an ad cannot be looked up directly and every
     * lookup must scan the keys.
     */
    private val adLifecycleObserverMap = ConcurrentHashMap<WeakReference<Any>, AdLifecycleObserver>()

    fun AdLifecycleObserver.register() {
        getAdReference()?.also { adLifecycleObserverMap[it] = this }
    }

    fun AdLifecycleObserver.unregister() {
        if (getAdReference() != null) {
            // Removed by the observer itself: getAdReference() may hand back a new reference on
            // each call.
            adLifecycleObserverMap.values.remove(this)
        }
    }

    fun destroyAd(ad: Any?) {
        if (ad != null) {
            // Removing entries inside this loop is allowed because ConcurrentHashMap iterators are
            // weakly consistent, and every matching entry is notified.
            for (key in adLifecycleObserverMap.keys) {
                if (key.get() === ad) {
                    adLifecycleObserverMap[key]?.onAdDestroyed()
                    adLifecycleObserverMap.remove(key)
                }
            }
        }
    }

    fun hideAd(ad: Any) {
        run {
            adLifecycleObserverMap.forEach {
                // Skip entries whose ad has already been collected
                val weakAd = it.key.get() ?: return@forEach
                if (weakAd === ad) {
                    adLifecycleObserverMap[it.key]?.onAdHidden()
                    adLifecycleObserverMap.remove(it.key)
                    // Unlike destroyAd, this stops at the first match, so each call hides at most
                    // one observer.
                    return
                }
            }
        }
    }
}
