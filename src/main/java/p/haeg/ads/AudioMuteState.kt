/*
 * Enumerates the audio mute states Muted and UnMuted, plus Unknown as a third value.
 */
package p.haeg.ads

enum class AudioMuteState {
    Muted,
    UnMuted,
    Unknown;
}
