/*
 * A single-method interface that yields a JSONObject, so a lambda can implement it.
 */
package p.haeg.ads

import org.json.JSONObject

fun interface JsonConvertible {
    fun toJson(): JSONObject
}
