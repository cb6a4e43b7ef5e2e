package p.haeg.ads

/**
 * What AdNetworkHandlerFactory.create makes for a native ad: the converter that reads its JSON and
 * the holder of the ad.
 */
class NativeAdInfo(val contentProvider: JsonSerializer, val nativeInfo: AdViewContainer)
