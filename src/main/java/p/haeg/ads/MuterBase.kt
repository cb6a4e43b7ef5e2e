/*
 * Extracts a player of a requested type from another object with one reflection lookup on a
 * coroutine, then passes the player, or null, to the callback on the host's dispatcher. Starting
 * another extraction overwrites job without cancelling the earlier one, so cancelExtraction stops
 * only the latest.
 */
package p.haeg.ads

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal abstract class MuterBase(
    val playerMuterParams: MraidPlaybackHost
) : BaseAdMuter(playerMuterParams) {

    private var job: Job? = null


    fun <T> extractPlayer(extract: Class<T>, fromObject: Any, callback: (T?) -> Unit) {
        Logger2.info("PlayerExtractor for type[${extract.simpleName}] started...")
        job = playerMuterParams.scope.launch {
            // ensureActive throws CancellationException here and after the lookup, so a cancelled
            // job skips the lookup or the callback.
            ensureActive()
            val player = AdViewFactory.findObject(playerMuterParams.reflectionId, extract, fromObject, adNetworkDetails.md)
            ensureActive()
            logPlayerResult(player, extract)

            withContext(playerMuterParams.dispatcher) {
                callback.invoke(player)
            }
        }
    }

    fun cancelExtraction() {
        job?.cancel()
        job = null
    }

    private fun <T> logPlayerResult(player: T?, extract: Class<T>) {
        if (player != null) {
            Logger2.debug("PlayerExtractor result[$player]")
        } else {
            Logger2.logError("Can not extract Player[${extract.simpleName}]")
        }
    }
}
