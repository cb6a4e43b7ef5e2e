/*
 * Enriches data by passing each request and its callback unchanged to its own Base64DataEnricher.
 */
package p.haeg.ads

class VungleDataEnricher : DataEnricher {

    private val enricher = Base64DataEnricher()

    override fun enrich(
        params: EnrichParams,
        dataEnricherCallback: DataEnricherCallback
    ) {
        enricher.enrich(params, dataEnricherCallback)
    }
}
