/*
 * Receives a PlaybackResult once player information is available.
 */
package p.haeg.ads

internal interface PlayerInfoCallback {
    fun onPlayerInfo(playerInfo: PlaybackResult)
}
