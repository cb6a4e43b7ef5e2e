package p.haeg.ads

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHListener
import org.json.JSONException
import org.json.JSONObject

/**
 * Base of the wrappers of a publisher's native ad. On creation the wrapper fills the ad's holder
 * (adHolder) and its JSON converter; the ad's JSON then goes, with the holder's ids and
 * type, to GeoEdge and to the gateway's report.
 */
abstract class BaseNativeSdkAdapter<T : Any>(
    nativeAd: T,
    @JvmField val adFormat: AdFormat,
    @JvmField val eventsBridge: EventsBridge,
    @JvmField val publisherEventsBridge: AHListener?,
    /** Where the ad's JSON is read when the converter can't build it from the ad itself. */
    @JvmField var extractor: AdDataSource<*>?,
) {
    /**
     * Both must be set by populateAdData, which the init block calls first; reading either before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var jsonConverter: JsonSerializer
    lateinit var adHolder: AdViewContainer
    /** What enriches the ad's data before it is sent, where the ad needs it. */
    var dataEnricher: DataEnricher? = null

    init {
        // This override runs during construction, before the subclass's own property initialisers.
        populateAdData(nativeAd)
        adHolder.attachView(nativeAd)
        verify(nativeAd)
    }

    /** Sets the converter and the holder of the ad (and its enricher, where it has one). */
    abstract fun populateAdData(nativeAd: T)

    /** The params of the ad's requests, from the ad and its JSON. */
    abstract fun createAdData(nativeAd: T, extractedData: JSONObject?): EnrichParams

    /** The object that the ad's events carry, where the wrapper gives one. */
    abstract fun getAdObject(): Any?

    /** The ad was shown: its holder starts following it. */
    open fun reportImpression() {
        adHolder.startTracking()
    }

    /** The ad's JSON (built by the converter, else read from the extractor or the holder's data). */
    fun getAdJson(nativeAd: T): JSONObject? {
        val built = try {
            jsonConverter.toJson(nativeAd)
        } catch (e: JSONException) {
            Logger2.logException(e)
            null
        }
        // The fallback source is the extractor if set, else the holder's source info when it is an
        // AdDataSource, else null.
        return built ?: jsonConverter.extractJson(nativeAd, extractor ?: adHolder.getAdSourceInfo() as? AdDataSource<*>)
    }

    private fun verify(nativeAd: T) {
        eventsBridge.publish(AdEvent.onAdLoaded, getAdObject() ?: nativeAd)
        val json = getAdJson(nativeAd)
        val params = createAdData(nativeAd, json)
        // These holder values overwrite anything createAdData set in the same fields.
        params.jsonData = json
        params.adFormat = adFormat
        params.displayAdFormat = adFormat
        params.adSdk = adHolder.getAdSdk()
        params.mediationSdk = adHolder.getMediationSdk()
        params.adUnitId = adHolder.getAdUnitId()
        params.creativeId = adHolder.getCreativeId()
        params.adType = adHolder.getAdType()
        // With an enricher the send waits for its callback, possibly on another thread;
        // reportImpression does not wait for it.
        dataEnricher?.enrich(params) { send(it) } ?: send(params)
        reportImpression()
    }

    private fun send(params: EnrichParams) {
        eventsBridge.publish(AdEvent.onParamsReady, params)
        // Each request gets its own copy: a finished request releases what it carried.
        AdRequestManager.getInstance().startAd(GeoedgeInitRequest(EnrichParams(params, params.requestId), AdResponse::class.java, null))
        // The report request gets the params object itself, not a copy.
        AdRequestManager.getInstance().startAd(ReportRequest(System.currentTimeMillis(), params))
    }

    /** Lets the ad go: its holder releases what it read. */
    open fun release() {
        adHolder.release()
    }
}
