/*
 * Native adapter base whose source type defaults to UNKNOWN.
 */
package p.haeg.ads

abstract class BaseNativeAdapter : AdViewContainer {

    override val sourceType: AdSourceType
        get() = AdSourceType.UNKNOWN
}
