package p.haeg.ads

import java.util.concurrent.atomic.AtomicBoolean

/**
 * State of the running session: whether the host app passed the package check.
 */
class SessionState {

    private val flag = AtomicBoolean(false)

    fun flag(): AtomicBoolean = flag

    companion object {
        @JvmField
        val instance = SessionState()
    }
}
