/*
 * Sends a report for ads whose player starts unmuted. reset registers handlers for the displayed
 * and params-ready events. attachAd asks the player requester for playback info and publishes its
 * duration, and an unmuted result starts combining the latest params with that info. Once both are
 * present, the params take the player URL and an event request is sent on the IO dispatcher.
 * dispose stops the collection, releases the requester and drops the handlers.
 */
package p.haeg.ads

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext

internal class PlayerMuteController(
    private val scope: CoroutineScope,
    val eventBus: EventBus,
    private val playerMuter: PlayerInfoRequester?
) : Disposable, EventSubscription {

    /**
     * Filled by reset; each entry pairs an AdEvent with a method reference of this controller.
     */
    override val listeners = mutableListOf<EventBusParams<*>?>()

    private val paramsFlow: MutableStateFlow<EnrichParams?> = MutableStateFlow(null)
    private val playerInfoFlow: MutableStateFlow<PlaybackResult?> = MutableStateFlow(null)

    private var collectionJob: Job? = null

    override fun reset() {
        listeners.add(
            EventBusParams(
                AdEvent.onAdDisplayed,
                ::attachAd
            )
        )
        listeners.add(
            EventBusParams(
                AdEvent.onParamsReady,
                ::publishParams
            )
        )
    }

    /**
     * Returns this controller as the Disposable only when a player requester was supplied, and
     * null otherwise.
     */
    fun getIfMuterPresent(): Disposable? {
        return playerMuter?.let {
            this
        }
    }

    fun attachAd(ad: Any?) {
        playerMuter?.requestPlayerInfo(ad, object : PlayerInfoCallback {
            override fun onPlayerInfo(playerInfo: PlaybackResult) {
                // The duration is published whatever the mute state turns out to be.
                eventBus.publish(AdEvent.onPlayerDuration, playerInfo.duration)
                if (playerInfo.muteState == AudioMuteState.UnMuted) {
                    // Collection starts before the info is emitted, so the combine sees this value.
                    startFlowCollection()
                    playerInfoFlow.value = playerInfo
                } else {
                    Logger2.info("Not sending, AutoPlaySound Report, cause initial playback state is[${playerInfo.muteState}]", true)
                }
            }
        })
    }

    fun publishParams(params: EnrichParams?) {
        paramsFlow.value = params
    }

    private fun startFlowCollection() {
        // combine pairs the latest params with the latest player info, whichever comes first; a
        // pair with a null side yields no report.
        collectionJob = paramsFlow.combine(playerInfoFlow, ::combineParamsAndInfo)
            .launchIn(scope)
    }

    private suspend fun combineParamsAndInfo(
        params: EnrichParams?,
        playerInfo: PlaybackResult?
    ): PlaybackResult? {
        // While either flow still holds its initial null, nothing is sent for that pair.
        if (params == null || playerInfo == null) return null

        // A URL from the player replaces the params URL; a null URL keeps the existing one.
        playerInfo.url?.let { params.url = it }

        withContext(Dispatchers.IO) {
            AdRequestManager.getInstance().startAd(EventRequest(params, GatewayResponse::class.java, null))
            cancel()
        }
        return playerInfo
    }

    override fun dispose() {
        collectionJob?.cancel()
        collectionJob = null
        playerMuter?.release()
        listeners.clear()
    }
}
