/*
 * Holds, as plain data, the listener keys for the ad spot manager, CID, fullscreen unit
 * controller, VAST tags and HTML view tag lookups.
 */
package p.haeg.ads

internal data class FyberReflectionIds(
    val inneractiveAdSpotManager: AdSdkListenerKey,
    val cid: AdSdkListenerKey,
    val inneractiveFullscreenUnitController: AdSdkListenerKey,
    val fullscreenUnitControllerString: AdSdkListenerKey,
    val inneractiveAdSpotString: AdSdkListenerKey,
    val vastTag: AdSdkListenerKey,
    val vastEscapedTag: AdSdkListenerKey,
    val htmlViewTag: AdSdkListenerKey
)
