/*
 * Runs a background poll that calls a content supplier after a delay and retries until it returns
 * non-null or maxDurationMs passes. The delay doubles every delayMultiplier attempts. The callback
 * receives the result, or null on timeout, on callbackDispatcher. When a stats key is configured,
 * the first delay is the average of past successful durations stored as JSON in Prefs. After the
 * callback runs, each new successful duration is added to those stats and saved.
 */
package p.haeg.ads

import com.google.gson.Gson
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal class DynamicPoller<T : Any?> private constructor(
    val params: PollerConfig,
) {

    private var attemptCount = 0
    private var pollingDuration: Long = params.initialDelayMs
    private var cachedDurations: PollingStats? = null

    /**
     * Null when no stats key is configured, which turns off both loading and saving of durations.
     */
    private val cacheKey: String? = params.sharedPrefKeyForStats?.let {
        "dynamic_poller_durations_${it}"
    }

    fun startPolling(
        content: () -> T?,
        callback: (T?) -> Unit?,
    ) {
        params.coroutineScope.launch(params.pollerDispatcher) {
            // Capping 100 ms below the timeout keeps the first delay inside the poll window; for
            // example, an average of 6000 with maxDurationMs 5000 gives 4900.
            pollingDuration = loadDuration().coerceAtMost(params.maxDurationMs - 100)
            Logger2.info("Polling started: ${Thread.currentThread()}, delay: $pollingDuration", true)
            val (result, elapsed) = measurePoll(content)
            withContext(params.callbackDispatcher) {
                Logger2.debug("Polling result: $result", true)
                callback(result as T?)
            }
            saveDuration(elapsed)
        }
    }

    private suspend fun measurePoll(content: () -> T?): Pair<Any?, Long> {
        val start = System.currentTimeMillis()
        val result = pollWithTimeout(content)
        // A null result means the timeout hit, so -1 marks the time as unusable and saveDuration
        // skips it.
        val elapsed = (System.currentTimeMillis() - start).takeIf { result != null } ?: -1
        return result to elapsed
    }

    private suspend fun pollWithTimeout(content: () -> T?): Any? {
        return withTimeoutOrNull(params.maxDurationMs) {
            while (isActive) {
                delay(pollingDuration)
                val result = content()
                if (result != null) return@withTimeoutOrNull result
                pollingDuration = computeDelay(pollingDuration, params.delayMultiplier)
            }
            Unit
        }
    }

    private fun loadDuration(): Long {
        val key = cacheKey ?: return pollingDuration
        if (key.isBlank()) return pollingDuration

        val jsonData =
            Prefs.getInstance().getString(key, null)?.let { Gson().fromJson(it, PollingStats::class.java) }
        // The loaded stats are kept so saveDuration can append to them. With no saved entry, a
        // fresh PollingStats is started and the configured initial delay is used.
        return (jsonData.also { cachedDurations = it })?.getAverageDuration(pollingDuration)
            ?: run {
                cachedDurations = PollingStats()
                pollingDuration
            }
    }

    private fun saveDuration(pollingDuration: Long) {
        val key = cacheKey
        if (pollingDuration >= 0 && key != null && key.isNotBlank()) {
            cachedDurations?.let { stats ->
                stats.addDuration(pollingDuration)
                Prefs.getInstance().putString(key, Gson().toJson(stats))
            }
        }
    }

    private fun computeDelay(currentDelay: Long, delayMultiplier: Int): Long {
        // With an initial delay of 100 and a multiplier of 2, the delays run 100, 100, 200, 200,
        // 400. A zero delay is replaced by the attempt count instead of being doubled.
        attemptCount++
        return if (attemptCount % delayMultiplier == 0) {
            if (currentDelay == 0L) attemptCount.toLong() else currentDelay * 2
        } else {
            currentDelay
        }
    }

    companion object {

        fun <T : Any?> startPolling(
            dynamicPollerParams: PollerConfig,
            content: () -> T?,
            callback: (T?) -> Unit?,
        ) {
            DynamicPoller<T>(params = dynamicPollerParams).startPolling(content, callback)
        }
    }
}
