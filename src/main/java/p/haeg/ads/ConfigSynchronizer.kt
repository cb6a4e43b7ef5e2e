/*
 * Runs one repeating coroutine that polls config services and reports each round to a callback. On
 * each pass it starts fetchConfig for every enabled service in parallel and waits for all of them.
 * It then posts a status on the callback dispatcher and sleeps for the shortest positive poll
 * interval. The job lives in a shared field so cancelSynchronizer can stop it. A failure is logged
 * and reported as FAILURE_AND_STOP.
 */
package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal object ConfigSynchronizer {

    lateinit var configCoroutinesSynchronizerJob: Job

    fun start(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        ahCallback: AhCallback,
        vararg ahServices: PolledConfigService,
    ) {
        // Without this, a second start would leave two loops polling at once.
        cancelSynchronizer()
        configCoroutinesSynchronizerJob =
            PublicApiImpl.instance.appCoroutineScope.launch(
                context = serviceCoroutineDispatcher + createExceptionHandler(callbackCoroutineDispatcher, ahCallback)
            ) {
                // Poll all enabled services, report the result, then wait for the shortest poll interval
                var initialPollingStatus = PollStatus.SUCCESS
                while (isActive) {
                    launchConfigServices(this, ahServices).awaitAll()
                    // The first round reports SUCCESS and later rounds report SUCCESS_PERIODIC.
                    launchCallback(callbackCoroutineDispatcher, ahCallback, initialPollingStatus)
                    delay(selectMinPollDuration(ahServices))
                    initialPollingStatus = PollStatus.SUCCESS_PERIODIC
                }
            }
    }

    fun cancelSynchronizer() {
        // Reading an unset lateinit field throws, so this guard covers a cancel made before start
        // has ever run.
        if (::configCoroutinesSynchronizerJob.isInitialized) {
            configCoroutinesSynchronizerJob.cancel()
        }
    }

    private fun createExceptionHandler(dispatcher: CoroutineDispatcher, callback: AhCallback) =
        CoroutineExceptionHandler { _, exception ->
            Logger2.log(exception)
            launchCallback(dispatcher, callback, PollStatus.FAILURE_AND_STOP)
        }

    private fun launchCallback(callbackCoroutineDispatcher: CoroutineDispatcher, callback: AhCallback, status: PollStatus) {
        // The callback is launched on the app scope rather than the polling job, so cancelling the
        // synchronizer does not cancel a callback that was already posted.
        PublicApiImpl.instance.appCoroutineScope.launch(callbackCoroutineDispatcher) {
            callback.onPollResult(status)
        }
    }

    private suspend fun launchConfigServices(
        coroutineScope: CoroutineScope,
        configServiceList: Array<out PolledConfigService>
    ): List<Deferred<Unit>> {
        return configServiceList.mapNotNull { configService ->
            if (configService.isEnabled()) {
                // onPolled runs as soon as the fetch is started, not after it completes.
                coroutineScope.async {
                    configService.fetchConfig()
                }.also { configService.onPolled() }
            } else {
                null
            }
        }
    }

    private fun selectMinPollDuration(configServiceList: Array<out PolledConfigService>): Long {
        // Durations of zero or below are ignored. For example, 0, 60000 and 30000 give 30000, and
        // an empty result falls back to 0.
        val minPollDuration = configServiceList
            .filter { it.pollDuration() > 0L }
            .map { it.pollDuration() }
            .minOrNull() ?: 0L
        return minPollDuration
    }

}
