/*
 * Reads interstitial settings from an ad network config JSON, on top of the player settings that
 * PlayerAdConfig parses. The init block looks for an "interstitial" object and, when it is
 * present, uses Gson to fill maxAdViewConfig from its "max_adview" object and webViewConfig from
 * its "wv" object. Both fields start as default-built objects and keep those defaults when the
 * JSON is absent.
 */
package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.GsonBuilder
import org.json.JSONObject

class InterstitialConfig(jsonObj: JSONObject?) : PlayerAdConfig(jsonObj) {

    var webViewConfig: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
        private set
    var maxAdViewConfig: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
        private set

    init {
        val interstitialObj = jsonObj?.optJSONObject("interstitial")
        if (interstitialObj != null) {
            parseMaxAdViewConfig(interstitialObj)
            parseWebViewConfig(interstitialObj)
        }
    }

    fun parseWebViewConfig(adConfig: JSONObject) {
        val webViewObj = adConfig.optJSONObject("wv")
        val gson = GsonBuilder().create()
        // Gson returns null for an empty string, so a missing "wv" object gives the defaults.
        webViewConfig = gson.fromJson(webViewObj?.toString() ?: "", RefGenericConfigAdNetworksDetails::class.java) ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseMaxAdViewConfig(adConfig: JSONObject) {
        val maxAdViewObj = adConfig.optJSONObject("max_adview")
        val gson = GsonBuilder().create()
        // This uses the same empty-string fallback as parseWebViewConfig, applied to the
        // "max_adview" object.
        maxAdViewConfig = gson.fromJson(maxAdViewObj?.toString() ?: "", RefGenericConfigAdNetworksDetails::class.java) ?: RefGenericConfigAdNetworksDetails()
    }

}
