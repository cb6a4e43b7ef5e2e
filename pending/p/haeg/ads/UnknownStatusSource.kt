package p.haeg.ads

/**
 * Fixes the reported source type to UNKNOWN for every subclass.
 */
internal abstract class UnknownStatusSource : StatusProvider {
    override val status: AdSourceType
        get() = AdSourceType.UNKNOWN
}
