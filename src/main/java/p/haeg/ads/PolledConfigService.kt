package p.haeg.ads

/**
 * A config service that the synchronizer polls: fetched each round while enabled, waiting at most
 * pollDuration before the next round (0 or less: no wish of its own).
 */
interface PolledConfigService {
    suspend fun fetchConfig()
    fun isEnabled(): Boolean = true
    fun pollDuration(): Long = 0L
    fun onPolled() = Unit
    /**
     * Both hooks do nothing by default; services override only what they need.
     */
    fun reset() = Unit
}
