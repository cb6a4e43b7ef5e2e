/*
 * Requests player information for an object and reports it through PlayerInfoCallback.
 */
package p.haeg.ads

internal interface PlayerInfoRequester {
    fun requestPlayerInfo(any: Any?, callback: PlayerInfoCallback)
    fun release()
}
