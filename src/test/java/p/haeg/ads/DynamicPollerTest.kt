/*
 * Runs DynamicPoller on a StandardTestDispatcher virtual clock, so delays cost no real time and
 * call times can be asserted exactly. Each test goes through poll(), which starts polling with a
 * fetcher that records the virtual time of every call and returns content from a chosen call
 * onward, plus a callback that records what it hears. advanceUntilIdle then runs every scheduled
 * step. Durations are stored in Prefs under "dynamic_poller_durations_" plus the key, so Prefs is
 * initialized before each test.
 */
package p.haeg.ads

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceUntilIdle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class DynamicPollerTest {

    /**
     * The scope, and both dispatcher slots of the config, share this one dispatcher, so the
     * scheduler's currentTime is the virtual time each poll ran.
     */
    private val dispatcher = StandardTestDispatcher()
    private val scope = TestScope(dispatcher)
    private val calls = mutableListOf<Long>()
    private val heard = mutableListOf<String?>()

    @Before
    fun setUp() {
        Prefs.init(RuntimeEnvironment.getApplication())
    }

    /** Polls content that appears on the given call, on virtual time. */
    private fun poll(initialDelay: Long, timeout: Long, key: String?, appearsOnCall: Int) {
        val config = PollerConfig(initialDelay, timeout, 2, scope, dispatcher, dispatcher, key)
        DynamicPoller.startPolling(config, {
            calls.add(scope.testScheduler.currentTime)
            // An appearsOnCall of Int.MAX_VALUE means the content never appears, and only the
            // timeout can end the run.
            if (calls.size >= appearsOnCall) "content" else null
        }, { heard.add(it); Unit })
        scope.advanceUntilIdle()
    }

    @Test
    fun pollsUntilTheContentAppearsDoublingTheDelayEverySecondTry() {
        poll(100, 10_000, null, 5)

        // The gaps between calls are 100, 100, 200, 200 and 400, so the delay doubles after every
        // second try. Added up, they give the call times 100, 200, 400, 600 and 1000.
        assertEquals(listOf(100L, 200L, 400L, 600L, 1000L), calls)
        assertEquals(listOf<String?>("content"), heard)
    }

    @Test
    fun callsBackWithNullAtTheTimeout() {
        poll(100, 1_000, "timeout", Int.MAX_VALUE)

        assertEquals(listOf<String?>(null), heard)
        // The callback fires exactly at the 1000 ms timeout of virtual time, not after a later
        // poll step.
        assertEquals(1_000L, scope.testScheduler.currentTime)
        // A timeout is not a duration worth keeping.
        assertNull(Prefs.getInstance().getString("dynamic_poller_durations_timeout", null))
    }

    @Test
    fun startsFromTheStoredDurationsAndKeepsTheLatestOnes() {
        AdapterRegistryTest.storeSdkConfig("{\"pss\":2}")
        Prefs.getInstance().putString("dynamic_poller_durations_k", "{\"polling_durations\":[100,300]}")

        poll(500, 10_000, "k", 1)

        // The start delay is the mean of the stored durations (200), not the configured 500.
        assertEquals(listOf(200L), calls)
        // Content on the first call at 200 adds one new duration. The stored list still holds two
        // entries, with 100 gone and 300 now first.
        val kept = JSONObject(Prefs.getInstance().getString("dynamic_poller_durations_k", null)!!).getJSONArray("polling_durations")
        assertEquals(2, kept.length())
        assertEquals(300L, kept.getLong(0))
    }

    @Test
    fun neverWaitsPastTheTimeoutForTheFirstTry() {
        Prefs.getInstance().putString("dynamic_poller_durations_cap", "{\"polling_durations\":[0,10000]}")

        poll(100, 1_000, "cap", 1)

        // The stored mean (5000) is longer than the 1000 timeout, so the first call comes at 900,
        // before the timeout.
        assertEquals(listOf(900L), calls)
    }
}
