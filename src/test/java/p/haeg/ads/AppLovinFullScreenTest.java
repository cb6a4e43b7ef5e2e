/*
 * Drives AppLovin full-screen ads through the direct-mediation and interstitial verifiers, against
 * the local backend that BackendRun starts. Each test hands the ad to a verifier twice: once as
 * loaded, then again as shown after a Page becomes the full-screen activity's content. It then
 * pumps the main looper while the Page answers the SDK's scripts with chosen HTML. Outcomes are
 * read from the platform callbacks collected in heard, from whether the activity is finishing, and
 * from the request bodies the backend received.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.sdk.AppLovinSdk;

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
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AppLovin full-screen ads handed to the verifiers: an interstitial, a rewarded MRAID page a
 * mediation platform verifies, and a rewarded JSON ad with its WebView. The test plays the platform, AppLovin (its ad, the
 * full-screen activity holding the ad's WebView) and the page's script engine.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLovinFullScreenTest {

    /**
     * The image is served from a subdomain of bad.example, which BackendRun's blocklist lists, so
     * this page should be blocked.
     */
    private static final String BAD = "<html><body><img src=\"https://cdn.bad.example/i.png\"></body></html>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendRun run;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, since platform callbacks may add entries off the test thread while await
     * reads them.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /** The page's script engine: it keeps every script the SDK runs and answers each once. */
    static class Page extends WebView {
        /**
         * Copy-on-write, so answer can remove entries while iterating its snapshot, which an
         * ArrayList would reject with ConcurrentModificationException.
         */
        final List<Object[]> scripts = new CopyOnWriteArrayList<>();

        Page(Context context) {
            super(context);
            // Gives the page a URL before the SDK runs any script in it.
            loadUrl("https://ads.example/al-rewarded");
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The real call still runs so the shadow records the script; the script and its
            // callback are kept here to be answered later.
            super.evaluateJavascript(script, callback);
            scripts.add(new Object[]{script, callback});
        }

        @SuppressWarnings("unchecked")
        void answer(String html) {
            for (Object[] call : scripts) {
                // Each script leaves the list before it is answered, so a later answer call skips
                // it.
                scripts.remove(call);
                String script = (String) call[0];
                // Scripts run without a callback are dropped. A getHtml script gets the HTML as a
                // JSON field, a getTag script gets a fixed tag with ltag set to the text null, and
                // any other script gets the literal null.
                if (call[1] != null) {
                    ((ValueCallback<String>) call[1]).onReceiveValue(script.contains("getHtml") ? "{\"html\":" + JSONObject.quote(html) + "}"
                            : script.contains("getTag") ? "{\"tag\":\"<div>t</div>\",\"ltag\":\"null\"}" : "null");
                }
            }
        }
    }

    /** AppLovin's ad object: its SDK, its data, and (for a JSON ad) the WebView it renders in. */
    static class AppLovinAd {
        final AppLovinSdk sdk;
        /**
         * The test config reads the tag from zone_id (me) and ad_id (value). That is why reports
         * carry al-imp-5 as creativeId and the tag contains zone-r.
         */
        final String data = "{\"ad_id\":\"al-imp-5\",\"zone_id\":\"zone-r\",\"html\":\"x\"}";
        /**
         * Null for the MRAID and interstitial ads; the Page for the JSON ad.
         */
        final WebView adWebView;

        AppLovinAd(AppLovinSdk sdk, WebView adWebView) {
            this.sdk = sdk;
            this.adWebView = adWebView;
        }
    }

    /**
     * Only the blocked and not-verified callbacks record anything; the other platform calls do
     * nothing.
     */
    private final MediationEvent platform = new MediationEvent() {
        @Override public void reset() { }
        @Override public void register(Object adId, AdFormat adFormat, int sdkId, String sdkName) { }
        @Override public void verify(Object adId, AdQualityListener listener) { }
        @Override public void release() { }
        @Override public void onAdBlocked(Object adObject, String adUnitId, AdFormat adFormat, AdBlockReason[] reasons) {
            // Only the first reason is kept, for example "blocked REWARDED BLOCKLISTED_DOMAIN".
            heard.add("blocked " + adFormat + " " + reasons[0]);
        }
        @Override public void onAdNotVerified(Object adObject, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int sdkId, String sdkName, long timeMs) {
            heard.add("not verified " + adFormat + " " + reason + " " + sdkName);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Clears requests left queued by earlier tests, under the lock the manager uses.
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        // This overwrites the default config.json that BackendRun just wrote, before the SDK
        // starts. The inner JSON is URL-encoded inside a json field. Both formats read the tag at
        // depth 1, and rewarded polls after an initial 20 ms.
        BackendRun.write(folder.getRoot(), BackendRun.APP_KEY + "/config.json", "{\"json\":\"" + URLEncoder.encode(
                "{\"adSdks\":{\"applovin\":{\"rewarded\":{\"tag\":{\"me\":\"zone_id\",\"value\":\"ad_id\",\"md\":1},\"poll\":{\"initialDelayMS\":20}},"
                + "\"interstitial\":{\"tag\":{\"me\":\"zone_id\",\"value\":\"ad_id\",\"md\":1}}}}}", "utf-8") + "\"}");
        // Returns once the SDK reports its first config round, so each test starts configured.
        BackendRun.start(context, new AHSdkConfiguration(BackendRun.APP_KEY));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The platform hands the ad over as loaded, AppLovin shows it, the platform says so. */
    private AppLovinFullscreenActivity handOverAndShow(Object ad, Page page, MediationEvent platform) {
        // Rewarded ads use the verifier the facade hands out for the ad.
        return handOverAndShow(AppHarbr.getDirectMediationVerifier(AdFormat.REWARDED, ad), ad, page, platform);
    }

    private AppLovinFullscreenActivity handOverAndShow(AdVerifier verifier, Object ad, Page page, MediationEvent platform) {
        // The first hand-over carries the platform and marks the ad as loaded. The second, made
        // once the page is on screen, passes no platform.
        verifier.verifyAd(ad, null, AdSdk.APPLOVIN, "med-unit", "al-unit", null, null, null, platform);
        // setup runs the activity through create, start and resume, so it is showing when the SDK
        // looks for it.
        AppLovinFullscreenActivity activity = Robolectric.buildActivity(AppLovinFullscreenActivity.class).setup().get();
        activity.setContentView(page);
        verifier.verifyAdWithListener(ad, null, AdSdk.APPLOVIN, "med-unit", "al-unit", null, null, null, null);
        return activity;
    }

    @Test
    public void mraidAdAPlatformVerifiesIsFoundInTheFullscreenActivityAndClosed() throws Exception {
        Page page = new Page(context);
        AppLovinFullscreenActivity activity = handOverAndShow(new AppLovinAd(AppLovinSdk.getInstance(context), null), page, platform);

        // Each round moves the main looper's clock 50 ms, past the 20 ms initial poll delay, and
        // then answers the scripts run so far.
        assertTrue(BackendRun.await(() -> {
            // The SDK polls for the full-screen activity on the main looper, whose clock runs here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            page.answer(BAD);
            // A block shows up both as the blocked callback and as the full-screen activity
            // finishing.
            return activity.isFinishing() && heard.contains("blocked REWARDED BLOCKLISTED_DOMAIN");
        }));
        // Alongside the block, the platform also hears not-verified with reason
        // AD_VALIDATED_ON_DISPLAY.
        assertTrue(heard.contains("not verified REWARDED AD_VALIDATED_ON_DISPLAY APPLOVIN"));
        assertTrue(BackendRun.await(() -> !run.backend.received("/api/report").isEmpty()));
        assertEquals("al-imp-5", new JSONObject(run.backend.received("/api/report").get(0).body).getString("creativeId"));
    }

    @Test
    public void interstitialIsFoundInTheFullscreenActivityAndClosed() throws Exception {
        Page page = new Page(context);
        AppLovinAd ad = new AppLovinAd(AppLovinSdk.getInstance(context), null);
        // The interstitial verifier is built directly around the ad with a new EventsBridge,
        // instead of coming from the facade.
        AppLovinFullscreenActivity activity = handOverAndShow(new InterstitialAdVerifier(ad, new EventsBridge()), ad, page, platform);

        // No idleFor here: the interstitial section sets no poll delay, and await's idling of the
        // looper is enough for this test.
        assertTrue(BackendRun.await(() -> {
            page.answer(BAD);
            return activity.isFinishing() && heard.contains("blocked INTERSTITIAL BLOCKLISTED_DOMAIN");
        }));
        assertTrue(BackendRun.await(() -> !run.backend.received("/api/report").isEmpty()));
        assertEquals("al-imp-5", new JSONObject(run.backend.received("/api/report").get(0).body).getString("creativeId"));
    }

    @Test
    public void jsonAdIsReadAndItsCleanPageRunsOn() throws Exception {
        Page page = new Page(context);
        // No platform is passed, so the outcome is read only from the backend and the activity.
        AppLovinFullscreenActivity activity = handOverAndShow(new AppLovinAd(AppLovinSdk.getInstance(context), page), page, null);

        assertTrue(BackendRun.await(() -> {
            page.answer("<html><body>fresh bread</body></html>");
            // Clean HTML leads to a params request, not a report.
            return !run.backend.received("/sdk/v1/params").isEmpty();
        }));
        JSONObject params = new JSONObject(run.backend.received("/sdk/v1/params").get(0).body);
        assertEquals("al-imp-5", params.getString("creativeId"));
        assertTrue(params.getString("tag").contains("zone-r"));
        // inject false, together with an activity that is not finishing, means the clean page
        // keeps running.
        assertFalse(params.getBoolean("inject"));
        assertFalse(activity.isFinishing());
    }
}
