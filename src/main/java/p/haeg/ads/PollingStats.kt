package p.haeg.ads

internal data class PollingStats(val polling_durations: MutableList<Long> = mutableListOf()) {

    fun addDuration(duration: Long) {
        polling_durations.add(duration)
        // Keeps a rolling window: once it exceeds the registry limit, the oldest duration is
        // dropped.
        if (polling_durations.size > AdapterRegistry.getInstance().maxStatsSize()) polling_durations.removeFirst()
    }

    /**
     * For example, durations 100 and 101 average 100.5, returned as 100.
     */
    fun getAverageDuration(defaultDuration: Long): Long {
        // Returns the mean of the stored durations, truncated to whole milliseconds.
        return if (polling_durations.isNotEmpty()) polling_durations.average().toLong() else defaultDuration
    }
}
