package p.haeg.ads

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Provides an interface for data enrichment processes.
 */
abstract class BaseDataEnricher(private val dispatcher: CoroutineDispatcher) {
    /**
     * A [CopyOnWriteArrayList] holding [EnrichmentCallbackData] instances.
     * This list stores all [EnrichmentCallbackData] that represent enrichment requests
     * waiting for the enrichment process to complete.
     */
    private val listeners = CopyOnWriteArrayList<EnrichmentCallbackData>()

    /**
     * A [ConcurrentHashMap] holding the enriched data.
     * The keys of this map are of type [EnricherKey] and the values
     * are the corresponding enriched data.
     */
    private val enrichedData = ConcurrentHashMap<EnricherKey, Any>()

    /**
     * A job that represents the enrichment coroutine.
     * This job is used to control and monitor the enrichment process.
     */
    @Volatile
    private var enrichmentJob: Job? = null

    /**
     * Enriches the given [EnrichParams] and calls the [dataEnricherCallback] when finished.
     *
     * @param param [EnrichParams] to be enriched.
     * @param dataEnricherCallback [DataEnricherCallback] to call when the enrichment is finished.
     * @param enrichments Vararg pairs of [EnricherKey] and corresponding functions that make the data to be enriched.
     * Synchronized with the job's completion, so a call made once its listeners are served is answered from the cache.
     */
    @Synchronized
    fun enrich(
        param: EnrichParams,
        dataEnricherCallback: DataEnricherCallback,
        vararg enrichments: Pair<EnricherKey, () -> Any?>
    ) {
        // The keys and parameters keep the same order as the vararg pairs.
        val dataEnricherKeys: List<EnricherKey> = enrichments.map { it.first }
        // The functions are only wrapped here; they run only when this call starts the job.
        val enrichmentParams = enrichments.map { DataEnricherParams(it.first, it.second) }

        // Once the job is done and any value cached, later calls are answered from the cache, and the
        // new enrichment functions are not run.
        if (enrichedData.isEmpty() || enrichmentJob != null) {
            enqueueAndStart(param, dataEnricherCallback, dataEnricherKeys, enrichmentParams)
        } else {
            // This reply happens on the caller's thread, not on the dispatcher.
            applyCachedData(
                param, dataEnricherKeys, enrichedData
            )
            dataEnricherCallback.onDataEnriched(param)
        }
    }

    /**
     * Synchronized so that concurrent callers start at most one enrichment job.
     */
    @Synchronized
    fun enqueueAndStart(
        param: EnrichParams,
        dataEnricherCallback: DataEnricherCallback,
        dataEnricherKeys: List<EnricherKey>,
        enrichments: List<DataEnricherParams>
    ) {
        // The listener is queued before the job check, so a caller arriving while a job runs is
        // still served when it completes.
        listeners.add(EnrichmentCallbackData(param, dataEnricherCallback, dataEnricherKeys))

        // A second caller only registers its listener and waits for the job that is already
        // running.
        if (enrichmentJob != null) return

        // If the job finishes before the handler below is registered, the handler runs at once on
        // this thread; the lock is reentrant, so that does not deadlock.
        enrichmentJob = launchEnrichment(enrichments)
        // On completion every queued listener is served from the cache, even if the job failed or
        // was cancelled.
        enrichmentJob?.invokeOnCompletion {
            // The job reference is reset once its listeners are served, so a later call with
            // nothing cached launches a new job instead of waiting for this finished one.
            synchronized(this) {
                // Each listener gets only the keys it asked for; a key whose function returned
                // null or threw is left unset on its params.
                listeners.forEach { applyEnrichment(it) }
                listeners.clear()
                enrichmentJob = null
            }
        }
    }

    /**
     * The functions run on the given dispatcher, not on the caller's thread.
     */
    fun launchEnrichment(enrichments: List<DataEnricherParams>) =
        AppCoroutines.scope.launch(dispatcher) {
            // The functions run one at a time in their given order, and a function that throws
            // ends the job early.
            enrichments.forEach { (type, enricher) ->
                enricher()?.let {
                    // Catches only errors from the map write, not errors thrown by the enricher
                    // itself.
                    try {
                        // A null result never reaches here, so that key stays absent from the
                        // cache.
                        enrichedData[type] = it
                    } catch (e: Exception) {
                        Logger2.log(e)
                    }
                }
            }
        }

    /**
     * Writes each cached value of the given keys into the params.
     */
    private fun applyCachedData(param: EnrichParams, keys: List<EnricherKey>, cache: ConcurrentHashMap<EnricherKey, Any>) {
        keys.forEach { key ->
            when (val value = cache[key]) {
                // An absent key leaves the params' current value untouched.
                null -> Unit
                else -> when (key) {
                    // The casts require each key's function to return the matching type; any other
                    // type throws ClassCastException here.
                    EnricherKey.TAG -> param.tag = value as String
                    EnricherKey.HTML -> param.html = value as String
                    EnricherKey.CONTENT -> param.jsonData = value as JSONObject
                }
            }
        }
    }

    /**
     * Runs under the lock in the completion handler, so callbacks are invoked while it is held.
     */
    private fun applyEnrichment(enrichmentCallbackData: EnrichmentCallbackData) {
        applyCachedData(enrichmentCallbackData.param, enrichmentCallbackData.keys, enrichedData)
        enrichmentCallbackData.callback.onDataEnriched(enrichmentCallbackData.param)
    }
}
