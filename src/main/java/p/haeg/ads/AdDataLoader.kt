/*
 * Extracts one ad's JSON from an ad view object and keeps it together with its ad id and event id.
 * loadAdData returns early while an ad is kept, so clearData must run before another ad can be
 * read. getData then hands out a new JSONObject built from the kept ad, with the event id added,
 * so callers never change the stored object.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.sdk.AppLovinSdk
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

internal class AdDataLoader(
    private val config: NativeAdConfig?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val placementId: String?,
) : AdDataSource<Any> {
    var adJson: JSONObject? = null
    var adId: String? = null
        private set
    var eventId: String? = null
        private set

    /** The kept ad with the event id of the response it came in. */
    override fun getData(): Any? = adJson?.let { JSONObject(it.toString()).putOpt("event_id", eventId) }

    fun loadAdData(adView: WeakReference<Any?>) {
        if (adJson != null) {
            return
        }
        if (!ClassUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk")) {
            return
        }

        // When the referent is an AppLovinSdk, a nested object is searched for under
        // AdSdkListenerKey.APPLOVIN_NATIVE_OBJECT, and the referent itself is used when that
        // search returns null.
        val rawData = if (adView.get() is AppLovinSdk) {
            AdViewFactory.findObject(
                AdSdkListenerKey.APPLOVIN_NATIVE_OBJECT,
                AppLovinSdk::class.java,
                adView.get(),
                9
            ) ?: adView.get()
        } else {
            adView.get()
        }

        // Without a config no JSON is built, so the checks below fail and nothing is kept.
        val currentAdJson = config?.let {
            JsonBuilder.build(
                me = AdSdkListenerKey.APPLOVIN_NATIVE_JSON,
                rawData = rawData,
                commonData = it.nativeDetails.me,
                privacyFields = it.nativeDetails.keys,
                mdSettings = it.nativeDetails.getActualMd(mediationSdk, adFormat)
            )
        }

        try {
            // The ad is kept only when the zone id read from the built JSON equals placementId,
            // ignoring case; for example "Zone1" matches "zone1".
            if (currentAdJson != null
                && MaxAdHelper.getZoneId(currentAdJson).equals(placementId, ignoreCase = true)
            ) {
                // getJSONArray throws when "ads" is missing, before eventId is assigned, so such a
                // response leaves all state unchanged.
                val ads = currentAdJson.getJSONArray("ads")
                // eventId is set even when "ads" is empty; adId and adJson then stay null, so
                // getData still returns null.
                eventId = currentAdJson.optString("event_id")
                if (ads.length() > 0) {
                    // Only the first entry of "ads" is kept.
                    val ad = ads.getJSONObject(0)
                    adId = ad.optString("ad_id")
                    adJson = ad
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    fun onRelease() {}

    /**
     * Resetting adJson is what lets the next loadAdData call read a fresh ad.
     */
    fun clearData() {
        adJson = null
        adId = null
        eventId = null
    }
}
