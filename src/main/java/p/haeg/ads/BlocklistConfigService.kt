/*
 * Keeps the blocklist config. ConfigService downloads it and stores the raw text under
 * "bl_ge.txt", and loadFromFile parses that text into the whole object plus its "domains" and
 * "clkDomains" sections, each empty when absent. decodeRawData returns its input, so the text is
 * stored unchanged. Both expiry and poll interval read "b_delay_time", which defaults to one hour.
 */
package p.haeg.ads

import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

class BlocklistConfigService : ConfigService(
    ConfigServiceParams(
        "bl_ge.txt",
        BlocklistRequest(AppInfo.appKey(), RequestOptions(false), Any::class.java, null),
        "bl_last_update",
        "ge_bl_exist"
    )
), JsonConvertible {

    private var json = JSONObject()
    var domains = JSONObject()
        private set
    var clickDomains = JSONObject()
        private set

    /**
     * Starts true. markLoaded clears it each time downloaded data has been stored and reloaded.
     */
    val initialFlag: AtomicBoolean = AtomicBoolean(true)

    override fun isEnabled(): Boolean = true

    /**
     * True while fewer than b_delay_time ms have passed since bl_last_update. With the default, an
     * update 10 minutes ago gives true and one 2 hours ago gives false. Inside shouldFetch, a
     * false result here is enough to allow a fetch.
     */
    override fun isExpired(): Boolean {
        val lastUpdate = Prefs.getInstance().getLong("bl_last_update", 0)
        val delayTime = ServiceRegistry.getConfigHolder().getLong("b_delay_time", 3600000L)
        return (System.currentTimeMillis() - lastUpdate < delayTime)
    }

    override fun pollDuration(): Long = ServiceRegistry.getConfigHolder().getLong("b_delay_time", 3600000L)

    override fun loadFromFile() {
        var jsonConfig = Prefs.getInstance().getRawData("bl_ge.txt")
        // An empty stored file leaves the previously parsed objects in place.
        if (jsonConfig.isEmpty()) {
            return
        }
        json = JSONObject(jsonConfig)
        clickDomains = getJsonObjectOrEmpty(json, "clkDomains")
        domains = getJsonObjectOrEmpty(json, "domains")
    }

    override fun decodeRawData(rawData: String) = rawData

    override fun isValidJson(decodedData: String): Boolean = try {
        JSONObject(decodedData)
        true
    } catch (e: JSONException) {
        false
    }

    /**
     * Counts as loaded when the whole object and the click section are both non-empty, or when
     * domains is non-empty on its own.
     */
    override fun hasValidData(): Boolean =
        (json.length() > 0 && clickDomains.length() > 0) || domains.length() > 0

    override fun toJson(): JSONObject = json

    @Synchronized
    override fun markLoaded() = initialFlag.set(false)

    override fun activate() {
        Prefs.getInstance().putBoolean("client_active", true)
        Prefs.getInstance().remove("client_last_key")
    }

    override fun onPolled() = Unit

    /**
     * Runs when a fetch or file load fails with no usable cache. It clears the exist flag and
     * stores the current app key.
     */
    override fun resetState() {
        Prefs.getInstance().putBoolean("ge_bl_exist", false)
        Prefs.getInstance().putBoolean("client_active", false)
        Prefs.getInstance().putString("client_last_key", AppInfo.appKey())
    }

    @Synchronized
    private fun getJsonObjectOrEmpty(jsonObj: JSONObject, jsonKey: String): JSONObject {
        try {
            if (jsonObj.has(jsonKey)) {
                return jsonObj.getJSONObject(jsonKey)
            }
        } catch (e: JSONException) {
            ErrorReporter.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null)
            Logger2.logError(e)
        }
        return JSONObject()
    }

}
