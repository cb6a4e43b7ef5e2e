package p.haeg.ads

import android.os.Bundle
import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.ads.MaxAdView
import java.util.Locale
import org.json.JSONObject
import p.haeg.ads.ReflectionUtils.findDeclaredField
import p.haeg.ads.ReflectionUtils.findFieldByTypeName
import p.haeg.ads.ReflectionUtils.getFieldValue

/**
 * Applovin's MAX network helper
 */
object MaxAdHelper {

    /**
     * fun to extract name of the ad network based on ad availability
     */
    fun getNetworkAdapterName(ad: MaxAd): String {
        val responseInfoList = ad.getWaterfall().getNetworkResponses()
        for (adLoadInfo in responseInfoList) {
            val network = adLoadInfo.getMediatedNetwork()
            // Takes the first response whose network name matches the ad, or failing that any
            // response that loaded, falling back to the APPLOVIN name when no adapter class is
            // reported.
            if (network.getName() == ad.getNetworkName()
                || adLoadInfo.getAdLoadState() == MaxNetworkResponseInfo.AdLoadState.AD_LOADED
            ) {
                return network.getAdapterClassName() ?: AdSdk.APPLOVIN.getName()
            }
        }
        // Reached when no waterfall response matched; uses the ad's own network name.
        return ad.networkName ?: AdSdk.APPLOVIN.getName()
    }

    /**
     * fun to reflect adListener from the MaxAdView
     */
    fun getAdListener(adView: Any): Any? {
        return try {
            var adListener: Any? = null
            if (adView is MaxAdView) {
                // The impl field is located by type name rather than field name; a null field
                // value yields a null listener.
                val adViewImplField =
                    findFieldByTypeName(adView::class.java, "MaxAdViewImpl")
                val adViewImplInstance = getFieldValue(adView, adViewImplField) as MaxAdViewImpl?
                adViewImplInstance?.let { storedAdViewImplInstance ->
                    val adListenerField =
                        findDeclaredField(storedAdViewImplInstance::class.java, "adListener")
                    adListener = getFieldValue(storedAdViewImplInstance, adListenerField)
                }
            }
            adListener
        } catch (e: Exception) {
            // Any reflection failure is logged and reported as a null listener.
            Logger2.log("Problem while getting MaxAdView's adListener: $e", true)
            null
        }
    }

    /**
     * Extracts the ad network bundle data from the MAX ad's response info.
     */
    fun getNetworkCredentials(ad: MaxAd): Bundle? {
        try {
            for (adLoadInfo in ad.waterfall.networkResponses) {
                // Uses the same matching rule as getNetworkAdapterName, so both refer to the same
                // response.
                if (adLoadInfo.mediatedNetwork.name == ad.networkName
                    || adLoadInfo.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED
                ) return adLoadInfo.credentials
            }
        } catch (e: Exception) {
            Logger2.log("Problem in[excludeAndSetAdNetworkBundleData] => $e", true)
        }
        return null
    }

    /**
     * Extract the correct placement ID key from the bundle.
     */
    fun findPlacementKey(bundle: Bundle?, defaultKey: String): String {
        try {
            // Returns the first key containing placement, ignoring case; with several such keys
            // the result follows the bundle's key order.
            bundle?.keySet()?.forEach { key ->
                if (key.contains("placement", true)) {
                    return key
                }
            }
        } catch (e: Exception) {
            Logger2.log("Problem in[extractCorrectPlacementIDKey] => $e", true)
        }

        return defaultKey
    }

    /**
     * Method that return proper zone id for ad unit
     */
    fun getZoneId(jsonAd: JSONObject): String {
        var zoneId = jsonAd.optString("zone_id")
        if (TextUtils.isEmpty(zoneId)) {
            // Without zone_id, builds size_type in lowercase, e.g. ad_size BANNER and ad_type
            // Native give banner_native.
            zoneId = "${jsonAd.optString("ad_size", "").lowercase(Locale.getDefault())}_${
                jsonAd.optString("ad_type", "").lowercase(Locale.getDefault())
            }"
        }
        return zoneId
    }

    /**
     * Returns true when the version is at least 11.0.5 or cannot be parsed.
     */
    fun isVersionSupported(currentVersion: String?): Boolean {
        currentVersion?.let {
            try {
                // Parts are compared as numbers, so 11.1 is newer than 11.0.5 and 9.15.3 older; a
                // version of other than digits and dots throws here.
                it.replace(".", "").toLong()
                val result = ClassUtils.parseVerToInt(it) < ClassUtils.parseVerToInt("11.0.5")
                return !result
            } catch (e: Exception) {
                Logger2.logError(e)
            }
        }
        // A null or unparseable version is treated as supported.
        return true
    }

}
