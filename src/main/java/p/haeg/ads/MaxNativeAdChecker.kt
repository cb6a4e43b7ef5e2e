/*
 * Checks an AppLovin MAX native ad by filling in the base native adapter's data from the MaxAd.
 * populateAdData builds an AdInfo with the creative id, ad unit id and network credentials. It
 * then asks AdNetworkHandlerFactory for a network-specific handler, whose converter, ad reference
 * and enricher replace the inherited fields. createAdData then builds enrichment parameters from
 * the ad unit id and that holder.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHListener
import com.applovin.mediation.MaxAd
import org.json.JSONObject

class MaxNativeAdChecker(
    nativeAdToCheck: MaxAd,
    eventsBridge: EventsBridge,
    publisherEventsBridge: AHListener?,
) : BaseNativeSdkAdapter<MaxAd>(
    nativeAdToCheck,
    adFormat = AdFormat.NATIVE,
    eventsBridge = eventsBridge,
    publisherEventsBridge = publisherEventsBridge,
    extractor = null
) {
    override fun populateAdData(nativeAd: MaxAd) {
        val adInfo = AdInfo(
            AdSdk.MAX,
            adRef = nativeAd,
            adUnitId = nativeAd.adUnitId,
        )
        adInfo.creativeId = nativeAd.creativeId
        adInfo.adUnitId = nativeAd.adUnitId
        adInfo.networkCredentials = MaxAdHelper.getNetworkCredentials(nativeAd)

        AdNetworkHandlerFactory.create(
            AdSdk.MAX,
            adInfo.adUnitId,
            MaxAdHelper.getNetworkAdapterName(nativeAd),
            adInfo,
            nativeAd
        )?.let {
            jsonConverter = it.jsonConverter
            adHolder = it.adRef
            dataEnricher = it.dataEnricher
        }
    }

    override fun getAdObject(): Any? {
        return null
    }

    override fun createAdData(nativeAd: MaxAd, extractedData: JSONObject?): EnrichParams {
        // extractedData is not used; only the ad unit id and the holder's ad source info go into
        // the result.
        return EnrichParams(nativeAd.adUnitId, adHolder.getAdSourceInfo())
    }

}
