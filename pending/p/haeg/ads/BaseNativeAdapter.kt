package p.haeg.ads

abstract class BaseNativeAdapter : StatusProvider {

    /**
     * Subclasses report UNKNOWN unless they override this default.
     */
    override val defaultStatus: AdSourceType
        get() = AdSourceType.UNKNOWN
}
