/*
 * Runs one fetch cycle for a config service. shouldFetch decides whether to download; each
 * response body is then stored, re-read from file and marked loaded, and on failure the cached
 * file is used if the exist key says one is stored. Subclasses supply decoding, validation,
 * parsing, expiry and their Prefs side effects.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AppHarbr
import java.io.UnsupportedEncodingException
import org.json.JSONException

/**
 * Base for config services that download a config, store it and load it from file.
 */
abstract class ConfigService(
    val configParams: ConfigServiceParams,
) : PolledConfigService {

    abstract fun decodeRawData(rawData: String): String
    abstract fun isValidJson(decodedData: String): Boolean
    abstract fun loadFromFile()
    /** True when config data is already loaded in memory; drives load-or-reset behavior. */
    abstract fun hasValidData(): Boolean
    abstract fun isExpired(): Boolean
    abstract fun markLoaded()
    abstract fun activate()
    abstract fun resetState()

    override suspend fun fetchConfig() {
        // With no fetch due, the file is read only if nothing is in memory yet.
        if (!shouldFetch()) {
            if (!hasValidData()) {
                loadOrReset()
            }
            return
        }
        try {
            val request = configParams.buildRequest()
            httpFlow(request).collect { response ->
                applyRawData(response.body ?: throw Exception("Was not able to download ${javaClass.simpleName} correctly"))
            }
        } catch (e: Exception) {
            Logger2.logError(e)
            // With no cached copy, state is reset and the error goes to the caller. With one, the
            // stored file is loaded instead, which can itself throw.
            if (!hasCachedConfig()) {
                resetState()
                throw e
            }
            loadOrReset()
        }
    }

    fun hasCachedConfig(): Boolean = Prefs.getInstance().getBoolean(configParams.existKey(), false)

    fun shouldFetch(): Boolean {
        val appInfo = AppInfo
        // If the package is not installed, the session flag is set false and no fetch happens.
        if (ClassUtils.isPackageInstalled(AppHarbr.getContext(), appInfo.packageName())) {
            SessionState.instance.flag().set(true)
        } else {
            SessionState.instance.flag().set(false)
            return false
        }
        // A fetch happens if any of these holds: no cached copy, an active app, or isExpired
        // false. A cached, inactive app with isExpired true skips the fetch.
        return !hasCachedConfig() || appInfo.isActive() || !isExpired()
    }


    private fun loadOrReset() {
        try {
            loadFromFile()
        } catch (e: Exception) {
            Logger2.log("was not able to load config [${this::class.java.simpleName}] from file, can not continue working", true)
            resetState()
            throw e
        }
    }

    private fun applyRawData(rawData: String) {
        storeRawData(rawData)
        // loadFromFile reads from Prefs, so storing must come first. An empty or invalid body
        // saves nothing, and the previous file is parsed again.
        loadFromFile()
        markLoaded()
    }

    private fun storeRawData(rawData: String) {
        if (rawData.isEmpty()) return
        try {
            val decodedData = decodeRawData(rawData)
            if (decodedData.isNotEmpty() && isValidJson(decodedData)) {
                Prefs.getInstance().saveRawData(
                    configParams.fileName(),
                    decodedData,
                    configParams.existKey(),
                    configParams.lastUpdateKey()
                )
                activate()
            }
        } catch (e: JSONException) {
            Logger2.logError(e)
        } catch (e: UnsupportedEncodingException) {
            // Clearing both keys makes hasCachedConfig false, so a later failure resets instead of
            // loading.
            Prefs.getInstance().remove(configParams.existKey())
            Prefs.getInstance().remove(configParams.lastUpdateKey())
            Logger2.logError(e)
        }
    }
}
