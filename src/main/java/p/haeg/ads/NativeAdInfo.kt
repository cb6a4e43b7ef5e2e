package p.haeg.ads

/**
 * What the handler factory makes for a native ad (one a mediation platform served, or a network's
 * own): the converter of the ad to JSON, the ad's holder, and what enriches the ad's data before it
 * is sent, if anything.
 */
class NativeAdInfo @JvmOverloads constructor(val jsonConverter: JsonSerializer, val adRef: AdViewContainer, val dataEnricher: DataEnricher? = null)
