/*
 * Tests the SDK's request pipeline against a local backend run under Robolectric: initialization,
 * remote and config requests, reports, and adapter version checks. Requests that cannot go out
 * wait in AdRequestManager.pendingRequests, for example while the SDK counts as uninitialized,
 * after a server error or when the host cannot be reached. The tests send them by calling
 * retryTask.call(), and a 400 answer drops them from the queue. setUp clears that queue and saves
 * the backend host property so a test that points it elsewhere can restore it.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.Backend;

@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Statuses passed to initialize's completion callback; initialize waits until the first
     * arrives.
     */
    private final List<PollStatus> results = new CopyOnWriteArrayList<>();
    private BackendRun run;
    /**
     * Saved so the unreachable-host case can restore the real backend before retrying.
     */
    private String backendHost;

    @Before
    public void setUp() throws Exception {
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        backendHost = System.getProperty(HttpRequest.BACKEND_PROPERTY);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Grants INTERNET to the Robolectric application, then initializes with APP_KEY and the given
     * debug flag and waits for completion.
     */
    private void initialize(boolean debug) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        AppHarbr.initialize(RuntimeEnvironment.getApplication(), new AHSdkConfiguration(BackendRun.APP_KEY).setDebug(debug), results::add);
        assertTrue(BackendRun.await(() -> !results.isEmpty()));
    }

    /**
     * The wait's outcome is ignored, so the returned list may hold fewer than count entries;
     * callers then fail when they index it.
     */
    private List<Backend.Request> awaitReceived(String path, int count) throws Exception {
        BackendRun.await(() -> run.backend.received(path).size() >= count);
        return run.backend.received(path);
    }

    @Test
    public void initializePostsTheInitCall() throws Exception {
        initialize(false);

        // The init body must carry the app key and the version from BuildConfig.
        JSONObject body = new JSONObject(awaitReceived("/api/init", 1).get(0).body);
        assertEquals(BackendRun.APP_KEY, body.getString("apiKey"));
        assertEquals(BuildConfig.VERSION_NAME, body.getString("sdkVersion"));
    }

    @Test
    public void remoteConfigSucceedsForAHeldIdAndStopsForAnUnknownOne() throws Exception {
        initialize(false);
        AtomicReference<ConfigResult> held = new AtomicReference<>();
        AtomicReference<String> heldBody = new AtomicReference<>();
        AtomicReference<ConfigResult> unknown = new AtomicReference<>();

        // APP_KEY is expected to succeed with a message whose JSON has a "json" key; the unknown
        // id is expected to end in FAILURE_AND_STOP.
        AdRequestManager.getInstance().startAd(new RemoteConfigRequest(BackendRun.APP_KEY, new EnrichParams(false), null,
                (result, message, data) -> { heldBody.set(message); held.set(result); }));
        AdRequestManager.getInstance().startAd(new RemoteConfigRequest("no-such-id", new EnrichParams(false), null,
                (result, message, data) -> unknown.set(result)));

        assertTrue(BackendRun.await(() -> held.get() != null && unknown.get() != null));
        assertEquals(ConfigResult.SUCCESS, held.get());
        assertTrue(new JSONObject(heldBody.get()).has("json"));
        assertEquals(ConfigResult.FAILURE_AND_STOP, unknown.get());
    }

    @Test
    public void requestWaitsForTheSdkUnlessItMayRunWithout() throws Exception {
        initialize(false);
        // Restored in finally, so a failing assertion cannot leave later tests with an
        // uninitialized SDK.
        BackendRun.setInitialized(false);
        try {
            AdRequestManager.getInstance().startAd(new GeoedgeConfigRequest(new EnrichParams("", null), AdResponse.class, null));
            // The pause gives any send time to happen; afterwards nothing reached /sdk/v1/config
            // and the request sits queued once.
            Thread.sleep(300);
            assertTrue(run.backend.received("/sdk/v1/config").isEmpty());
            assertEquals(1, AdRequestManager.pendingRequests.size());
        } finally {
            BackendRun.setInitialized(true);
        }
        // With the SDK marked initialized again, one retry round sends the queued request.
        AdRequestManager.getInstance().retryTask.call();
        assertEquals(1, awaitReceived("/sdk/v1/config", 1).size());
    }

    @Test
    public void failedSendsAreRetriedAndClientErrorsDropped() throws Exception {
        initialize(false);
        String path = "/sdk/v1/config";

        // A 500 answer makes the error report fail and stay queued.
        run.backend.setStatus(path, 500);
        AdRateReporter.reportWithDefault(ErrorType.SDK_EXCEPTION, "creative-1", null);
        awaitReceived(path, 1);
        assertTrue(BackendRun.await(() -> AdRequestManager.pendingRequests.size() == 1));
        // A retry round that fails again leaves the request queued once.
        BaseConfigRequest<?> queued = AdRequestManager.pendingRequests.values().iterator().next();
        AdRequestManager.getInstance().retryTask.call();
        assertTrue(BackendRun.await(() -> queued.attemptCount == 2));
        Thread.sleep(300);
        // The failed retry leaves exactly one entry, not a duplicate.
        assertEquals(1, AdRequestManager.pendingRequests.size());
        // A 400 answer on the third send drops the request from the queue.
        run.backend.setStatus(path, 400);
        AdRequestManager.getInstance().retryTask.call();
        awaitReceived(path, 3);
        assertTrue(BackendRun.await(() -> AdRequestManager.pendingRequests.isEmpty()));

        // Port 1 on loopback is unreachable, so the send fails before any backend sees it and the
        // request is queued.
        System.setProperty(HttpRequest.BACKEND_PROPERTY, "127.0.0.1:1");
        AdRateReporter.reportWithDefault(ErrorType.SDK_EXCEPTION, "creative-2", null);
        assertTrue(BackendRun.await(() -> AdRequestManager.pendingRequests.size() == 1));
        System.setProperty(HttpRequest.BACKEND_PROPERTY, backendHost);
        // Retried only after the real host is restored.
        AdRequestManager.getInstance().retryTask.call();
        // Found by its tag: the SDK's own minute retry may send a queued request once more.
        assertTrue(BackendRun.await(() -> run.backend.received(path).stream().anyMatch(r -> r.body.contains("\"creative-2\""))));
    }

    /**
     * Report, event and debug requests must reach their own paths carrying the tag, and exactly
     * one error report must reach the config path.
     */
    @Test
    public void reportsReachTheGatewayWithTheirBodies() throws Exception {
        initialize(false);
        EnrichParams params = new EnrichParams("", null);
        params.setTag("creative-2");

        // The timestamp passed here must come back as "ts" in the report body.
        AdRequestManager.getInstance().startAd(new ReportRequest(42L, params));
        AdRequestManager.getInstance().startAd(new EventRequest(params, GatewayResponse.class, null));
        AdRequestManager.getInstance().startAd(new DebugRequest(params, GatewayResponse.class, null));
        AdRateReporter.reportWithDefault(ErrorType.SDK_EXCEPTION, "creative-3", "trace");
        AdRateReporter.reportWithDefault(ErrorType.WEBVIEW_MISSING, "creative-4", "none");

        JSONObject report = new JSONObject(awaitReceived("/api/report", 1).get(0).body);
        assertEquals(42L, report.getLong("ts"));
        assertEquals("creative-2", report.getString("tag"));
        assertEquals("creative-2", new JSONObject(awaitReceived("/api/event", 1).get(0).body).getString("tag"));
        assertEquals("creative-2", new JSONObject(awaitReceived("/api/debug", 1).get(0).body).getString("tag"));
        List<Backend.Request> errors = awaitReceived("/sdk/v1/config", 1);
        // After the pause the count is still one: only the SDK_EXCEPTION report for creative-3
        // arrives, with its type in lower case and its payload.
        Thread.sleep(300);
        assertEquals(1, run.backend.received("/sdk/v1/config").size());
        JSONObject error = new JSONObject(errors.get(0).body);
        assertEquals("creative-3", error.getString("tag"));
        assertEquals("sdk_exception", error.getString("errorType"));
        assertEquals("trace", error.getString("payload"));
    }

    @Test
    public void mismatchedAdapterVersionIsToldAndTheDebugTablePrints() throws Exception {
        // The listener is set before a debug initialize; the APPLOVIN entry reports installed
        // 12.4.0 against a maximum of 11.9.0, ADMOB has none, and the debug table is logged with
        // no VERSION_MISMATCH line.
        AtomicReference<Map<AdSdk, AdapterMismatchInfo>> heard = new AtomicReference<>();
        AppHarbr.setAdapterMismatchListener(heard::set);
        initialize(true);

        AdapterMismatchInfo info = heard.get().get(AdSdk.APPLOVIN);
        assertEquals("12.4.0", info.getInstalledVersion());
        assertEquals("11.9.0", info.getMaxVersion());
        assertNull(heard.get().get(AdSdk.ADMOB));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("AD NETWORKS DEBUGGER")));
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("VERSION_MISMATCH")));
    }

    @Test
    public void aSupportListStartingWithNoObjectIsSkipped() throws Exception {
        AtomicReference<Map<AdSdk, AdapterMismatchInfo>> heard = new AtomicReference<>();
        // The list for the applovin key starts with a string rather than an object; the listener
        // set afterwards hears an empty map at once, with no wait.
        SdkVersionRegistry.INSTANCE.refresh(new JSONObject("{\"applovin\":[\"11.9.0\"]}"), false);
        SdkVersionRegistry.INSTANCE.setMismatchListener(heard::set);

        assertTrue(heard.get().isEmpty());
    }
}
