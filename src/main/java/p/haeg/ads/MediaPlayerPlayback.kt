package p.haeg.ads

import android.media.MediaPlayer

/**
 * The player muter of an ad that plays its sound through a MediaPlayer: finds the player inside
 * the ad object (within the player config's depth) and mutes it when muting is allowed. A
 * MediaPlayer tells no volume, so the start state is Unknown; its duration is reported.
 */
internal class MediaPlayerPlayback(private val playerMuterParams: MraidPlaybackHost) :
    BaseAdMuter(playerMuterParams), PlayerInfoRequester {

    override fun requestPlayerInfo(any: Any?, callback: PlayerInfoCallback) {
        val player = AdViewFactory.findObject(playerMuterParams.reflectionId, MediaPlayer::class.java, any, adNetworkDetails.audioTrackMD)
        if (player == null) {
            // With no player found, the state is Unknown, not muted, with a duration of 0.
            callback.onPlayerInfo(PlaybackResult(AudioMuteState.Unknown, muted = false, 0))
            return
        }
        val mute = AdMuteHelper.isMutingEnabled()
        if (mute) {
            // Both channels are set to 0.
            player.setVolume(0f, 0f)
        }
        // MediaPlayer.getDuration is in milliseconds, and -1 when no duration is available.
        callback.onPlayerInfo(PlaybackResult(AudioMuteState.Unknown, muted = mute, player.duration.toLong()))
    }

    override fun release() = Unit
}
