package p.haeg.ads

import org.json.JSONObject
import java.util.UUID

/**
 * What a request carries beside its URL: the ad's data, gathered as the SDK learns it, and the
 * bodies the gateway and GeoEdge requests send of it.
 */
class EnrichParams(val useBase64: Boolean) {

    var source: String? = null
    var adSourceInfo: Any? = null
    var requestId: String = UUID.randomUUID().toString()
        private set
    var tag: String? = null
    var errorType: ErrorType? = null
    var payload: String? = null

    constructor(source: String?, adSourceInfo: Any?) : this(false) {
        this.source = source
        this.adSourceInfo = adSourceInfo
    }

    /** The data as JSON, its unset values left out. */
    fun toJson(): JSONObject = JSONObject()
        .put("requestId", requestId)
        .put("apiKey", AppInfo.appKey())
        .putOpt("tag", tag)
        .putOpt("errorType", errorType?.name?.lowercase())
        .putOpt("payload", payload)

    fun getHeaders(): JSONObject = toJson()

    fun getEventBody(): JSONObject = toJson()

    fun getReportBody(reportTimestamp: Long): JSONObject = toJson().put("ts", reportTimestamp)

    /** Drops what the request carried once it is done. */
    fun release() {
        adSourceInfo = null
        payload = null
    }
}
