/*
 * Verifies interstitial ads after the base class has run. Networks the registry does not support
 * are reported to the mediation event as not verified. Supported networks get ad info and a
 * network handler from the factory. The handler is kept in adNetworkHandler, starts verification
 * on display and supplies the returned status. verifyAdWithListener later asks that same handler
 * to load the ad, so it does nothing until verifyAd has created one.
 */
package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class InterstitialVerifier(
    adView: Any?,
    eventsBridge: EventsBridge
) : AdAdapterBase(adView, AdFormat.INTERSTITIAL, eventsBridge) {

    override fun verifyAd(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<String, Any>?,
        mediationEvent: MediationEvent?,
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            adContent,
            adNetworkSdk,
            mediationUnitId,
            adNetworkUnitId,
            mediationCid,
            adNetworkCid,
            extraData,
            mediationEvent
        )
        if (!AdapterRegistry.getInstance().isSupported(adNetworkSdk)) {
            mediationEvent?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.getId().toInt(),
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            )
            return VerificationStatus.DO_NOT_WAIT
        }
        val createAdData =
            createAdInfo(adObject, mediationUnitId ?: "", adContent).apply {
                this.adContent = adContent
                this.mediationCid = adNetworkCid ?: mediationCid
                this.extraData = extraData
                this.adUnitId = adNetworkUnitId
            }

        val view = resolveView(adObject, adNetworkSdk)
        val handler = AdNetworkHandlerFactory.create(adNetworkSdk, adFormat, AdAdapterParams(eventsBridge, createAdData, view, eventBus, mediationEvent = mediationEvent))
        // Stored even when null, so a later verifyAdWithListener call skips loading.
        adNetworkHandler = handler
        if (handler != null) {
            handler.verifyOnDisplay(view)
            return handler.verificationStatus
        }
        // Reached when the factory has no handler for this network and format.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun verifyAdWithListener(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<String, Any>?,
        displayMediationEvent: AdQualityListener?,
    ) {
        super.verifyAdWithListener(
            adObject,
            adContent,
            adNetworkSdk,
            mediationUnitId,
            adNetworkUnitId,
            mediationCid,
            adNetworkCid,
            extraData,
            displayMediationEvent
        )
        adNetworkHandler?.loadAd(adObject)
    }

    override fun createAdInfo(view: Any, unitId: String?, excludedData: Any?): AdInfo =
        AdInfo(AdSdk.XMEDIATOR, view, unitId)

    // The ad object itself serves as the view for every network.
    override fun resolveView(view: Any, forAdSdk: AdSdk?): Any = view
}
