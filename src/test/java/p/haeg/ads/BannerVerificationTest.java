/*
 * Runs a GMA banner end to end through AppHarbr.addBannerView, against the local backend that
 * BackendRun starts, whose blocklist names bad.example and click.example. loadBanner plays the
 * network: it builds the AdView with its response info, installs the app's listener, loads a page
 * into a WebView and fires onAdLoaded. awaitWithPage then pumps the looper while answerScripts
 * replies to the SDK's scripts using pageHtml. Outcomes are read from the block callback, the
 * WebView's shadow, the adapter's listener swap and the bodies the backend received. One test also
 * holds the params request until the init request has completed.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdLifecycleObserver;
import com.appharbr.sdk.engine.AppHarbr;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A publisher's GMA banner through the facade, the host's part played here: the network loads a
 * page into the AdView's WebView and fires the listener, and the page's script engine answers the
 * SDK's scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerVerificationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendRun run;
    private Context context;
    private final List<String> appCalls = new CopyOnWriteArrayList<>();
    private final AtomicReference<AdBlockReason[]> blocked = new AtomicReference<>();
    /**
     * An identity set, so each callback object is answered exactly once.
     */
    private final Set<ValueCallback<String>> answered = Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    @Before
    public void setUp() throws Exception {
        // Clears requests left from earlier tests, under the manager's lock, before this run's
        // backend starts.
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        context = RuntimeEnvironment.getApplication();
        BackendRun.start(context, new AHSdkConfiguration(BackendRun.APP_KEY));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The network's part: an AdView whose WebView shows the page, loaded and announced. */
    private AdMobBannerAdapter loadBanner(String html, WebView webView) {
        AdView adView = new AdView(context);
        adView.setAdUnitId("/6499/banner");
        // creative_id is the key BackendRun's config names for the tag, which is why reports
        // expect cr-77.
        adView.setResponseInfo(new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter",
                "{\"creative_id\":\"cr-77\",\"ad_unit\":\"/6499/banner\"}"));
        // Kept in a field so a test can check it comes back after release.
        appListener = new AdListener() {
            @Override public void onAdLoaded() { appCalls.add("loaded"); }
            @Override public void onAdFailedToLoad(LoadAdError error) { appCalls.add("failed"); }
            @Override public void onAdOpened() { appCalls.add("opened"); }
            @Override public void onAdClosed() { appCalls.add("closed"); }
            @Override public void onAdImpression() { appCalls.add("impression"); }
            @Override public void onAdClicked() { appCalls.add("clicked"); }
        };
        adView.setAdListener(appListener);
        this.adView = adView;
        // The SDK wraps the listener before the WebView is added and the load is announced.
        AdMobBannerAdapter adapter = AppHarbr.addBannerView(adView, (ad, unit, format, reasons) -> blocked.set(reasons));
        adView.addView(webView);
        webView.loadUrl("https://ads.example/creative?id=1");
        // Set before onAdLoaded, because answerScripts reads it once the SDK starts running
        // scripts.
        pageHtml = html;
        // getAdListener now returns the SDK's wrapper, which passes the event on; this is the
        // "loaded" that opens appCalls.
        adView.getAdListener().onAdLoaded();
        return adapter;
    }

    private String pageHtml;
    private AdView adView;
    private AdListener appListener;

    /** The page's script engine: answers the last script the SDK ran in the WebView. */
    private void answerScripts(WebView webView) {
        ValueCallback<String> callback = shadowOf(webView).getLastEvaluatedJavascriptCallback();
        // Either no script has run yet, or the last one was already answered.
        if (callback == null || !answered.add(callback)) {
            return;
        }
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        if (script.contains("getHtml")) {
            callback.onReceiveValue("{\"html\":" + JSONObject.quote(pageHtml) + "}");
        } else if (script.contains("getTag")) {
            // The tag points at tag.example, which the clean-banner test expects to find in the
            // tag field.
            callback.onReceiveValue("{\"tag\":\"<script src='https://tag.example/t.js'></script>\",\"ltag\":\"null\"}");
        } else {
            callback.onReceiveValue("null");
        }
    }

    private boolean awaitWithPage(WebView webView, java.util.function.BooleanSupplier condition) throws Exception {
        // Each looper round first answers the latest script, so the SDK's chain of scripts moves
        // forward one step per round.
        return BackendRun.await(() -> {
            answerScripts(webView);
            return condition.getAsBoolean();
        });
    }

    @Test
    public void bannerNamingABlockedDomainIsBlankedAndReported() throws Exception {
        WebView webView = new WebView(context);
        AdMobBannerAdapter adapter = loadBanner("<html><body><img src=\"https://cdn.bad.example/i.png\"></body></html>", webView);

        assertTrue(awaitWithPage(webView, () -> blocked.get() != null));
        assertEquals(AdBlockReason.BLOCKLISTED_DOMAIN, blocked.get()[0]);
        // Blanking loads data over the creative with about:blank as its base URL.
        assertEquals("about:blank", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        // If no report arrives, the body falls back to {}, and the getString below then fails.
        JSONObject report = new JSONObject(awaitWithPage(webView, () -> !run.backend.received("/api/report").isEmpty())
                ? run.backend.received("/api/report").get(0).body : "{}");
        assertEquals("cr-77", report.getString("creativeId"));
        assertTrue(report.getString("payload").contains("BLOCKLISTED_DOMAIN"));
        JSONObject params = new JSONObject(run.backend.received("/sdk/v1/params").get(0).body);
        // Blocked ads still send params, with inject true and the listed domain bad.example, even
        // though the image's host is cdn.bad.example.
        assertTrue(params.getBoolean("inject"));
        assertEquals("bad.example", params.getJSONObject("param").getString("domain"));

        // Events fired on the SDK's listener after the block still reach the app's listener, in
        // the same order.
        AdListener ours = adapter.bannerAdListener;
        ours.onAdImpression();
        ours.onAdClicked();
        ours.onAdOpened();
        ours.onAdFailedToLoad(new LoadAdError(3, "no fill"));
        ours.onAdClosed();
        // Six counts the earlier "loaded" plus the five events fired here.
        assertTrue(BackendRun.await(() -> appCalls.size() == 6));
        assertEquals(List.of("loaded", "impression", "clicked", "opened", "failed", "closed"), appCalls);
    }

    @Test
    public void cleanBannerIsReportedToGeoEdgeAndRunsOn() throws Exception {
        WebView webView = new WebView(context);
        AdMobBannerAdapter adapter = loadBanner("<html><body><a href=\"https://shop.example/buy\">Buy</a></body></html>", webView);

        // Both init and params must arrive, and each must carry the page's URL, tag, HTML, ad unit
        // and creative ID.
        assertTrue(awaitWithPage(webView, () -> !run.backend.received("/sdk/v1/params").isEmpty()
                && !run.backend.received("/sdk/v1/init").isEmpty()));
        JSONObject init = new JSONObject(run.backend.received("/sdk/v1/init").get(0).body);
        JSONObject params = new JSONObject(run.backend.received("/sdk/v1/params").get(0).body);
        for (JSONObject body : List.of(init, params)) {
            assertEquals("https://ads.example/creative?id=1", body.getString("url"));
            assertTrue(body.getString("tag").contains("tag.example"));
            assertTrue(body.getString("html").contains("shop.example"));
            assertEquals("/6499/banner", body.getString("adUnitId"));
            assertEquals("cr-77", body.getString("creativeId"));
        }
        assertFalse(params.getBoolean("inject"));
        assertNull(blocked.get());
        // No data was loaded into the WebView, so a clean page is not blanked.
        assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());

        BaseBannerAdapter handler = (BaseBannerAdapter) adapter.adAdapter;
        // shop.example, the page's link host, counts as allowed; an unseen domain does not.
        assertTrue(handler.isAllowed(Set.of("shop.example")));
        assertFalse(handler.isAllowed(Set.of("other.example")));
        assertSame(adapter.bannerAdListener, adView.getAdListener());
        // release puts the app's own listener back on the AdView.
        adapter.release();
        assertSame(appListener, adView.getAdListener());
    }

    @Test
    public void clickThroughToABlockedClickDomainBlocks() throws Exception {
        WebView webView = new WebView(context);
        loadBanner("<html><body><a href=\"https://click.example/go?x=1\">Go</a></body></html>", webView);

        assertTrue(awaitWithPage(webView, () -> blocked.get() != null));
        // The link's host is in clkDomains, so the only reason given is the click-domain one.
        assertEquals(List.of(AdBlockReason.BLOCKLISTED_CLICK_DOMAIN), List.of(blocked.get()));
    }

    @Test
    public void paramsKeepTheAdsHtmlWhenTheInitCallFinishesFirst() throws Exception {
        WebView webView = new WebView(context);
        // While the SDK counts as uninitialised, the params request stays queued, which lets the
        // test complete the init request by hand first.
        BackendRun.setInitialized(false);
        try {
            loadBanner("<html><body><p>fresh bread</p></body></html>", webView);
            assertTrue(awaitWithPage(webView, () -> queued(GeoedgeParamsRequest.class) != null));
            queued(GeoedgeInitRequest.class).onComplete();
        } finally {
            // Restored in finally so that a failed wait does not leave later tests uninitialised.
            BackendRun.setInitialized(true);
        }
        // The retry sends the queued params request, which must still carry the ad's HTML even
        // though init finished first.
        AdRequestManager.getInstance().retryTask.call();
        assertTrue(awaitWithPage(webView, () -> !run.backend.received("/sdk/v1/params").isEmpty()));
        assertTrue(new JSONObject(run.backend.received("/sdk/v1/params").get(0).body).getString("html").contains("fresh bread"));
    }

    private static BaseConfigRequest<?> queued(Class<?> type) {
        synchronized (AdRequestManager.lock) {
            // Read under the manager's lock, as setUp also does when clearing the map.
            return AdRequestManager.pendingRequests.values().stream().filter(type::isInstance).findFirst().orElse(null);
        }
    }

    @Test
    public void aBlockedBannerIsHiddenForItsOwnObserverOnly() throws Exception {
        WebView webView = new WebView(context);
        loadBanner("<html><body><img src=\"https://cdn.bad.example/i.png\"></body></html>", webView);
        AdView otherAd = new AdView(context);
        List<String> heard = new CopyOnWriteArrayList<>();
        // own watches the banner loaded above; other watches an AdView that is never loaded.
        AppHarbr.registerAdLifecycleObserver(AdLifecycleRegistryTest.observer(adView, "own", heard));
        AdLifecycleObserver other = AdLifecycleRegistryTest.observer(otherAd, "other", heard);
        AppHarbr.registerAdLifecycleObserver(other);

        assertTrue(awaitWithPage(webView, () -> blocked.get() != null));
        // The block hides the ad for its own observer only, and no destroy is heard.
        assertEquals(List.of("own hidden"), heard);
        AppHarbr.unregisterAdLifecycleObserver(other);
    }
}
