package p.haeg.ads

/**
 * Hears the result of each round of config polling.
 */
fun interface AhCallback {
    /**
     * Called once per polling round, with the status that round ended in.
     */
    fun onPollResult(status: PollStatus)
}
