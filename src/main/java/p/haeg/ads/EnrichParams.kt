package p.haeg.ads

/**
 * What a request carries beside its URL.
 */
class EnrichParams(val useBase64: Boolean) {

    /** Drops what the request carried once it is done. */
    fun release() = Unit
}
