package p.haeg.ads

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHListener
import org.json.JSONArray

/**
 * The bridge from an ad's wrapper to the rest of the SDK: its event bus, and what the SDK tells the
 * publisher and the gateway about the ad.
 */
class EventsBridge @JvmOverloads constructor(val eventBus: EventBus = EventBus(AppCoroutines.scope)) {

    /**
     * The bridge adds nothing; the event goes straight to the bus.
     */
    fun publish(event: AdEvent, data: Any?) = eventBus.publish(event, data)

    /**
     * Tells the publisher's listener, or the mediation platform that handed the ad over (on the
     * main thread), that the ad was blocked, and sends the block report.
     */
    fun reportAdBlocked(
        adObject: Any?,
        adFormat: AdFormat,
        adSdk: AdSdk?,
        creativeId: String?,
        adUnitId: String?,
        listener: AHListener?,
        mediationEvent: MediationEvent?,
        reasons: Array<AdBlockReason>,
    ) {
        // When both are given, the listener and the mediation platform are each told, in separate
        // posts to the main thread.
        listener?.let { ClassUtils.runOnMainThread { it.onAdBlocked(adObject, adUnitId, adFormat, reasons) } }
        mediationEvent?.let { ClassUtils.runOnMainThread { it.onAdBlocked(adObject, adUnitId, adFormat, reasons) } }
        // The report has fresh params, so its own request id and no URL or HTML. The reasons go as
        // a JSON array of names, and the time is the moment of the block.
        val params = EnrichParams(null, null)
        params.adFormat = adFormat
        params.adSdk = adSdk
        params.creativeId = creativeId
        params.adUnitId = adUnitId
        params.payload = JSONArray(reasons.map { it.name }).toString()
        AdRequestManager.getInstance().startAd(ReportRequest(System.currentTimeMillis(), params))
    }

    /**
     * Only the mediation platform hears this; without mediationEvent nothing happens and no report
     * is sent.
     */
    fun reportAdNotVerified(adObject: Any?, adFormat: AdFormat, reason: DirectMediationAdNotVerifyReason, adSdk: AdSdk, mediationEvent: MediationEvent?) {
        mediationEvent?.onAdNotVerified(adObject, adFormat, reason, adSdk.id, adSdk.name, System.currentTimeMillis())
    }
}
