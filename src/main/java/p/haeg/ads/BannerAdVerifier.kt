/*
 * Verifies banner ads by passing each ad object to a handler chosen for its ad network. verifyAd
 * runs the base checks first. If the network is not supported, it reports that to the mediation
 * event and stops. Otherwise it builds an AdInfo from the call's ids and content, gets a handler
 * from AdNetworkHandlerFactory, starts on-display verification and returns that handler's status.
 * verifyAdWithListener later asks whatever handler adNetworkHandler holds to load the ad, so
 * nothing is loaded while no handler is set.
 */
package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BannerAdVerifier(
    adView: Any?,
    eventsBridge: EventsBridge,
) : AdAdapterBase(adView, AdFormat.BANNER, eventsBridge) {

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

        // The early return leaves adNetworkHandler unchanged and tells the caller not to wait. The
        // report carries the SDK's numeric id, its name and the current time in milliseconds.
        if (!AdapterRegistry.getInstance().isSupported(adNetworkSdk)) {
            mediationEvent?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            return VerificationStatus.DO_NOT_WAIT
        }
        // Shadows the parameter, so a null unit id reaches createAdInfo as an empty string.
        val mediationUnitId = mediationUnitId ?: ""
        val excludedData = createAdInfo(adObject, mediationUnitId, adContent)

        excludedData.adContent = adContent
        // The network cid wins whenever it is non-null; for example, a null network cid with
        // mediation cid "m1" gives "m1".
        excludedData.mediationCid = adNetworkCid ?: mediationCid
        excludedData.extraData = extraData
        excludedData.adUnitId = adNetworkUnitId

        val resolvedView = resolveView(adObject, adNetworkSdk)
        adNetworkHandler = AdNetworkHandlerFactory.create(
            adNetworkSdk,
            adFormat,
            AdAdapterParams(eventsBridge, excludedData, resolvedView, eventBus, mediationEvent = mediationEvent)
        )

        // A null handler from the factory falls through to DO_NOT_WAIT.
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
     * Always tags the AdInfo with AdSdk.APPODEAL, whatever SDK the ad came from, and ignores
     * excludedData, so verifyAd sets adContent on the result itself.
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
     * Returns the ad object unchanged, so the factory and verifyOnDisplay both get the object
     * passed to verifyAd.
     */
    override fun resolveView(view: Any, forAdSdk: AdSdk?): Any {
        return view
    }
}
