package p.haeg.ads

/**
 * Where a config service downloads from and where it stores what it downloaded.
 */
class ConfigServiceParams(
    private val fileName: String,
    private val request: BaseConfigRequest<Any>,
    private val lastUpdateKey: String,
    private val existKey: String,
) {
    /** The request, with its attempts counted afresh for a new download. */
    fun buildRequest(): BaseConfigRequest<Any> = request.also { it.attemptCount = 0 }
    /**
     * buildRequest resets and returns the same request object each time, not a copy. These getters
     * only hand back the constructor's values.
     */
    fun fileName(): String = fileName
    fun existKey(): String = existKey
    fun lastUpdateKey(): String = lastUpdateKey
}
