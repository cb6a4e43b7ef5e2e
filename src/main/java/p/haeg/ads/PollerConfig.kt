/*
 * Holds the timing, coroutine and stats-storage settings that a poller is built with. Every field
 * is assigned once in a constructor and is read-only afterwards. The two constructors differ only
 * in where the dispatchers come from.
 */
package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class PollerConfig {
    internal val initialDelayMs: Long
    internal val maxDurationMs: Long
    internal val delayMultiplier: Int
    internal val coroutineScope: CoroutineScope
    internal val pollerDispatcher: CoroutineDispatcher
    internal val callbackDispatcher: CoroutineDispatcher
    internal val sharedPrefKeyForStats: String?

    internal constructor(
        initialDelayMS: Long,
        maxDurationMS: Long,
        delayMultiplier: Int,
        coroutineScope: CoroutineScope,
        pollerDispatcher: CoroutineDispatcher,
        callbackDispatcher: CoroutineDispatcher,
        sharedPrefKeyForStats: String?
    ) {
        // Values are copied unchanged from the parameters, despite the MS/Ms spelling difference
        // between parameter and field names.
        this.initialDelayMs = initialDelayMS
        this.maxDurationMs = maxDurationMS
        this.delayMultiplier = delayMultiplier
        this.coroutineScope = coroutineScope
        this.pollerDispatcher = pollerDispatcher
        this.callbackDispatcher = callbackDispatcher
        this.sharedPrefKeyForStats = sharedPrefKeyForStats
    }

    /**
     * This shorter form runs both the polling work and its callbacks on Dispatchers.Default. The
     * parameter delayMultiplayer feeds the field delayMultiplier.
     */
    internal constructor(
        initialDelayMS: Long,
        maxDurationMS: Long,
        delayMultiplayer: Int,
        coroutineScope: CoroutineScope,
        sharedPrefKeyForStats: String?
    ) {
        this.initialDelayMs = initialDelayMS
        this.maxDurationMs = maxDurationMS
        this.delayMultiplier = delayMultiplayer
        this.coroutineScope = coroutineScope
        this.pollerDispatcher = Dispatchers.Default
        this.callbackDispatcher = Dispatchers.Default
        this.sharedPrefKeyForStats = sharedPrefKeyForStats
    }
}
