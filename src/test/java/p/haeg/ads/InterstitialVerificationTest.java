/*
 * Runs a GMA interstitial through AppHarbr.addInterstitial with the test acting as the network.
 * loadAndShow builds the ad on a WebView and calls the wrapper's load callback. It then waits for
 * the wrapper's full-screen callback to appear on the ad, opens an AdActivity holding the page,
 * and fires the show callback. Each test first calls start with its own configuration, since the
 * watchdog tests need setFullScreenWatch, and tearDown stops that backend. Blocks are read from
 * blocked, the app's view from appCalls and requests from the backend, while the last two tests
 * drive the event bus and FullScreenAdMonitor directly.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A publisher's GMA interstitial through the facade, the host's part played here: the network
 * loads the ad's page into a WebView, shows it in an AdActivity and fires the callbacks, and the
 * page's script engine answers the SDK's scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialVerificationTest {

    private static final String BAD = "<html><body><img src=\"https://cdn.bad.example/i.png\"></body></html>";
    private static final String CLEAN = "<html><body><a href=\"https://shop.example/buy\">Buy</a></body></html>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendRun run;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> appCalls = new CopyOnWriteArrayList<>();
    /**
     * Holds the reasons passed to the block listener; null means no block has been reported.
     */
    private final AtomicReference<AdBlockReason[]> blocked = new AtomicReference<>();
    /**
     * One WebView per test instance, shared by loadAndShow, report and the waits.
     */
    private final WebView webView = new WebView(context);
    /**
     * Kept so that report() can go on answering the page with the same HTML while it waits.
     */
    private String pageHtml;
    private InterstitialAd ad;
    private AdActivity activity;

    /**
     * The publisher's callback. Its entries in appCalls show which events the wrapper let through,
     * and release must put it back on the ad.
     */
    private final FullScreenContentCallback appCallback = new FullScreenContentCallback() {
        @Override public void onAdShowedFullScreenContent() { appCalls.add("showed"); }
        @Override public void onAdDismissedFullScreenContent() { appCalls.add("dismissed"); }
        @Override public void onAdClicked() { appCalls.add("clicked"); }
    };

    /** The host starts the SDK, with the watchdog set as given. */
    private void start(AHSdkConfiguration configuration) throws Exception {
        // The queue is static, so it is emptied before each test's backend starts.
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        BackendRun.start(context, configuration);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The network's part: the ad loads (the publisher sets its callback then), then shows its AdActivity. */
    private AdMobInterstitialWrapper loadAndShow(String html) throws Exception {
        webView.loadUrl("https://ads.example/creative?id=2");
        pageHtml = html;
        // ResponseInfo names the AdMob adapter class and holds creative_id cr-88, which the report
        // and params must carry.
        ad = new InterstitialAd("/6499/inter", new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter",
                "{\"creative_id\":\"cr-88\",\"ad_unit\":\"/6499/inter\"}"), webView);
        // The publisher's load callback puts appCallback on the ad when the ad loads. The wrapper
        // receives that callback and the block listener.
        AdMobInterstitialWrapper wrapper = AppHarbr.addInterstitial(ad, new InterstitialAdLoadCallback() {
            @Override public void onAdLoaded(InterstitialAd loaded) { loaded.setFullScreenContentCallback(appCallback); }
        }, (adObject, unit, format, reasons) -> blocked.set(reasons));
        ((InterstitialAdLoadCallback) wrapper.getAdCallback()).onAdLoaded(ad);
        // Waits until the ad's callback is the wrapper's own listener in place of appCallback.
        // Show is fired only after that, so the wrapper sees it.
        assertTrue(BackendRun.await(() -> ad.getFullScreenContentCallback() == wrapper.fullScreenListener));
        activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        activity.setContentView(webView);
        // Fired through the callback the ad now holds, which is the wrapper's, and that callback
        // must forward showed to appCallback.
        ad.getFullScreenContentCallback().onAdShowedFullScreenContent();
        return wrapper;
    }

    /** The block report (the watchdog also sends its timeout report, without a payload, to the same endpoint). */
    private JSONObject report() throws Exception {
        // Waits until some report body contains payload while still answering the page, then
        // returns that report even if the timeout report arrived first.
        assertTrue(BackendRun.awaitWithPage(webView, pageHtml, () -> run.backend.received("/api/report").stream().anyMatch(r -> r.body.contains("payload"))));
        return new JSONObject(run.backend.received("/api/report").stream().filter(r -> r.body.contains("payload")).findFirst().get().body);
    }

    @Test
    public void interstitialNamingABlockedDomainIsClosedAndReported() throws Exception {
        start(new AHSdkConfiguration(BackendRun.APP_KEY));
        loadAndShow(BAD);
        List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Registered after show, this observer is expected to hear only that the ad was destroyed
        // when the block happens.
        AppHarbr.registerAdLifecycleObserver(AdLifecycleRegistryTest.observer(ad, "ad", heard));

        assertTrue(BackendRun.awaitWithPage(webView, pageHtml, () -> blocked.get() != null && activity.isFinishing()));
        assertEquals(AdBlockReason.BLOCKLISTED_DOMAIN, blocked.get()[0]);
        assertEquals(List.of("ad destroyed"), heard);
        JSONObject report = report();
        assertEquals("cr-88", report.getString("creativeId"));
        assertTrue(report.getString("payload").contains("BLOCKLISTED_DOMAIN"));

        // Dismissal after the block must still reach the app, so appCalls reads showed, then
        // dismissed.
        ad.getFullScreenContentCallback().onAdDismissedFullScreenContent();
        assertEquals(List.of("showed", "dismissed"), appCalls);
    }

    @Test
    public void cleanInterstitialReachesGeoEdgeAndReleaseGivesTheCallbackBack() throws Exception {
        start(new AHSdkConfiguration(BackendRun.APP_KEY));
        AdMobInterstitialWrapper wrapper = loadAndShow(CLEAN);

        // Both params and init must arrive. params carry the creative id from ResponseInfo and the
        // ad unit of the InterstitialAd.
        assertTrue(BackendRun.awaitWithPage(webView, pageHtml, () -> !run.backend.received("/sdk/v1/params").isEmpty()
                && !run.backend.received("/sdk/v1/init").isEmpty()));
        JSONObject params = new JSONObject(run.backend.received("/sdk/v1/params").get(0).body);
        assertEquals("cr-88", params.getString("creativeId"));
        assertEquals("/6499/inter", params.getString("adUnitId"));
        assertFalse(params.getBoolean("inject"));
        assertNull(blocked.get());
        assertFalse(activity.isFinishing());

        // release must put the publisher's callback back on the ad.
        wrapper.release();
        assertSame(appCallback, ad.getFullScreenContentCallback());
    }

    @Test
    public void clickReachesThePublishersCallback() throws Exception {
        start(new AHSdkConfiguration(BackendRun.APP_KEY));
        loadAndShow(CLEAN);
        ad.getFullScreenContentCallback().onAdClicked();
        assertEquals(List.of("showed", "clicked"), appCalls);
    }

    @Test
    public void watchdogClosesAnInterstitialLeftOnScreen() throws Exception {
        // setFullScreenWatch names INTERSTITIAL and ADMOB, so this AdMob interstitial is watched.
        // Left on screen, it must be closed with APP_EXPERIENCE_FORCE_CLOSE_AD as its only reason.
        start(new AHSdkConfiguration(BackendRun.APP_KEY).setFullScreenWatch(1, new AdFormat[]{AdFormat.INTERSTITIAL}, AdSdk.ADMOB));
        loadAndShow(CLEAN);

        assertTrue(BackendRun.awaitWithPage(webView, pageHtml, () -> activity.isFinishing() && blocked.get() != null));
        assertEquals(List.of(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD), List.of(blocked.get()));
        assertTrue(report().getString("payload").contains("APP_EXPERIENCE_FORCE_CLOSE_AD"));
    }

    @Test
    public void watchdogLeavesAnInterstitialClosedInTime() throws Exception {
        // No network follows the format array here. The ad is dismissed at once, so the watch must
        // not close it.
        start(new AHSdkConfiguration(BackendRun.APP_KEY).setFullScreenWatch(1, new AdFormat[]{AdFormat.INTERSTITIAL}));
        loadAndShow(CLEAN);
        ad.getFullScreenContentCallback().onAdDismissedFullScreenContent();

        // The sleep, plus an await whose condition is always false, gives the watch time to act
        // and keeps the page's scripts answered. The await's result is ignored.
        Thread.sleep(1500);
        BackendRun.awaitWithPage(webView, pageHtml, () -> false);
        assertFalse(activity.isFinishing());
        assertNull(blocked.get());
    }

    @Test
    public void durationOverrunBeforeTheAdIsAttachedIsStillReportedAsABlock() throws Exception {
        start(new AHSdkConfiguration(BackendRun.APP_KEY));
        EventsBridge bridge = new EventsBridge();
        // The params are built by hand around a plain Object as the ad, with no view or activity
        // involved.
        AdAdapterParams params = new AdAdapterParams(bridge, new AdInfo(AdSdk.ADMOB, new Object(), "/6499/inter"), null,
                bridge.getEventBus(), (adObject, unit, format, reasons) -> blocked.set(reasons), null, null, null);
        // Only constructing the adapter matters, since the instance is not kept. bindAdView does
        // nothing, so no ad is attached when the event arrives.
        new BaseBannerAdapter(params, new AdEventSubscriptions(params.getEventBus(), params.getScope(), AdSdk.ADMOB, AdFormat.INTERSTITIAL, null, null)) {
            @Override public void bindAdView(Object adView, AdInfo adInfo) { }
        };
        // The duration-overrun event goes straight onto the bus, and the block listener must still
        // receive APP_EXPERIENCE_FORCE_CLOSE_AD.
        params.getEventBus().publish(AdEvent.onFullScreenAdExceededLimitDuration, 1L);
        assertTrue(BackendRun.await(() -> blocked.get() != null));
        assertEquals(List.of(AdBlockReason.APP_EXPERIENCE_FORCE_CLOSE_AD), List.of(blocked.get()));
    }

    @Test
    public void watchdogWatchesOnlyTheNamedFormatsAndNetworks() throws Exception {
        // Only UNITY and INTERSTITIAL are named, so start returns a value only for that network,
        // that format and an activity class that exists. ADMOB, REWARDED and the missing class
        // name each give null.
        start(new AHSdkConfiguration(BackendRun.APP_KEY).setFullScreenWatch(1, new AdFormat[]{AdFormat.INTERSTITIAL}, AdSdk.UNITY));
        String adActivity = AdActivity.class.getName();
        EventBus bus = new EventsBridge().getEventBus();
        assertNull(new FullScreenAdMonitor(bus, AdSdk.ADMOB, AdFormat.INTERSTITIAL, adActivity).start());
        assertNotNull(new FullScreenAdMonitor(bus, AdSdk.UNITY, AdFormat.INTERSTITIAL, adActivity).start());
        assertNull(new FullScreenAdMonitor(bus, AdSdk.UNITY, AdFormat.REWARDED, adActivity).start());
        assertNull(new FullScreenAdMonitor(bus, AdSdk.UNITY, AdFormat.INTERSTITIAL, "com.example.Missing").start());
    }
}
