package p.haeg.ads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The app-wide coroutine scope of the SDK's own work.
 */
object AppCoroutines {
    /**
     * With a SupervisorJob one failed child does not cancel the others; uncaught failures go to
     * the shared handler.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CommonUtils.exceptionHandler)
}
