/*
 * Checks interstitial ads through a per-network handler. verifyAd calls the base version, then
 * rejects networks the AdapterRegistry does not support, reporting the reason and returning
 * DO_NOT_WAIT. For supported networks it fills an AdInfo with the unit ids, cid, content and extra
 * data. It then creates the handler with AdNetworkHandlerFactory, runs verifyOnDisplay on the
 * resolved view and returns the handler's verificationStatus. verifyAdWithListener only forwards
 * to the base class and then loads the ad through the handler stored in adNetworkHandler, if there
 * is one.
 */
package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class InterstitialAdVerifier(
    adView: Any?,
    eventsBridge: EventsBridge,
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

        // On this path no handler is built and adNetworkHandler keeps any earlier value. The event
        // gets the ad, the format, the reason, the SDK id as an Int, its name and a millisecond
        // timestamp.
        if (!AdapterRegistry.getInstance().isSupported(adNetworkSdk)) {
            mediationEvent?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            return VerificationStatus.DO_NOT_WAIT
        }
        // A null mediation unit id becomes an empty string before the AdInfo is built.
        val mediationUnitId = mediationUnitId ?: ""
        val adVerifier = createAdInfo(adObject, mediationUnitId, adContent)

        adVerifier.adContent = adContent
        // adNetworkCid takes priority; mediationCid is used only when it is null.
        adVerifier.mediationCid = adNetworkCid ?: mediationCid
        adVerifier.extraData = extraData
        adVerifier.adUnitId = adNetworkUnitId

        val resolvedView = resolveView(adObject, adNetworkSdk)
        adNetworkHandler = AdNetworkHandlerFactory.create(
            adNetworkSdk,
            adFormat,
            AdAdapterParams(eventsBridge, adVerifier, resolvedView, eventBus, mediationEvent = mediationEvent)
        )

        // Without a handler from the factory, the result is DO_NOT_WAIT.
        adNetworkHandler?.apply {
            this.verifyOnDisplay(resolvedView)
            return this.verificationStatus
        }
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

    /**
     * Builds the AdInfo with AdSdk.APPODEAL no matter which network is passed, and does not read
     * excludedData; the caller fills in the content afterwards.
     */
    override fun createAdInfo(
        view: Any,
        unitId: String?,
        excludedData: Any?
    ): AdInfo {

        return AdInfo(
            AdSdk.APPODEAL,
            view,
            unitId
        )
    }

    /**
     * No unwrapping happens: the ad object itself is what the handler verifies.
     */
    override fun resolveView(view: Any, forAdSdk: AdSdk?): Any {
        return view
    }
}
