/*
 * Checks config-polling rules apart from any ad flow: how stored update times decide expiry for
 * three config services, how ConfigSynchronizer spaces its rounds, and what initialize reports for
 * empty, malformed or empty-object bodies. tearDown cancels the synchronizer, stops any backend
 * and clears the backend system property, so no test's polling or endpoint leaks into the next.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AHSdkConfiguration
import com.appharbr.sdk.engine.AppHarbr
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ConfigRulesTest {

    @get:Rule
    val folder = TemporaryFolder()
    /**
     * Null unless a test starts a backend, hence the safe calls in tearDown.
     */
    private var run: BackendRun? = null

    @After
    fun tearDown() {
        ConfigSynchronizer.cancelSynchronizer()
        run?.backend?.stop()
        System.clearProperty(HttpRequest.BACKEND_PROPERTY)
    }

    /**
     * Collects every status the init callback reports and returns once at least one has arrived;
     * tests read only the first.
     */
    private fun initialize(): List<PollStatus> {
        val results = CopyOnWriteArrayList<PollStatus>()
        AppHarbr.initialize(RuntimeEnvironment.getApplication(), AHSdkConfiguration(BackendRun.APP_KEY)) { results.add(it) }
        assertTrue(BackendRun.await { results.isNotEmpty() })
        return results
    }

    @Test
    fun storedConfigCountsAsFreshWithinItsDelayKey() {
        Prefs.init(RuntimeEnvironment.getApplication())
        val prefs = Prefs.getInstance()
        // The stored config's delays are in milliseconds: b_delay_time is one hour and delay_time
        // three days.
        prefs.saveRawData("sdk_c.json", "{\"b_delay_time\":3600000,\"delay_time\":259200000}", "ge_sdk_c_exist", "x")
        ServiceRegistry.getConfigService().loadFromFile()
        val now = System.currentTimeMillis()
        // Update times are set relative to now: blocklist 30 minutes back, SDK config 2 days,
        // wrapper script 4 days.
        prefs.putLong("bl_last_update", now - 30 * 60 * 1000L)
        prefs.putLong("sdk_c_last_update", now - 2 * 24 * 60 * 60 * 1000L)
        prefs.putLong("sdk_w_last_update", now - 4 * 24 * 60 * 60 * 1000L)
        assertTrue(BlocklistConfigService().isExpired())
        assertTrue(SdkConfigStore().isExpired())
        assertFalse(WrapperScriptLoader().isExpired())

        // Only the blocklist time moves, to two hours back, and its expected result flips to not
        // expired.
        prefs.putLong("bl_last_update", now - 2 * 60 * 60 * 1000L)
        assertFalse(BlocklistConfigService().isExpired())
    }

    @Test
    fun nextRoundWaitsForTheShortestPositivePollInterval() {
        // A stub service that fetches nothing and reports a fixed poll interval.
        class Service(private val interval: Long) : PolledConfigService {
            override suspend fun fetchConfig() = Unit
            override fun pollDuration() = interval
        }
        val times = CopyOnWriteArrayList<Long>()
        // The callback records the time of each round; intervals of 60000, 0 and 400 ms are
        // offered, and the test expects the 400 ms one to set the pace.
        ConfigSynchronizer.start(Dispatchers.IO, Dispatchers.IO, { times.add(System.currentTimeMillis()) },
            Service(60_000L), Service(0L), Service(400L))

        assertTrue(BackendRun.await { times.size >= 2 })
        val gap = times[1] - times[0]
        // The gap between the first two rounds must fall within 300 to 5000 ms, leaving slack
        // around the expected 400 ms.
        assertTrue("gap $gap", gap in 300L..5_000L)
    }

    @Test
    fun badOrEmptyBodiesAreNotStored() {
        run = BackendRun(folder.root)
        // An empty config body and a malformed blocklist; initialize still reports SUCCESS, but
        // nothing is stored.
        BackendRun.write(folder.root, "${BackendRun.APP_KEY}/config.json", "")
        BackendRun.write(folder.root, "sdk/v1/${BackendRun.APP_KEY}/blocklist.json", "{not json")

        assertEquals(PollStatus.SUCCESS, initialize()[0])
        // Raw data for a key never stored is expected to read back as an empty string.
        assertEquals("", Prefs.getInstance().getRawData("sdk_c.json"))
        assertEquals("", Prefs.getInstance().getRawData("bl_ge.txt"))
        assertFalse(Prefs.getInstance().getBoolean("ge_bl_exist", false))

        // Polling from the first initialize is stopped before initializing again; then a config of
        // "{}" is expected to yield FAILURE_AND_STOP.
        ConfigSynchronizer.cancelSynchronizer()
        BackendRun.write(folder.root, "${BackendRun.APP_KEY}/config.json", "{}")
        assertEquals(PollStatus.FAILURE_AND_STOP, initialize()[0])
    }
}
