package p.haeg.ads

import com.appharbr.sdk.engine.adformat.AdFormat
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the live ads of each format: an ad counts from its creation until its subscriptions are
 * disposed.
 */
internal class AdFormatTracker(private val adFormat: AdFormat) {

    fun createDisposable(): Disposable? {
        // One counter per format, shared by all trackers; on a concurrent map getOrPut keeps the
        // first counter stored.
        val count = liveAds.getOrPut(adFormat) { AtomicInteger() }
        count.incrementAndGet()
        // Disposing decrements the counter it incremented; each dispose takes one off.
        return Disposable { count.decrementAndGet() }
    }

    companion object {
        private val liveAds = ConcurrentHashMap<AdFormat, AtomicInteger>()

        @JvmStatic
        fun liveAds(adFormat: AdFormat): Int = liveAds[adFormat]?.get() ?: 0
    }
}
