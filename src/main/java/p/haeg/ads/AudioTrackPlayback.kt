package p.haeg.ads

import android.content.Context
import android.media.AudioManager
import com.appharbr.sdk.engine.AppHarbr

/**
 * The player muter of an ad that plays its sound through an AudioTrack: finds the track inside the
 * ad object, mutes it when muting is allowed, and tells whether the ad started with sound (the
 * device's media volume above 0: UnMuted; at 0: Muted). No ad object, or no track before the
 * timeout, gives Unknown. An AudioTrack tells no duration, so the duration is 0.
 */
internal class AudioTrackPlayback(playerMuterParams: MraidPlaybackHost) :
    AudioTrackExtractor(playerMuterParams), PlayerInfoRequester {

    override fun requestPlayerInfo(any: Any?, callback: PlayerInfoCallback) {
        if (any == null) {
            callback.onPlayerInfo(PlaybackResult(AudioMuteState.Unknown, muted = false, 0))
            return
        }
        extractAudioTrack(any) { track ->
            if (track == null) {
                callback.onPlayerInfo(PlaybackResult(AudioMuteState.Unknown, muted = false, 0))
                return@extractAudioTrack
            }
            // Read before muting. Muting the track does not change the stream volume read here.
            val startState = startState()
            val mute = AdMuteHelper.isMutingEnabled()
            if (mute) {
                // Only this track is muted; the device volume is left alone.
                track.setVolume(0f)
            }
            // Reported muted when muting was applied or the device started silent.
            callback.onPlayerInfo(PlaybackResult(startState, muted = mute || startState == AudioMuteState.Muted, 0))
        }
    }

    private fun startState(): AudioMuteState {
        // No context or audio service gives Unknown.
        val audioManager = AppHarbr.getContext()?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            ?: return AudioMuteState.Unknown
        return if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) AudioMuteState.Muted else AudioMuteState.UnMuted
    }

    override fun release() {
        // Stops a pending track search for this ad.
        cancelExtraction()
    }
}
