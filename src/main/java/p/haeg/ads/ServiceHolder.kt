/*
 * Wraps a JSON-convertible config and reads typed values from a fresh toJson() conversion on every
 * call, with each getter locked on the holder. The org.json opt methods make absent keys return
 * the fallback, zero, an empty string, or an empty object or array.
 */
package p.haeg.ads

import org.json.JSONArray
import org.json.JSONObject

class ServiceHolder<T : JsonConvertible>(val baseJsonConfig: T) {

    /**
     * Returns the wrapped config itself, not a JSON snapshot.
     */
    fun get(): T = baseJsonConfig


    @Synchronized
    fun getInt(key: String?, fallback: Int): Int =
        getJson().optInt(key, fallback)

    @Synchronized
    fun getLong(key: String?, fallback: Long): Long =
        getJson().optLong(key, fallback)

    @Synchronized
    fun getLong(key: String?): Long =
        getJson().optLong(key, 0)

    @Synchronized
    fun getDouble(key: String?): Double =
        getJson().optDouble(key, 0.0)

    @Synchronized
    fun getString(key: String?, fallback: String): String =
        getJson().optString(key, fallback)

    @Synchronized
    fun getStringOrEmpty(key: String?): String =
        getJson().optString(key, "")

    @Synchronized
    fun getJsonObject(key: String?): JSONObject =
        getJson().optJSONObject(key) ?: JSONObject()

    @Synchronized
    fun getJsonArray(key: String?): JSONArray =
        getJson().optJSONArray(key) ?: JSONArray()

    @Synchronized
    fun getJson(): JSONObject {
        return baseJsonConfig.toJson()
    }

}
