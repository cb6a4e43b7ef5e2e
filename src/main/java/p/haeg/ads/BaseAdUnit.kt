/*
 * Base for ad units that republishes load, display, click and close callbacks on the shared event
 * bus in features, and does nothing with blocked ads. Calling reset cancels any queued webview
 * extraction and disposes every feature subscription.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdBlockReason
import kotlinx.coroutines.CoroutineScope

internal abstract class BaseAdUnit(
    val adNetworkCoroutineScope: CoroutineScope,
    val features: AdEventSubscriptions,
) : AdAdapter {
    val webViewExtractor = QueuedWebViewExtractor()

    override fun onAdLoaded(view: Any?) {
        features.eventBus.publish(AdEvent.onAdLoaded, view)
    }

    override fun onAdDisplayed(view: Any?) {
        features.eventBus.publish(AdEvent.onAdDisplayed, view)
    }

    override fun onAdClicked() {
        // A click carries true as its payload, while a close carries null.
        features.eventBus.publish(AdEvent.onAdClicked, true)
    }

    override fun onAdClosed() {
        features.eventBus.publish(AdEvent.onAdClosed, null)
    }

    override fun onAdBlocked(reasons: Array<AdBlockReason>) {
        // No-op by default.
    }

    override fun reset() {
        webViewExtractor.cancelExtraction()
        features.disposeAll()
    }
}
