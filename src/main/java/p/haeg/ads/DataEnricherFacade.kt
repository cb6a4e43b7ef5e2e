/*
 * Enricher that passes every enrich call to the one Base64DataEnricher it holds.
 */
package p.haeg.ads

class DataEnricherFacade() : DataEnricher {
    val enricher = Base64DataEnricher()

    override fun enrich(params: EnrichParams, dataEnricherCallback: DataEnricherCallback) {
        enricher.enrich(params, dataEnricherCallback)
    }
}
