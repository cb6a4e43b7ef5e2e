/*
 * Verifies rewarded ads by delegating to a handler built for the ad's network. verifyAd first runs
 * the base verification and returns DO_NOT_WAIT after a not-supported report when AdapterRegistry
 * rejects the SDK. Otherwise it collects the ids, cid, content and extra data into an AdInfo. It
 * then has the factory create a handler that verifies on display and supplies the returned status.
 * verifyAdWithListener runs the base version and then asks the current adNetworkHandler, if
 * non-null, to load the ad.
 */
package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class RewardedAdVerifier2(
    adView: Any?,
    eventsBridge: EventsBridge,
) : AdAdapterBase(adView, AdFormat.REWARDED, eventsBridge) {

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

        // Returning here skips handler creation, so adNetworkHandler still holds whatever it had
        // before; the report is stamped with the current millisecond time.
        if (!AdapterRegistry.getInstance().isSupported(adNetworkSdk)) {
            mediationEvent?.onAdNotVerified(
                adObject,
                AdFormat.REWARDED,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            return VerificationStatus.DO_NOT_WAIT
        }
        // The local copy turns a null unit id into an empty string for createAdInfo.
        val mediationUnitId = mediationUnitId ?: ""
        val adVerifier = createAdInfo(adObject, mediationUnitId, adContent)

        adVerifier.adContent = adContent
        // For example, network cid "n1" with mediation cid "m1" gives "n1"; only a null network
        // cid lets "m1" through.
        adVerifier.mediationCid = adNetworkCid ?: mediationCid
        adVerifier.extraData = extraData
        adVerifier.adUnitId = adNetworkUnitId

        val resolvedView = resolveView(adObject, adNetworkSdk)

        adNetworkHandler = AdNetworkHandlerFactory.create(
            adNetworkSdk,
            adFormat,
            AdAdapterParams(eventsBridge, adVerifier, resolvedView, eventBus, mediationEvent = mediationEvent)
        )

        // If the factory returns null, verification is not started and DO_NOT_WAIT is returned.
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
     * The SDK is fixed to AdSdk.APPODEAL and excludedData is unused, which is why verifyAd sets
     * adContent on the AdInfo afterwards.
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
     * Hands back the same object, so the view given to the handler is the ad object itself.
     */
    override fun resolveView(view: Any, forAdSdk: AdSdk?): Any {
        return view
    }
}
