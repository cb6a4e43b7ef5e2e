/*
 * Keeps the SDK-wide configuration JSON and answers lookups from it. The ConfigService base
 * receives the content, last-update and flag keys, and this class supplies the hooks.
 * decodeRawData unwraps and URL-decodes the "json" field of a fetched response, isValidJson checks
 * that the result parses, loadFromFile reloads the stored copy into sdkConfig, and isExpired
 * compares the copy's age with a delay. The getters read the per-SDK and mediation sections and
 * the feature flags under "f", returning defaults when a section is absent or malformed. reset
 * switches isEnabled off.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import org.json.JSONException
import org.json.JSONObject
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicBoolean

internal class SdkConfigStore : ConfigService(
    ConfigServiceParams(
        CONTENT_KEY,
        SdkConfigRequest(EnrichParams(false), Any::class.java, null),
        LAST_UPDATE_KEY,
        FLAG_KEY
    )
), JsonConvertible {

    private var sdkConfig = JSONObject()
    /**
     * The flag starts true, so isEnabled reports true until reset is called; nothing in this class
     * sets it back.
     */
    private val initialized = AtomicBoolean(true)

    private companion object {
        const val CONTENT_KEY = "sdk_c.json"
        const val LAST_UPDATE_KEY = "sdk_c_last_update"
        const val FLAG_KEY = "ge_sdk_c_exist"
    }

    // True while the stored config is younger than the configured delay
    override fun isExpired(): Boolean {
        // A missing timestamp reads as 0, so the age becomes the full current epoch time and the
        // check returns false.
        val lastUpdate = Prefs.getInstance().getLong(LAST_UPDATE_KEY, 0L)
        // The delay comes from the config holder and defaults to three days in milliseconds:
        // 3*24*60*60*1000 = 259,200,000.
        val delayTime = ServiceRegistry.getConfigHolder().getLong("delay_time", 3 * 24 * 60 * 60 * 1000L)
        return (System.currentTimeMillis() - lastUpdate) < delayTime
    }

    override fun loadFromFile() {
        val sdkConfigJsonStr = Prefs.getInstance().getRawData(CONTENT_KEY)
        // With nothing stored, sdkConfig keeps its current object.
        if(sdkConfigJsonStr.isEmpty()) {
            return
        }
        try {
            sdkConfig = JSONObject(sdkConfigJsonStr)
        } catch (e: JSONException) {
            // On a parse failure, removing the flag and last-update keys clears the record that a
            // stored copy exists and when it was written.
            Prefs.getInstance().remove(FLAG_KEY)
            Prefs.getInstance().remove(LAST_UPDATE_KEY)
            Logger2.logException(e)
        }
    }

    fun getAdSdkConfig(adSdk: AdSdk): JSONObject? {
        return try {
            if (sdkConfig.has("adSdks")) {
                // optJSONObject gives null when the SDK's lowercase name is missing or maps to
                // something other than an object.
                sdkConfig.getJSONObject("adSdks").optJSONObject(adSdk.lowerCaseName)
            } else null
        } catch (e: JSONException) {
            Logger2.logException(e)
            null
        }
    }

    fun getMediationConfig(adSdk: AdSdk): JSONObject? {
        try {
            if (sdkConfig.has("mediations")) {
                return sdkConfig.getJSONObject("mediations").optJSONObject(adSdk.lowerCaseName)
            }
        } catch (e: JSONException) {
            Logger2.logException(e)
        }
        return null
    }

    override fun decodeRawData(rawData: String): String {
        // JSONObject(rawData) throws JSONException for input that is not JSON, and this method
        // does not catch it.
        val decodedData = JSONObject(rawData).optString("json", "")
        return if (decodedData.isNotEmpty()) {
            // The decoded text is returned only after the current SDK version name is recorded
            // under sdk_last_version.
            URLDecoder.decode(decodedData, "utf-8").also {
                Prefs.getInstance().putString("sdk_last_version", BuildConfig.VERSION_NAME)
            }
        } else {
            throw Exception("Can not decode SDKConfig, something is wrong with config [$rawData] or with key [json]")
        }
    }

    fun isAutoPlaySoundEnabled(): Boolean =
        try {
            // Each feature flag sits under "f" as an object with an "e" boolean, and a missing
            // level at any depth falls through to false.
            sdkConfig.optJSONObject("f")?.optJSONObject("aps")?.optBoolean("e", false) ?: false
        } catch (e: JSONException) {
            Logger2.logException(e)
            false
        }

    fun isForceCloseFullscreen(): Boolean =
        try {
            sdkConfig.optJSONObject("f")?.optJSONObject("fcs")?.optBoolean("e", false) ?: false
        } catch (e: JSONException) {
            Logger2.logException(e)
            false
        }

    fun getForceCloseMaxTime(): Long =
        try {
            // The max time defaults to 15 when "f", "fcs" or "mt" is absent.
            sdkConfig.optJSONObject("f")?.optJSONObject("fcs")?.optLong("mt", 15L) ?: 15L
        } catch (e: JSONException) {
            Logger2.logException(e)
            15L
        }

    fun isAbnormalAdsEnabled(): Boolean =
        try {
            sdkConfig.optJSONObject("f")?.optJSONObject("ana")?.optBoolean("e", false) ?: false
        } catch (e: JSONException) {
            Logger2.logException(e)
            false
        }

    fun getAbnormalAdsMaxCount(): Int =
        try {
            // The default of 1000 applies in the same way to the "mna" count.
            sdkConfig.optJSONObject("f")?.optJSONObject("ana")?.optInt("mna", 1000) ?: 1000
        } catch (e: JSONException) {
            Logger2.logException(e)
            1000
        }

    /**
     * The config counts as valid only when its top-level object has more than 12 keys, so an empty
     * or small config fails.
     */
    override fun hasValidData(): Boolean = sdkConfig.length() > 12

    override fun toJson(): JSONObject = sdkConfig

    override fun markLoaded() {

    }

    override fun resetState() {

    }

    override fun activate() {

    }

    override fun isValidJson(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (_: JSONException) {
            false
        }
    }

    override fun isEnabled(): Boolean = initialized.get()

    override fun pollDuration(): Long {
        return 0
    }

    override fun reset() {
        initialized.set(false)
    }
}
