/*
 * Polls an object by reflection for an AudioTrack on a coroutine, waiting longer between attempts
 * until a track is found, the timeout passes or the job is cancelled. The result goes to a
 * callback on the host's dispatcher. The delay and attempt counters are shared fields. A second
 * extraction started while one runs resets them for both, and replaces the job that
 * cancelExtraction cancels.
 */
package p.haeg.ads

import android.media.AudioTrack

import com.appharbr.sdk.configuration.model.adnetworks.RefPlayerConfigAdNetworksDetails

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal abstract class AudioTrackExtractor(
    private val playerMuterParams: MraidPlaybackHost
) : BaseAdMuter(playerMuterParams) {

    private var job: Job? = null
    private var attemptCount: Int = 0
    private var currentDelay = 1L

    fun extractAudioTrack(fromObject: Any, callback: (AudioTrack?) -> Unit) {
        Logger2.info("AudioTrackExtractor started...")
        job = playerMuterParams.scope.launch {

            // Each run restarts the backoff from the configured initial delay and a zero attempt
            // count.
            currentDelay = adNetworkDetails.audioTrackInitialDelay
            attemptCount = 0
            val audioTrek = awaitAudioTrack(fromObject, adNetworkDetails)

            logExtractResult(audioTrek)

            withContext(playerMuterParams.dispatcher) {
                // The search yields Unit instead of a track when its scope stopped being active
                callback.invoke(audioTrek as? AudioTrack)
            }
        }
    }

    fun cancelExtraction() {
        job?.cancel()
        job = null
    }

    private suspend fun awaitAudioTrack(fromObject: Any, details: RefPlayerConfigAdNetworksDetails): Any? {
        // The timeout is configured in seconds. On expiry withTimeoutOrNull yields null, which
        // reaches the callback as no track.
        return withTimeoutOrNull(TimeUnit.SECONDS.toMillis(details.audioTrackTimeout)) {
            while (isActive) {
                val audioTrek = AdViewFactory.findObject(playerMuterParams.reflectionId, AudioTrack::class.java, fromObject, details.audioTrackMD)
                if (audioTrek != null) {
                    return@withTimeoutOrNull audioTrek
                }
                delay(currentDelay)
                currentDelay = computeDelay(currentDelay, details.audioTrackDelayMultiplayer)
            }
        }
    }

    /**
     * Every audioTrackDelayMultiplayer-th call multiplies the delay by the attempt count. For
     * example, with multiplier 3 and a start of 1 ms, calls 1 and 2 keep 1, call 3 gives 3, calls
     * 4 and 5 keep 3, and call 6 gives 18. A multiplier of zero makes the modulo throw
     * ArithmeticException.
     */
    private fun computeDelay(currentDelay: Long, audioTrackDelayMultiplayer: Int): Long {
        attemptCount += 1
        if (attemptCount % audioTrackDelayMultiplayer  == 0) {
            return currentDelay * attemptCount
        }

        return currentDelay
    }

    private fun <T> logExtractResult(audioTrek: T?) {
        if (audioTrek != null) {
            Logger2.debug("AudioTrek result[$audioTrek]")
        } else {
            Logger2.logError("Can not extract AudioTrack")
        }
    }
}
