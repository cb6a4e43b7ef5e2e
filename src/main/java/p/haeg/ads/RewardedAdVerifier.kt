/*
 * Verifies rewarded ads reported by a mediation layer. verifyAd rejects ad networks that the
 * registry does not support. Otherwise it builds an AdInfo, gets a network-specific handler from
 * AdNetworkHandlerFactory and starts display verification on it. verifyAdWithListener then asks
 * whatever handler is stored at that point to load the ad. The ad object itself serves as the
 * view, and every AdInfo is tagged XMEDIATOR.
 */
package p.haeg.ads

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class RewardedAdVerifier(adView: Any?, eventsBridge: EventsBridge) : AdAdapterBase(adView, AdFormat.REWARDED, eventsBridge) {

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
        // The base class does its shared handling first. Its returned status is discarded, and
        // this method computes its own.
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
            // An unsupported network gets an AD_NETWORK_NOT_SUPPORTED notice carrying the SDK's
            // numeric id, its name and the current time, and the caller is told not to wait.
            mediationEvent?.onAdNotVerified(
                adObject, AdFormat.REWARDED,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, adNetworkSdk.id.toInt(), adNetworkSdk.name, System.currentTimeMillis()
            )
            return VerificationStatus.DO_NOT_WAIT
        }

        val adInfo =
            createAdInfo(adObject, mediationUnitId ?: "", adContent).apply {
                this.adContent = adContent
                // The ad network's creative id takes priority; the mediation one is used only
                // when it is null.
                this.mediationCid = adNetworkCid ?: mediationCid
                this.extraData = extraData
                // This is the ad network's unit id, which may be null.
                this.adUnitId = adNetworkUnitId
            }
        val adViewForDisplayImpl = resolveView(adObject, adNetworkSdk)
        adNetworkHandler = AdNetworkHandlerFactory.create(
            adNetworkSdk,
            adFormat,
            AdAdapterParams(
                eventsBridge, adInfo, adViewForDisplayImpl, eventBus, mediationEvent = mediationEvent
            )
        ).also {
            // Display verification starts only when the factory returned a handler.
            it?.verifyOnDisplay(adViewForDisplayImpl)
        }
        // With no handler, the caller is told not to wait.
        return adNetworkHandler?.verificationStatus ?: VerificationStatus.DO_NOT_WAIT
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
        // Loading does nothing when no handler has been stored.
        adNetworkHandler?.loadAd(adObject)
    }

    override fun createAdInfo(view: Any, unitId: String?, excludedData: Any?): AdInfo {
        return AdInfo(AdSdk.XMEDIATOR, view, unitId)
    }

    /**
     * The ad object is returned as the display view for every SDK.
     */
    override fun resolveView(view: Any, forAdSdk: AdSdk?): Any {
        return view
    }
}
