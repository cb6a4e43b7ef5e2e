/*
 * Implements DataEnricher by passing each call unchanged to a private VastContentEnricher.
 */
package p.haeg.ads

internal class EnricherDelegate : DataEnricher {
    private val enricher = VastContentEnricher()

    override fun enrich(params: EnrichParams, dataEnricherCallback: DataEnricherCallback) {
        enricher.enrich(params, dataEnricherCallback)
    }
}
