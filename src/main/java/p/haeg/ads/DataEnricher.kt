package p.haeg.ads

/**
 * Adds to a request's params what can be worked out from them, and calls back when done.
 */
fun interface DataEnricher {
    /**
     * The result comes only through the callback, which may be called after enrich returns.
     */
    fun enrich(params: EnrichParams, dataEnricherCallback: DataEnricherCallback)
}

/**
 * Hears the params once they are enriched.
 */
fun interface DataEnricherCallback {
    fun onDataEnriched(params: EnrichParams)
}

/**
 * What an enricher adds: the tag, the HTML, or JSON content.
 */
enum class EnricherKey {
    /**
     * A waiting request lists the keys it needs in EnrichmentCallbackData.keys.
     */
    TAG,
    HTML,
    CONTENT,
}

/**
 * A request waiting for an enrichment: its params, its callback and the keys it wants.
 */
data class EnrichmentCallbackData(
    val param: EnrichParams,
    val callback: DataEnricherCallback,
    val keys: List<EnricherKey>,
)
