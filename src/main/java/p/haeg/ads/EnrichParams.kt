package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.util.UUID

/**
 * What a request carries beside its URL: the ad's data, gathered as the SDK learns it (URL, tag,
 * HTML, ids, timing), and the bodies the gateway and GeoEdge requests send of it.
 */
class EnrichParams(val useBase64: Boolean) {

    /**
     * A new random UUID per instance. The copy constructors carry it over, so a copy reports as
     * the same request.
     */
    var requestId: String = UUID.randomUUID().toString()
        private set
    var url: String? = null
    var tag: String? = null
    var lTag: String? = null
    var html: String? = null
    var adUnitId: String? = null
    var creativeId: String? = null
    var adSdk: AdSdk? = null
    var mediationSdk: AdSdk? = null
    var adFormat: AdFormat? = null
    var displayAdFormat: AdFormat? = null
    var adType: AdHtmlType? = null
    /**
     * Sent in the JSON only when it is an AdDataSource whose data is a JSONObject.
     */
    var adSourceInfo: Any? = null
    var webViewData: Any? = null
    var paramItem: ParamItem? = null
    /**
     * cr and timing go into the JSON only after markTimingReport; a cr of 0.0 is then sent as it
     * is.
     */
    var cr: Double = 0.0
    var timing: JSONObject? = null
    var jsonData: JSONObject? = null
    /**
     * Sent lower-cased: SDK_EXCEPTION becomes "sdk_exception".
     */
    var errorType: ErrorType? = null
    var payload: String? = null
    private var startTime = 0L
    private var timingReport = false

    /** Params of an ad whose HTML (or tag script) is already known, and the network's data. */
    constructor(html: String?, adSourceInfo: Any?) : this(false) {
        // This form always sets useBase64 to false.
        this.html = html
        this.adSourceInfo = adSourceInfo
    }

    /** A copy of the given params, as the same request. */
    constructor(other: EnrichParams) : this(other.useBase64) {
        // References are copied, so timing, jsonData and paramItem stay shared with the source.
        // timingReport is not copied, so a copy leaves out cr and timing until it is marked.
        requestId = other.requestId
        url = other.url
        tag = other.tag
        lTag = other.lTag
        html = other.html
        adUnitId = other.adUnitId
        creativeId = other.creativeId
        adSdk = other.adSdk
        mediationSdk = other.mediationSdk
        adFormat = other.adFormat
        displayAdFormat = other.displayAdFormat
        adType = other.adType
        adSourceInfo = other.adSourceInfo
        webViewData = other.webViewData
        paramItem = other.paramItem
        cr = other.cr
        timing = other.timing
        jsonData = other.jsonData
        errorType = other.errorType
        payload = other.payload
        startTime = other.startTime
    }

    /** A copy of the given params under the given request id. */
    constructor(other: EnrichParams, requestId: String) : this(other) {
        this.requestId = requestId
    }

    /** Marks when the ad started showing. */
    fun markStart() {
        // Wall-clock milliseconds. Until this is called startTime stays 0 and is left out of the
        // JSON.
        startTime = System.currentTimeMillis()
    }

    /** Marks these params as the ad's timing report. */
    fun markTimingReport() {
        timingReport = true
    }

    /** The data as JSON, its unset values left out. */
    fun toJson(): JSONObject = JSONObject()
        .put("requestId", requestId)
        .put("apiKey", AppInfo.appKey())
        .putOpt("url", url)
        .putOpt("tag", tag)
        .putOpt("ltag", lTag)
        .putOpt("html", html)
        .putOpt("adUnitId", adUnitId)
        .putOpt("creativeId", creativeId)
        .putOpt("adSdk", adSdk?.name)
        .putOpt("mediationSdk", mediationSdk?.name)
        .putOpt("adFormat", adFormat?.name)
        .putOpt("displayAdFormat", displayAdFormat?.name)
        .putOpt("adType", adType?.name)
        .putOpt("webViewData", webViewData?.toString())
        .putOpt("param", paramItem?.let { JSONObject().put(it.name, it.value) })
        .putOpt("cr", if (timingReport) cr else null)
        .putOpt("timing", if (timingReport) timing else null)
        .putOpt("startTime", if (startTime > 0) startTime else null)
        .putOpt("errorType", errorType?.name?.lowercase())
        .putOpt("payload", payload)
        .putOpt("jsonData", jsonData)
        .putOpt("adSourceInfo", (adSourceInfo as? AdDataSource<*>)?.data as? JSONObject)

    /**
     * Headers and event body are the full JSON too.
     */
    fun getHeaders(): JSONObject = toJson()

    fun getEventBody(): JSONObject = toJson()

    /**
     * toJson sets no "ts", so this adds the report time, apart from startTime.
     */
    fun getReportBody(reportTimestamp: Long): JSONObject = toJson().put("ts", reportTimestamp)

    /** Drops what the request carried once it is done. */
    fun release() {
        // Ids, formats and timing stay, so toJson after release still names the ad.
        adSourceInfo = null
        webViewData = null
        html = null
        payload = null
    }
}
