package p.haeg.ads

/**
 * What the handler factory makes for a native ad that a mediation platform served: the converter
 * of the ad to JSON, and the ad's holder.
 */
class NativeAdInfo(val adConfig: JsonSerializer, val adRef: AdViewContainer)
