package p.haeg.ads

internal data class PollingStats(val polling_durations: MutableList<Long> = mutableListOf()) {

    fun addDuration(duration: Long) {
        polling_durations.add(duration)
        // Keeps a rolling window: once it exceeds the registry limit, the oldest duration is
        // dropped.
        if (polling_durations.size > AdapterRegistry.getInstance().maxStatsSize()) polling_durations.removeFirst()
    }

    fun getAverageDuration(defaultDuration: Long): Long {
        // Returns the standard deviation of the stored durations, not their mean.
        return if (polling_durations.isNotEmpty()) CommonUtils.standardDeviation(polling_durations) else defaultDuration
    }
}
