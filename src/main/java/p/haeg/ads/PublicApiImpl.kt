package p.haeg.ads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Holds the scope that the public API's long-running work (config polling) runs in.
 */
class PublicApiImpl {

    /**
     * With SupervisorJob, one failing child does not cancel the scope's other work.
     */
    val appCoroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    companion object {
        val instance = PublicApiImpl()
    }
}
