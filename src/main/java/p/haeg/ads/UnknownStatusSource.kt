/*
 * Base for ad view containers whose source type is always AdSourceType.UNKNOWN; subclasses provide
 * the remaining members.
 */
package p.haeg.ads

abstract class UnknownStatusSource : AdViewContainer {
    override val sourceType: AdSourceType
        get() = AdSourceType.UNKNOWN
}
