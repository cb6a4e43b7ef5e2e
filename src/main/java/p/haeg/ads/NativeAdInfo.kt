package p.haeg.ads

/**
 * What the handler factory makes for a native ad (one a mediation platform served, or a network's own): the converter
 * of the ad to JSON, and the ad's holder.
 */
class NativeAdInfo(val adConfig: JsonSerializer, val adRef: AdViewContainer)
