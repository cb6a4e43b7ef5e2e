package p.haeg.ads

import org.json.JSONObject

/**
 * Single-method interface, so a lambda can supply the JSON.
 */
internal fun interface JsonConvertible {
    fun toJson(): JSONObject
}
