package p.haeg.ads

import org.json.JSONException
import org.json.JSONObject

/**
 * Reads an ad's JSON out of its objects.
 */
object JsonBuilder {

    /**
     * Finds, within mdSettings levels of rawData, the text that contains commonData (the path is
     * cached under me), parses it and drops the privacy fields; null when there is no such JSON.
     */
    @JvmStatic
    fun build(
        me: AdSdkListenerKey,
        rawData: Any?,
        commonData: String?,
        privacyFields: List<String>?,
        mdSettings: Int?,
    ): JSONObject? {
        // A null mdSettings, or no matching text, returns null before any parse.
        val text = ObjectTextSearch.findFirstText(me, rawData, commonData, false, null, mdSettings ?: return null)
            ?: return null
        return try {
            // Privacy fields are removed at the top level only; names that are absent are skipped.
            JSONObject(text.text).apply { privacyFields?.forEach { remove(it) } }
        } catch (e: JSONException) {
            Logger2.logException(e)
            null
        }
    }
}
