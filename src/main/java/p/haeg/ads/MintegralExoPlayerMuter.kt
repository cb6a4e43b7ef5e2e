/*
 * Mutes a Mintegral ad's video player and reports the playback state to a PlayerInfoCallback.
 * requestPlayerInfo finds a SimpleExoPlayer in the given layout through extractPlayer. A playing
 * player is muted at once, while one that is not playing gets a listener that mutes it once it is
 * ready. When the player class or the player itself is missing, the work passes to
 * AudioTrackPlayback. release cancels any extraction still under way.
 */
package p.haeg.ads

import com.mbridge.msdk.playercommon.exoplayer2.Player
import com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer

internal class MintegralExoPlayerMuter(playerMuterParams: MraidPlaybackHost) : MuterBase(playerMuterParams),
    PlayerInfoRequester {

    override fun requestPlayerInfo(currentLayout: Any?, callback: PlayerInfoCallback) {
        // When muting is disabled, the callback is never called.
        if (!AdMuteHelper.isMutingEnabled()) return
        Logger2.log("MintegralExoplayerMuter started...", isNeedSendLog = true)
        if (!ClassUtils.isClassAvailable("com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer")) {
            AudioTrackPlayback(playerMuterParams).requestPlayerInfo(currentLayout, callback)
            return
        }

        // A null layout ends the request without any callback.
        currentLayout?.let {
            extractPlayer(SimpleExoPlayer::class.java, currentLayout) { extractedPlayer ->
                if (extractedPlayer != null) {
                    Logger2.log(
                        "Exoplayer for Mintegral was extracted",
                        isNeedSendLog = true
                    )
                    if (extractedPlayer.isPlaying) {
                        muteAndNotify(extractedPlayer, callback)
                    } else {
                        // Without the Player class no listener can be attached, so the request
                        // ends without a callback.
                        if (!ClassUtils.isClassAvailable("com.mbridge.msdk.playercommon.exoplayer2.Player")) return@extractPlayer
                        try {
                            // The listener is never removed, so each later change to STATE_READY
                            // mutes the player again and calls the callback again.
                            extractedPlayer.addListener(object : Player.DefaultEventListener() {
                                override fun onPlayerStateChanged(
                                    playWhenReady: Boolean,
                                    playbackState: Int
                                ) {
                                    if (playbackState == Player.STATE_READY) {
                                        muteAndNotify(extractedPlayer, callback)
                                    }
                                }
                            })
                        } catch (e: Exception) {
                            Logger2.log(e)
                        }
                    }
                } else {
                    AudioTrackPlayback(playerMuterParams).requestPlayerInfo(currentLayout, callback)
                }
            }
        }
    }

    override fun release() {
        cancelExtraction()
    }

    private fun muteAndNotify(
        exoPlayer: SimpleExoPlayer,
        callback: PlayerInfoCallback
    ) {
        notifyPlaybackState(callback, muteIfAudible(exoPlayer), exoPlayer.duration)
    }

    /**
     * Reports the state before muting: a volume of 0.5 is set to 0 and gives UnMuted, while a
     * volume of 0 is left alone and gives Muted.
     */
    fun muteIfAudible(exoPlayer: SimpleExoPlayer): AudioMuteState {
        return if (exoPlayer.volume != 0f) {
            exoPlayer.volume = 0f
            Logger2.log("Muted Mintegral Exoplayer", isNeedSendLog = true)
            AudioMuteState.UnMuted
        } else {
            AudioMuteState.Muted
        }
    }

    private fun notifyPlaybackState(
        callback: PlayerInfoCallback,
        playbackState: AudioMuteState,
        duration: Long
    ) {
        // muted is always true here, since the player's volume is 0 in either case by this point.
        callback.onPlayerInfo(PlaybackResult(playbackState, muted = true, duration))
    }
}
