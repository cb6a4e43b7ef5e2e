/*
 * Verifies banner ads reported directly by a mediation layer. verifyAd checks that the network is
 * supported, builds an AdInfo, creates a network handler and starts it on the ad object, then
 * returns the handler's status. verifyAdWithListener passes the ad to the handler stored by an
 * earlier verifyAd through loadAd, so it must come after that call. The ad object serves as its
 * own view, and the AdInfo is always tagged AdSdk.XMEDIATOR.
 */
package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class DirectBannerVerifier(adView: Any?, eventsBridge: EventsBridge) :
    AdAdapterBase(adView, AdFormat.BANNER, eventsBridge) {
    override fun verifyAd(
        adObject: Any,
        adContent: String?,
        adNetworkSdk: AdSdk,
        mediationUnitId: String?,
        adNetworkUnitId: String?,
        mediationCid: String?,
        adNetworkCid: String?,
        extraData: Map<String, Any>?,
        mediationEvent: MediationEvent?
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
        // An unsupported network gets a not-verified event carrying the network's id, name and the
        // current time, and the caller is told not to wait.
        if (!AdapterRegistry.getInstance().isSupported(adNetworkSdk)) {
            mediationEvent?.onAdNotVerified(
                adObject, AdFormat.BANNER, DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id, adNetworkSdk.name, System.currentTimeMillis()
            )
            return VerificationStatus.DO_NOT_WAIT
        }
        // A missing mediation unit id becomes an empty string for createAdInfo, which ignores its
        // content argument here.
        val adUnit : String = mediationUnitId ?: ""
        val adInfoDto: AdInfo = createAdInfo(adObject, adUnit, adContent)
        // These fields are set after construction. The network CID wins over the mediation CID
        // whenever it is non-null, and adUnitId takes the network unit id.
        adInfoDto.adContent = adContent
        adInfoDto.mediationCid =  adNetworkCid ?: mediationCid
        adInfoDto.extraData = extraData
        adInfoDto.adUnitId = adNetworkUnitId
        val adNetworkView = resolveView(adObject, adNetworkSdk)
        // Stored in the field so that verifyAdWithListener can reach it later. A null from the
        // factory skips the block below and yields DO_NOT_WAIT.
        adNetworkHandler = AdNetworkHandlerFactory.create(
            adNetworkSdk,
            adFormat,
            AdAdapterParams(eventsBridge, adInfoDto, adNetworkView, eventBus, null, mediationEvent)
        )
        // When a handler exists, the result is its verification status once it has started on
        // the view.
        adNetworkHandler?.apply {
            verifyOnDisplay(adNetworkView)
            return verificationStatus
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
        displayMediationEvent: AdQualityListener?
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
        // With no handler from an earlier verifyAd, only the base call takes effect.
        adNetworkHandler?.loadAd(adObject)
    }

    override fun createAdInfo(
        view: Any,
        unitId: String?,
        excludedData: Any?,
    ): AdInfo {
        // The content argument is not used, since verifyAd assigns adContent itself.
        return AdInfo(AdSdk.XMEDIATOR, view, unitId)
    }

    /**
     * The banner ad object is used as its own view for every SDK.
     */
    override fun resolveView(view: Any, forAdSdk: AdSdk?): Any {
        return view
    }
}
