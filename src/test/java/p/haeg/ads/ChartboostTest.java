/*
 * Drives Chartboost ad verification end to end under Robolectric against a local backend whose
 * files live in a temporary folder. setUp clears leftover ad requests, writes an app config with
 * Chartboost interstitial and rewarded sections, and starts the SDK. Each test builds an ad, shows
 * full-screen ads in a CBImpressionActivity, and feeds the page BAD or CLEAN markup through
 * BackendRun.awaitWithPage. Results are read from the blocked reference or the heard list, and
 * from the first body posted to /api/report or /sdk/v1/params. The last test calls the handler
 * factory directly to see which Chartboost handler each kind of ad content selects.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.chartboost.sdk.ads.Banner;
import com.chartboost.sdk.view.CBImpressionActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Chartboost ads: a banner mediated by a publisher's GMA banner, an interstitial mediated by a GMA
 * interstitial, and full-screen ads a mediation platform hands to the verifiers. The test plays the
 * host, the platform, the network (its ad objects, the impression activity) and the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartboostTest {

    /**
     * Markup whose only resource is an image on cdn.bad.example; every test that feeds it to a
     * page expects the result BLOCKLISTED_DOMAIN.
     */
    private static final String BAD = "<html><body><img src=\"https://cdn.bad.example/i.png\"></body></html>";
    /**
     * Markup with no outside resource; tests that feed it expect no block from the page itself.
     */
    private static final String CLEAN = "<html><body>fresh bread</body></html>";
    /**
     * Adapter class name given to ResponseInfo; with it, the GMA wrappers are expected to pick
     * Chartboost handlers, as checked at 140 and 174.
     */
    private static final String ADAPTER = "com.google.ads.mediation.chartboost.ChartboostAdapter";
    /**
     * Its cb_creative value "cb-55" is what reports and params are expected to carry as
     * creativeId, because the config's tag reads cb_creative; device_id is listed in the tag's
     * keys, and the factory test expects it stripped.
     */
    private static final String JSON = "{\"cb_creative\":\"cb-55\",\"device_id\":\"d-1\"}";
    /**
     * One inline creative with one media file; the VAST interstitial test swaps media.example for
     * cdn.bad.example so that the block comes from the VAST rather than from the page.
     */
    private static final String VAST = "<VAST version=\"4.0\"><Ad><InLine><Creatives><Creative id=\"v-1\"><Linear><MediaFiles>"
            + "<MediaFile>https://media.example/v.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

    /**
     * The folder's root is the file tree the test backend serves, so config.json written there is
     * what the SDK receives.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Created fresh in each setUp and stopped in tearDown.
     */
    private BackendRun run;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Lines recorded by the platform stub in arrival order; only onAdBlocked adds to it, so it
     * stays empty for a clean ad.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Null until a GMA wrapper's block listener fires; clean tests assert it is still null.
     */
    private final AtomicReference<AdBlockReason[]> blocked = new AtomicReference<>();

    /** The network's full-screen ad: what it was served with, and the view it renders that in. */
    static final class NetworkAd {
        /**
         * In these tests this holds JSON, VAST or null; the factory test shows the handler choice
         * looking at it when no content is handed over.
         */
        final String response;
        /**
         * Null unless a test needs the ad's own view; the clean JSON rewarded test shows exactly
         * this view in the activity.
         */
        final FrameLayout adView;

        NetworkAd(String response, FrameLayout adView) {
            this.response = response;
            this.adView = adView;
        }
    }

    /**
     * Mediation-platform stub: every callback except onAdBlocked does nothing, so heard only ever
     * holds block lines.
     */
    private final MediationEvent platform = new MediationEvent() {
        @Override public void reset() { }
        @Override public void register(Object adId, AdFormat adFormat, int sdkId, String sdkName) { }
        @Override public void verify(Object adId, AdQualityListener listener) { }
        @Override public void release() { }
        @Override public void onAdBlocked(Object adObject, String adUnitId, AdFormat adFormat, AdBlockReason[] reasons) {
            // Only the first reason is kept, giving strings like "blocked INTERSTITIAL
            // BLOCKLISTED_DOMAIN".
            heard.add("blocked " + adFormat + " " + reasons[0]);
        }
        @Override public void onAdNotVerified(Object adObject, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int sdkId, String sdkName, long timeMs) { }
    };

    @Before
    public void setUp() throws Exception {
        // pendingRequests is static, so requests left by an earlier test would carry over; it is
        // cleared while holding AdRequestManager.lock.
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        // One section reused for interstitial and rewarded: tag reads the creative id from
        // cb_creative and lists device_id under keys; the md numbers are passed through as given.
        String fullScreen = "{\"tag\":{\"me\":\"cb_creative\",\"value\":\"cb_creative\",\"keys\":[\"device_id\"],\"md\":3},\"wv\":{\"md\":3,\"jsonMD\":4,\"vastMD\":8}}";
        // The inner config is URL-encoded and written as the "json" field of the app's
        // config.json; the admob section is empty and chartboost carries only the two full-screen
        // sections.
        BackendRun.write(folder.getRoot(), BackendRun.APP_KEY + "/config.json", "{\"json\":\"" + URLEncoder.encode("{\"b_delay_time\":300,\"adSdks\":{\"admob\":{},"
                + "\"chartboost\":{\"interstitial\":" + fullScreen + ",\"rewarded\":" + fullScreen + "}}}", "utf-8") + "\"}");
        // Started after config.json is written, so the config is already in place when the backend
        // is asked for it.
        BackendRun.start(context, new AHSdkConfiguration(BackendRun.APP_KEY));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * The loaded URL is what the params post is expected to carry as "url".
     */
    private WebView page(String url) {
        WebView webView = new WebView(context);
        webView.loadUrl(url);
        return webView;
    }

    /**
     * Wraps the page in a FrameLayout, standing in for the network's ad view.
     */
    private static FrameLayout holding(WebView webView) {
        FrameLayout view = new FrameLayout(webView.getContext());
        view.addView(webView);
        return view;
    }

    /** The network shows a full-screen ad in its impression activity. */
    private CBImpressionActivity show(FrameLayout adView) {
        // Builds the activity through setup (create, start, resume) before giving it the ad view;
        // tests then expect a blocked ad to finish this activity.
        CBImpressionActivity activity = Robolectric.buildActivity(CBImpressionActivity.class).setup().get();
        activity.setContentView(adView);
        return activity;
    }

    /**
     * Waits until at least one request to the path arrives, then parses only the first request's
     * body.
     */
    private JSONObject received(String path) throws Exception {
        assertTrue(BackendRun.await(() -> !run.backend.received(path).isEmpty()));
        return new JSONObject(run.backend.received(path).get(0).body);
    }

    /** A GMA banner whose Chartboost adapter served a Chartboost Banner showing the page. */
    private WebView loadMediatedBanner() {
        // The view tree is AdView, then Chartboost Banner, then this WebView, as a GMA banner
        // filled by the Chartboost adapter would hold it.
        WebView webView = page("https://ads.example/cb-banner");
        Banner banner = new Banner(context);
        banner.addView(webView);
        AdView adView = new AdView(context);
        adView.setAdUnitId("/6499/cb");
        // The adapter name in ResponseInfo decides the Chartboost branch; the "{}" extras carry no
        // creative id.
        adView.setResponseInfo(new ResponseInfo(ADAPTER, "{}"));
        adView.addView(banner);
        // The listener stores the reasons array, which is how tests observe a block.
        AdMobBannerAdapter adapter = AppHarbr.addBannerView(adView, (ad, unit, format, reasons) -> blocked.set(reasons));
        // Fires the load callback through the AdView's listener, as GMA would after a load; the
        // handler check on the next line depends on it.
        adView.getAdListener().onAdLoaded();
        assertTrue(adapter.adAdapter instanceof ChartboostBannerAdapter);
        return webView;
    }

    @Test
    public void mediatedBannerNamingABlockedDomainIsBlankedAndReported() throws Exception {
        WebView webView = loadMediatedBanner();

        // Feeds BAD into the page and waits until the block listener has stored reasons.
        assertTrue(BackendRun.awaitWithPage(webView, BAD, () -> blocked.get() != null));
        assertEquals(AdBlockReason.BLOCKLISTED_DOMAIN, blocked.get()[0]);
        // Blanking is seen through the Robolectric shadow: the last loadDataWithBaseURL used
        // about:blank as its base URL.
        assertEquals("about:blank", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(received("/api/report").getString("payload").contains("BLOCKLISTED_DOMAIN"));
    }

    @Test
    public void cleanMediatedBannerReachesGeoEdge() throws Exception {
        WebView webView = loadMediatedBanner();

        // Feeds CLEAN and waits until the params request arrives at the backend.
        assertTrue(BackendRun.awaitWithPage(webView, CLEAN, () -> !run.backend.received("/sdk/v1/params").isEmpty()));
        JSONObject params = received("/sdk/v1/params");
        // The url is the one the page loaded and adUnitId the AdView's unit, so both come from the
        // ad, not from the config.
        assertEquals("https://ads.example/cb-banner", params.getString("url"));
        assertEquals("/6499/cb", params.getString("adUnitId"));
        assertFalse(params.getBoolean("inject"));
        assertNull(blocked.get());
    }

    @Test
    public void jsonInterstitialMediatedByAGmaInterstitialIsClosedInItsImpressionActivity() throws Exception {
        WebView webView = page("https://ads.example/cb-inter");
        // The JSON is passed as the response extras, which is where the creative id "cb-55"
        // asserted at 180 comes from.
        InterstitialAd ad = new InterstitialAd("/6499/cb-inter", new ResponseInfo(ADAPTER, JSON), webView);
        AdMobInterstitialWrapper wrapper = AppHarbr.addInterstitial(ad, new InterstitialAdLoadCallback() { },
                (adObject, unit, format, reasons) -> blocked.set(reasons));
        ((InterstitialAdLoadCallback) wrapper.getAdCallback()).onAdLoaded(ad);
        assertTrue(BackendRun.await(() -> wrapper.adAdapter != null));
        assertTrue(wrapper.adAdapter instanceof ChartboostInterstitialWrapper);
        CBImpressionActivity activity = show(holding(webView));
        // The show callback comes after the activity exists, so the ad is reported as displayed
        // only once its view is on screen.
        ad.getFullScreenContentCallback().onAdShowedFullScreenContent();

        // Both the block and the activity finishing are awaited, since a blocked full-screen ad is
        // expected to be closed as well as reported.
        assertTrue(BackendRun.awaitWithPage(webView, BAD, () -> blocked.get() != null && activity.isFinishing()));
        JSONObject report = received("/api/report");
        assertEquals("cb-55", report.getString("creativeId"));
        assertTrue(report.getString("payload").contains("BLOCKLISTED_DOMAIN"));
    }

    @Test
    public void vastInterstitialHandedToItsVerifierIsFoundInTheImpressionActivityAndClosed() throws Exception {
        // The network ad holds nothing; the VAST handed to verifyAd carries the blocked host while
        // the page gets CLEAN, so the expected block can only come from the VAST.
        WebView webView = page("https://ads.example/cb-vast");
        NetworkAd ad = new NetworkAd(null, null);
        InterstitialAdVerifier verifier = new InterstitialAdVerifier(ad, new EventsBridge());
        verifier.verifyAd(ad, VAST.replace("media.example", "cdn.bad.example"), AdSdk.CHARTBOOST, "med", "/cb-vast", null, null, null, platform);
        // The handed-over content alone decides this handler, as the factory test also shows.
        assertTrue(verifier.adNetworkHandler instanceof ChartboostVastView);
        CBImpressionActivity activity = show(holding(webView));
        // The second call follows the show and passes no content and no platform; the block line
        // is still expected from the platform given to verifyAd.
        verifier.verifyAdWithListener(ad, null, AdSdk.CHARTBOOST, "med", "/cb-vast", null, null, null, null);

        assertTrue(BackendRun.awaitWithPage(webView, CLEAN, () -> activity.isFinishing() && heard.contains("blocked INTERSTITIAL BLOCKLISTED_DOMAIN")));
        assertTrue(received("/api/report").getString("payload").contains("BLOCKLISTED_DOMAIN"));
    }

    @Test
    public void vastRewardedAdIsBlockedInItsImpressionActivity() throws Exception {
        WebView webView = page("https://ads.example/cb-rv");
        // Here the VAST sits in the ad's response and no content is handed over, so the handler is
        // found from the ad; the VAST keeps its clean media host and the block must come from the
        // BAD page.
        NetworkAd ad = new NetworkAd(VAST, null);
        RewardedAdVerifier2 verifier = new RewardedAdVerifier2(ad, new EventsBridge());
        verifier.verifyAd(ad, null, AdSdk.CHARTBOOST, "med", "/cb-rv", null, null, null, platform);
        assertTrue(verifier.adNetworkHandler instanceof ChartboostRewardedAdapter);
        CBImpressionActivity activity = show(holding(webView));
        verifier.verifyAdWithListener(ad, null, AdSdk.CHARTBOOST, "med", "/cb-rv", null, null, null, null);

        assertTrue(BackendRun.awaitWithPage(webView, BAD, () -> activity.isFinishing() && heard.contains("blocked REWARDED BLOCKLISTED_DOMAIN")));
    }

    @Test
    public void cleanJsonRewardedAdReachesGeoEdgeWithItsJsonAndRunsOn() throws Exception {
        WebView webView = page("https://ads.example/cb-rj");
        // The ad holds its JSON and its own view, and the verifier comes from the AppHarbr facade
        // rather than being built directly.
        NetworkAd ad = new NetworkAd(JSON, holding(webView));
        AdVerifier verifier = AppHarbr.getDirectMediationVerifier(AdFormat.REWARDED, ad);
        verifier.verifyAd(ad, null, AdSdk.CHARTBOOST, "med", "/cb-rj", null, null, null, platform);
        CBImpressionActivity activity = show(ad.adView);
        verifier.verifyAdWithListener(ad, null, AdSdk.CHARTBOOST, "med", "/cb-rj", null, null, null, null);

        assertTrue(BackendRun.awaitWithPage(webView, CLEAN, () -> !run.backend.received("/sdk/v1/params").isEmpty()));
        JSONObject params = received("/sdk/v1/params");
        // creativeId "cb-55" is read from the ad's JSON through the config's tag.
        assertEquals("cb-55", params.getString("creativeId"));
        assertEquals("https://ads.example/cb-rj", params.getString("url"));
        // A clean ad keeps its activity open and produces no platform callbacks.
        assertFalse(activity.isFinishing());
        assertTrue(heard.isEmpty());
    }

    /**
     * Builds one handler directly: the AdInfo's content stands for what a platform hands over, and
     * the event bus runs on the SDK's shared coroutine scope.
     */
    private static AdAdapter handlerOf(AdFormat format, Object ad, String content) {
        AdInfo info = new AdInfo(AdSdk.CHARTBOOST, ad, "/u");
        info.setAdContent(content);
        return AdNetworkHandlerFactory.create(AdSdk.CHARTBOOST, format, new AdAdapterParams(new EventsBridge(), info, ad, new EventBus(AppCoroutines.INSTANCE.getScope()), null, null, null, null));
    }

    @Test
    public void theVariantFollowsWhatTheAdHolds() throws Exception {
        // The content a platform hands over decides first.
        assertTrue(handlerOf(AdFormat.INTERSTITIAL, new NetworkAd(JSON, null), VAST) instanceof ChartboostVastView);
        // Handed-over JSON wins over VAST held in the ad, giving the JSON rewarded handler.
        assertTrue(handlerOf(AdFormat.REWARDED, new NetworkAd(VAST, null), JSON) instanceof ChartboostRewardedJsonAdapter);
        // Else a VAST document in the ad's objects, else the ad's JSON.
        assertTrue(handlerOf(AdFormat.REWARDED, new NetworkAd(VAST, null), null) instanceof ChartboostRewardedAdapter);
        AdAdapter json = handlerOf(AdFormat.INTERSTITIAL, new NetworkAd(JSON, null), null);
        assertTrue(json instanceof ChartboostInterstitialWrapper);
        // The argument is an arbitrary object; the JSON read back comes from the ad.
        JSONObject data = ((ChartboostInterstitialWrapper) json).getAdJson(new Object());
        assertEquals("cb-55", data.getString("cb_creative"));
        // device_id is one of the config's keys, so it is expected to be removed from the ad's
        // JSON.
        assertFalse(data.has("device_id"));
        // An ad with neither is taken for a JSON ad without JSON.
        assertNull(((ChartboostInterstitialWrapper) handlerOf(AdFormat.INTERSTITIAL, new NetworkAd("plain", null), null)).getAdJson(new Object()));
    }
}
