/*
 * Configures the base config service with the wrapper.js name, a script loader built without
 * Base64, and two preference keys. The script text is read from stored raw data and kept unchanged
 * on decode, and any non-empty text counts as valid data. isEnabled reports a flag that starts
 * true and that reset turns off.
 */
package p.haeg.ads

import java.util.concurrent.atomic.AtomicBoolean

internal class WrapperScriptLoader : ConfigService(
    ConfigServiceParams(
        "wrapper.js",
        GeoedgeScriptLoader(EnrichParams(useBase64 = false), Any::class.java, null),
        "sdk_w_last_update",
        "ge_sdk_w_exist"
    )
) {

    private val isReady = AtomicBoolean(true)

    var json: String? = null
        private set

    /**
     * Returns true while less than the delay has passed since the stored update time, which is 0
     * if never stored. The delay defaults to 259200000 ms (72 hours), so an update 10 hours ago
     * gives true and one 80 hours ago gives false.
     */
    override fun isExpired(): Boolean {
        val lastUpdate = Prefs.getInstance().getLong("sdk_w_last_update", 0L)
        val delayTime = ServiceRegistry.getConfigHolder().getLong(
            "w_delay_time", 259200000L
        )
        return System.currentTimeMillis() - lastUpdate < delayTime
    }

    override fun loadFromFile() {
        json = Prefs.getInstance().getRawData("wrapper.js")
    }

    override fun hasValidData(): Boolean = !json.isNullOrEmpty()

    override fun decodeRawData(rawData: String): String = rawData

    // No-op hooks
    override fun markLoaded() = Unit
    override fun resetState() = Unit
    override fun activate() = Unit

    override fun reset() {
        isReady.set(false)
    }

    override fun isEnabled(): Boolean {
        return isReady.get()
    }

    override fun pollDuration(): Long = 0L

    override fun isValidJson(decodedData: String): Boolean {
        return true
    }
}
