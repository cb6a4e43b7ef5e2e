/*
 * Tests the SDK start through AppHarbr.initialize, recording each PollStatus its callback reports.
 * Three cases are covered: a live local backend whose configs are fetched, applied, stored in
 * Prefs and polled again; an unreachable backend with nothing stored, which fails and stops; and
 * an unreachable backend with configs stored beforehand, which starts from them. tearDown cancels
 * the config synchronizer, stops any backend and clears the backend property, so no polling or
 * address carries into the next test.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * A concurrent list, as statuses arrive asynchronously while await reads the list.
     */
    private final List<PollStatus> results = new CopyOnWriteArrayList<>();
    /**
     * This stays null in tests that never start a backend, hence the null check in tearDown.
     */
    private BackendRun run;

    @After
    public void tearDown() {
        ConfigSynchronizer.INSTANCE.cancelSynchronizer();
        if (run != null) {
            run.backend.stop();
        }
        System.clearProperty(HttpRequest.BACKEND_PROPERTY);
    }

    private void initialize() {
        Context context = RuntimeEnvironment.getApplication();
        // Each status the SDK reports is appended in arrival order, so index 0 is the first.
        AppHarbr.initialize(context, new AHSdkConfiguration(BackendRun.APP_KEY), results::add);
    }

    @Test
    public void startFetchesStoresAndPollsTheConfigs() throws Exception {
        // The backend works in the rule's temporary folder, which is removed after each test.
        run = new BackendRun(folder.getRoot());
        initialize();

        // Two statuses are awaited: the first fetch, then one periodic poll.
        assertTrue(BackendRun.await(() -> results.size() >= 2));
        assertEquals(PollStatus.SUCCESS, results.get(0));
        assertEquals(PollStatus.SUCCESS_PERIODIC, results.get(1));
        BlocklistConfigService blocklist = ServiceRegistry.INSTANCE.getBlocklistService();
        // The fetched blocklist and click blocklist, the script and b_delay_time are each applied
        // to their services. The blocklist text is also kept in Prefs under bl_ge.txt.
        assertTrue(blocklist.getDomains().has("bad.example"));
        assertTrue(blocklist.getClickDomains().has("click.example"));
        assertEquals(BackendRun.SCRIPT, ServiceRegistry.INSTANCE.getEventService().getJson());
        assertEquals(300L, ServiceRegistry.INSTANCE.getConfigHolder().getLong("b_delay_time"));
        assertTrue(Prefs.getInstance().getRawData("bl_ge.txt").contains("bad.example"));
    }

    @Test
    public void backendDownWithNothingStoredFailsAndStops() throws Exception {
        // The SDK is pointed at a local address where the test expects every download to fail.
        System.setProperty(HttpRequest.BACKEND_PROPERTY, "127.0.0.1:1");
        initialize();

        assertTrue(BackendRun.await(() -> !results.isEmpty()));
        // With nothing stored, the very first status is FAILURE_AND_STOP.
        assertEquals(PollStatus.FAILURE_AND_STOP, results.get(0));
    }

    @Test
    public void storedConfigsServeWhenTheDownloadFails() throws Exception {
        System.setProperty(HttpRequest.BACKEND_PROPERTY, "127.0.0.1:1");
        Context context = RuntimeEnvironment.getApplication();
        Prefs.init(context);
        // Each call stores a config text under a file name together with two further key names.
        // These lay down the state an earlier start would have left, with client_active set to
        // true.
        Prefs.getInstance().saveRawData("sdk_c.json", "{\"b_delay_time\":400}", "ge_sdk_c_exist", "sdk_c_last_update");
        Prefs.getInstance().saveRawData("bl_ge.txt", "{\"domains\":{\"stored.example\":1}}", "ge_bl_exist", "bl_last_update");
        Prefs.getInstance().saveRawData("wrapper.js", "stored script", "ge_sdk_w_exist", "sdk_w_last_update");
        Prefs.getInstance().putBoolean("client_active", true);
        initialize();

        assertTrue(BackendRun.await(() -> !results.isEmpty()));
        // Although the download fails, the stored configs make the start report SUCCESS.
        assertEquals(PollStatus.SUCCESS, results.get(0));
        // Both the blocklist and the script come from the stored texts, not from a backend.
        assertTrue(ServiceRegistry.INSTANCE.getBlocklistService().getDomains().has("stored.example"));
        assertEquals("stored script", ServiceRegistry.INSTANCE.getEventService().getJson());
    }
}
