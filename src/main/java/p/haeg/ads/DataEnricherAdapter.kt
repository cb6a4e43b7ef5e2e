/*
 * Implements DataEnricher by passing every enrich call to its own VastContentEnricher.
 */
package p.haeg.ads

class DataEnricherAdapter : DataEnricher {
    private val enricher = VastContentEnricher()

    override fun enrich(params: EnrichParams, dataEnricherCallback: DataEnricherCallback) =
        enricher.enrich(params, dataEnricherCallback)
}
