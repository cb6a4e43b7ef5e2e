package p.haeg.ads

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * State of the running session: whether the host app passed the package check, and how many ads
 * loaded.
 */
class SessionState {

    private val flag = AtomicBoolean(false)
    private val adsLoaded = AtomicInteger(0)

    /**
     * The AtomicBoolean itself is returned, so callers can set or compareAndSet it directly.
     */
    fun flag(): AtomicBoolean = flag

    fun onAdLoaded() {
        adsLoaded.incrementAndGet()
    }

    fun adsLoaded(): Int = adsLoaded.get()

    companion object {
        @JvmField
        val instance = SessionState()
    }
}
