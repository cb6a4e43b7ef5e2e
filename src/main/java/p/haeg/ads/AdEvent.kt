/*
 * Names the events that EventBus keys its listeners by and publishes.
 */
package p.haeg.ads

enum class AdEvent {
    onAdLoaded,
    onAdDisplayed,
    onAdActivityDisplayed,
    onVerifyAd,
    onAdClicked,
    onAdClosed,
    onDataExtracted,
    onAdBlocked,
    onDonePlayerMuterCallback,
    onFullScreenAdExceededLimitDuration,
    onParamsReady,
    onPlayerDuration,
}
