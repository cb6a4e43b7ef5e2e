/*
 * Turns an ad into a JSONObject. For a MaxAd, native creative fields are added when a native ad is
 * present, followed by delivery and revenue fields, and any other object gives an empty object.
 * extractJson returns the extractor's data only when it is already a JSONObject.
 */
package p.haeg.ads

import com.applovin.mediation.MaxAd
import org.json.JSONObject

class NativeAdSerializer : JsonSerializer {

    override fun toJson(nativeAd: Any): JSONObject {
        val jsonObject = JSONObject()
        val maxAd = nativeAd as? MaxAd

        maxAd?.nativeAd?.let { nativeAd ->
            nativeAd.icon?.let {
                // The icon key is written only when an icon exists, and JSONObject.put with a null
                // value removes the key, so missing fields are left out.
                jsonObject.put("icon", it.uri)
            }
            jsonObject.put("advertiser", nativeAd.advertiser)
            jsonObject.put("body", nativeAd.body)
            jsonObject.put("callToActionText", nativeAd.callToAction)
            jsonObject.put("mediaContentAspectRatio", nativeAd.mediaContentAspectRatio)
            jsonObject.put("title", nativeAd.title)
        }

        maxAd?.let {
            jsonObject.put("dspName", it.dspName)
            jsonObject.put("dspId", it.dspId)
            jsonObject.put("networkName", it.networkName)
            jsonObject.put("networkPlacement", it.networkPlacement)
            jsonObject.put("placement", it.placement)
            jsonObject.put("revenue", it.revenue)
            jsonObject.put("revenuePrecision", it.revenuePrecision)
            jsonObject.put("adReviewCreativeId", it.adReviewCreativeId)
            // Width and height become one text value, so a size of 320 by 50 gives "320x50".
            jsonObject.put("size", "${it.size.width}x${it.size.height}")
        }

        return jsonObject
    }

    override fun extractJson(nativeAd: Any, extractor: AdDataSource<*>?): JSONObject? {
        return if (extractor != null && extractor.data is JSONObject) {
            extractor.data as JSONObject
        } else {
            null
        }
    }
}
