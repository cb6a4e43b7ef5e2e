package p.haeg.ads

/**
 * What a player muter learnt of an ad's video: its mute state, whether it is muted, its duration
 * and, where known, its URL.
 */
class PlaybackResult(
    val muteState: AudioMuteState,
    val muted: Boolean,
    val duration: Long,
    val url: String? = null,
)
