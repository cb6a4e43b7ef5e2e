/*
 * Drives the SDK with InMobi and IronSource ads, with the test acting as the ad network. InMobi
 * ads enter through AppHarbr.addInterstitial and addNativeAd or through a BannerAdVerifier.
 * IronSource ads enter through the rewarded, interstitial and banner verifiers, and each verifier
 * is called first with verifyAd and the platform listener, then with verifyAdWithListener. Results
 * are read from two places: the heard list, which block listeners, app listeners and the platform
 * all append to, and the requests the local backend records. Each test gets a new backend and
 * config in a temporary folder, and creativeIdRules calls the creative id parsers directly,
 * without any ad flow.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.ironsource.sdk.controller.ControllerActivity;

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
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * InMobi ads through the facade and IronSource ads handed to the verifiers, the network's part
 * played here (it builds each ad with the response it loaded and fires its events), the page's
 * script engine too.
 */
@RunWith(RobolectricTestRunner.class)
public class InMobiIronSourceTest {

    /**
     * The markup names an image on cdn.bad.example, and every test that feeds this page expects a
     * block with BLOCKLISTED_DOMAIN as its first reason.
     */
    private static final String BAD = "<html><body><img src=\"https://cdn.bad.example/i.png\"></body></html>";
    /**
     * A page with no links or images; the InMobi banner test feeds it and expects a params request
     * with no block at all.
     */
    private static final String CLEAN = "<html><body>fresh bread</body></html>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Replaced in setUp before every test and stopped in tearDown, so each test records requests
     * in its own backend.
     */
    private BackendRun run;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds lines from the block listeners, the app listeners and the platform, so one list shows
     * what each of them heard. As a copy-on-write list, containsAll can iterate it while callbacks
     * keep adding to it.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /** An IronSource ad as the mediation platform holds it: the bid response it loaded. */
    static final class IronSourceAd {
        /**
         * Only the JSON text is kept; the placement and markup exist inside it and nowhere else on
         * the object.
         */
        final String response;

        IronSourceAd(String placement, String markup) throws Exception {
            // The markup is URL-encoded before it goes into the JSON. For example, markup {"a":1}
            // is stored as %7B%22a%22%3A1%7D.
            response = new JSONObject().put("placement", placement).put("adMarkup", URLEncoder.encode(markup, "utf-8")).toString();
        }
    }

    /** IronSource's banner view, holding the ad's WebView and the bid response it loaded. */
    static final class IronSourceBanner extends FrameLayout {
        /**
         * The banner test expects the creative id to come from this ad's markup, while the child
         * WebView added to the view supplies only the page.
         */
        final IronSourceAd ad;

        IronSourceBanner(Context context, IronSourceAd ad) {
            super(context);
            this.ad = ad;
        }
    }

    /**
     * The mediation platform handed to verifyAd. It turns the two callbacks the tests check into
     * lines in heard, such as "blocked REWARDED BLOCKLISTED_DOMAIN", and does nothing for
     * register, verify, reset and release.
     */
    private final MediationEvent platform = new MediationEvent() {
        @Override public void reset() { }
        @Override public void register(Object adId, AdFormat adFormat, int sdkId, String sdkName) { }
        @Override public void verify(Object adId, AdQualityListener listener) { }
        @Override public void release() { }
        @Override public void onAdBlocked(Object adObject, String adUnitId, AdFormat adFormat, AdBlockReason[] reasons) {
            // Only the first reason is logged, so a block that carries several reasons is matched
            // on its first one alone.
            heard.add("blocked " + adFormat + " " + reasons[0]);
        }
        @Override public void onAdNotVerified(Object adObject, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int sdkId, String sdkName, long timeMs) {
            // The network name is appended last, so the rewarded test can require that IRONSOURCE
            // in particular was not verified before display.
            heard.add("not verified " + adFormat + " " + reason + " " + sdkName);
        }
    };

    @Before
    public void setUp() throws Exception {
        // pendingRequests is static, so it is emptied under AdRequestManager.lock before each
        // test, giving every test an empty queue.
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        // One rule set reused for IronSource rewarded, banner and interstitial. Its key is a JSON
        // fragment naming placement with a %s placeholder.
        String raw = "{\"raw\":{\"key\":\"\\\"placement\\\":\\\"%s\\\"\",\"md\":3},\"wv\":{\"md\":4}}";
        // The config is written into the temporary folder before start is called. The InMobi
        // interstitial and banner rules read pubContent, the same field that inMobiResponse fills.
        BackendRun.writeConfig(folder.getRoot(), "{\"adSdks\":{\"inmobi\":{\"interstitial\":{\"tag\":{\"me\":\"pubContent\",\"md\":3},\"wv\":{\"md\":2}},"
                + "\"banner\":{\"tag\":{\"me\":\"pubContent\",\"md\":3},\"wv\":{\"md\":2}}},\"ironsource\":{\"rewarded\":" + raw + ",\"banner\":" + raw
                + ",\"interstitial\":" + raw + "}}}");
        BackendRun.start(context, new AHSdkConfiguration(BackendRun.APP_KEY));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * The WebView only loads a URL. Its HTML is supplied later, when awaitWithPage answers the
     * SDK's scripts with BAD or CLEAN.
     */
    private static WebView page(Context context) {
        WebView webView = new WebView(context);
        webView.loadUrl("https://ads.example/creative");
        return webView;
    }

    /**
     * Waits until the backend has recorded at least one request to path, then parses the body of
     * the first one. The assertion fails if the wait gives up.
     */
    private JSONObject received(String path) throws Exception {
        assertTrue(BackendRun.await(() -> !run.backend.received(path).isEmpty()));
        return new JSONObject(run.backend.received(path).get(0).body);
    }

    /**
     * The macros JSON is pasted in verbatim under metaInfo.omsdkInfo. A test can therefore set
     * #CREATIVE_ID and expect it to override the plain creativeId cr-plain, while {} leaves
     * cr-plain as the id.
     */
    private static String inMobiResponse(String macros) {
        return "{\"pubContent\":\"<div>ad</div>\",\"creativeId\":\"cr-plain\",\"impressionId\":\"imp-1\",\"asPlcId\":\"plc-7\","
                + "\"metaInfo\":{\"omsdkInfo\":{\"macros\":" + macros + "}}}";
    }

    @Test
    public void inMobiInterstitialFromTheFacadeIsBlockedWhileTheAppHearsEveryEvent() throws Exception {
        // The app's own listener. The test later requires that it heard all four events, even
        // though the wrapper sits between it and the ad.
        InterstitialAdEventListener app = new InterstitialAdEventListener() {
            @Override public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) { heard.add("app loaded " + info.getCreativeID()); }
            @Override public void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info) { heard.add("app displayed"); }
            @Override public void onAdClicked(InMobiInterstitial ad, Map<Object, Object> params) { heard.add("app clicked"); }
            @Override public void onAdDismissed(InMobiInterstitial ad) { heard.add("app dismissed"); }
        };
        WebView page = page(context);
        InMobiInterstitial ad = new InMobiInterstitial(app, inMobiResponse("{\"#CREATIVE_ID\":\"cr-macro\"}"), page);
        // Every event below is fired through ad.getListener(), so whatever listener the wrapper
        // puts on the ad must pass each event on to app. After release, the ad must hold app
        // again.
        InMobiInterstitialAdapter2 wrapper = AppHarbr.addInterstitial(ad, (adObject, unit, format, reasons) -> heard.add("blocked " + format + " " + reasons[0]));

        // The app is expected to hear cr-meta from this AdMetaInfo, while the report must carry
        // cr-macro from the response's #CREATIVE_ID macro.
        AdMetaInfo info = new AdMetaInfo("cr-meta", new JSONObject().put("buyerName", "InMobi"));
        ad.getListener().onAdLoadSucceeded(ad, info);
        ad.getListener().onAdDisplayed(ad, info);
        // Display comes before the wait, and the wait also answers the page's scripts with BAD
        // until the block listener has logged the interstitial block.
        assertTrue(BackendRun.awaitWithPage(page, BAD, () -> heard.contains("blocked INTERSTITIAL BLOCKLISTED_DOMAIN")));
        JSONObject report = received("/api/report");
        assertEquals("cr-macro", report.getString("creativeId"));
        // The adSdk field is the upper-case INMOBI, not the lower-case inmobi key used in the
        // config.
        assertEquals("INMOBI", report.getString("adSdk"));

        // Click and dismiss arrive after the block, and the app still has to hear both of them.
        ad.getListener().onAdClicked(ad, null);
        ad.getListener().onAdDismissed(ad);
        assertTrue(heard.containsAll(List.of("app loaded cr-meta", "app displayed", "app clicked", "app dismissed")));
        wrapper.release();
        assertSame(app, ad.getListener());
    }

    @Test
    public void blockedInMobiInterstitialHasItsActivityClosed() throws Exception {
        WebView page = page(context);
        // No app listener is given, so the wrapper has to handle load and display with a null
        // listener behind it.
        InMobiInterstitial ad = new InMobiInterstitial(null, inMobiResponse("{}"), page);
        AppHarbr.addInterstitial(ad, (adObject, unit, format, reasons) -> heard.add("blocked " + reasons[0]));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The page becomes the activity's content, so the block is expected to close this
        // activity, which isFinishing shows.
        activity.setContentView(page);
        AdMetaInfo info = new AdMetaInfo("cr-meta", new JSONObject());
        ad.getListener().onAdLoadSucceeded(ad, info);
        ad.getListener().onAdDisplayed(ad, info);
        assertTrue(BackendRun.awaitWithPage(page, BAD, () -> heard.contains("blocked BLOCKLISTED_DOMAIN") && activity.isFinishing()));
    }

    @Test
    public void cleanInMobiBannerFromAVerifierReachesGeoEdgeWithItsIds() throws Exception {
        WebView page = page(context);
        // The macros are empty, so the expected creative id is the plain cr-plain. The expected ad
        // unit is the response's asPlcId plc-7, not the unit-1 passed to the verifier.
        InMobiBanner banner = new InMobiBanner(context, inMobiResponse("{}"));
        banner.addView(page);
        BannerAdVerifier verifier = new BannerAdVerifier(banner, new EventsBridge());
        // verifyAd runs with platform first, then verifyAdWithListener runs with a null listener.
        // Every verifier test uses this two-step order.
        verifier.verifyAd(banner, null, AdSdk.INMOBI, "med-unit", "unit-1", null, null, null, platform);
        verifier.verifyAdWithListener(banner, null, AdSdk.INMOBI, "med-unit", "unit-1", null, null, null, null);

        assertTrue(BackendRun.awaitWithPage(page, CLEAN, () -> !run.backend.received("/sdk/v1/params").isEmpty()));
        JSONObject params = received("/sdk/v1/params");
        assertEquals("cr-plain", params.getString("creativeId"));
        assertEquals("plc-7", params.getString("adUnitId"));
        // inject is false and heard stays empty, so a clean banner must produce neither a block
        // nor a not-verified event.
        assertFalse(params.getBoolean("inject"));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void inMobiNativeAdFromTheFacadeSendsItsContent() throws Exception {
        // A native ad has no WebView, so its JSON alone is the content. The block listener is
        // null.
        AppHarbr.addNativeAd(new InMobiNative(new JSONObject("{\"title\":\"Fresh bread\",\"cta\":\"Order\","
                + "\"landingPage\":\"https://shop.example\",\"metaInfo\":{\"creativeId\":\"cr-n\"}}")), null);

        // Both endpoints must get the same jsonData, with fields renamed on the way: cta becomes
        // ctaText and metaInfo becomes metaDataInfo.
        for (String path : List.of("/api/report", "/sdk/v1/init")) {
            JSONObject body = received(path);
            JSONObject json = new JSONObject(body.getString("jsonData"));
            assertEquals("Fresh bread", json.getString("title"));
            assertEquals("Order", json.getString("ctaText"));
            assertEquals("cr-n", json.getJSONObject("metaDataInfo").getString("creativeId"));
            assertEquals("INMOBI", body.getString("adSdk"));
            assertEquals("NATIVE", body.getString("adFormat"));
        }
    }

    @Test
    public void ironSourceRewardedAdFoundInItsControllerActivityIsBlocked() throws Exception {
        // Here seatbid is a single object, not an array, and the bid carries a video URL. The last
        // assertion expects that URL to make the source type VIDEO.
        IronSourceAd ad = new IronSourceAd("pl-1", "{\"seatbid\":{\"bid\":[{\"crid\":\"cr-is\",\"ext\":{\"videoData\":{\"videoSource\":{\"url\":\"https://v.example/v.mp4\"}}}}]}}");
        // placement_id matches the ad's placement pl-1, while the ad unit passed to the verifier
        // is unit-r.
        Map<String, Object> extra = Map.of("placement_id", "pl-1");
        RewardedAdVerifier2 verifier = new RewardedAdVerifier2(ad, new EventsBridge());
        verifier.verifyAd(ad, null, AdSdk.IRONSOURCE, "med-unit", "unit-r", null, null, extra, platform);
        WebView page = page(context);
        // verifyAd has already run before this ControllerActivity exists. The activity and its
        // page are set up before verifyAdWithListener, and the ad is expected to be found and
        // closed there.
        ControllerActivity activity = Robolectric.buildActivity(ControllerActivity.class).setup().get();
        activity.setContentView(page);
        verifier.verifyAdWithListener(ad, null, AdSdk.IRONSOURCE, "med-unit", "unit-r", null, null, extra, null);

        assertTrue(BackendRun.awaitWithPage(page, BAD, () -> activity.isFinishing() && heard.contains("blocked REWARDED BLOCKLISTED_DOMAIN")));
        // Besides the block, the platform must hear that the ad was validated only on display.
        assertTrue(heard.contains("not verified REWARDED AD_VALIDATED_ON_DISPLAY IRONSOURCE"));
        assertEquals("cr-is", received("/api/report").getString("creativeId"));
        // adNetworkHandler is cast to IronSourceRewardedAdapter to reach its holder's source type.
        assertEquals(AdSourceType.VIDEO, ((IronSourceRewardedAdapter) verifier.adNetworkHandler).adHolder.getSourceType());
    }

    @Test
    public void ironSourceInterstitialFromAVerifierIsClosedWithTheCreativeIdOfItsMarkup() throws Exception {
        // The ad's placement equals the unit-i ad unit, and no extra map is passed, unlike the
        // rewarded test.
        IronSourceAd ad = new IronSourceAd("unit-i", "{\"seatbid\":{\"bid\":[{\"crid\":\"cr-i\"}]}}");
        InterstitialAdVerifier verifier = new InterstitialAdVerifier(ad, new EventsBridge());
        verifier.verifyAd(ad, null, AdSdk.IRONSOURCE, "med-unit", "unit-i", null, null, null, platform);
        WebView page = page(context);
        ControllerActivity activity = Robolectric.buildActivity(ControllerActivity.class).setup().get();
        activity.setContentView(page);
        verifier.verifyAdWithListener(ad, null, AdSdk.IRONSOURCE, "med-unit", "unit-i", null, null, null, null);

        assertTrue(BackendRun.awaitWithPage(page, BAD, () -> activity.isFinishing() && heard.contains("blocked INTERSTITIAL BLOCKLISTED_DOMAIN")));
        assertEquals("cr-i", received("/api/report").getString("creativeId"));
    }

    @Test
    public void ironSourceBannerFromAVerifierIsReportedWithTheCreativeIdOfItsMarkup() throws Exception {
        WebView page = page(context);
        // The markup has both creativeId cr-b and crid x. The report must carry cr-b, so
        // creativeId is preferred over crid.
        IronSourceBanner banner = new IronSourceBanner(context, new IronSourceAd("unit-b", "{\"seatbid\":{\"bid\":[{\"creativeId\":\"cr-b\",\"crid\":\"x\"}]}}"));
        banner.addView(page);
        BannerAdVerifier verifier = new BannerAdVerifier(banner, new EventsBridge());
        verifier.verifyAd(banner, null, AdSdk.IRONSOURCE, "med-unit", "unit-b", null, null, null, platform);
        verifier.verifyAdWithListener(banner, null, AdSdk.IRONSOURCE, "med-unit", "unit-b", null, null, null, null);

        assertTrue(BackendRun.awaitWithPage(page, BAD, () -> heard.contains("blocked BANNER BLOCKLISTED_DOMAIN")));
        JSONObject report = received("/api/report");
        assertEquals("cr-b", report.getString("creativeId"));
        // The reported ad unit is the unit-b passed to the verifier, which here also equals the
        // placement.
        assertEquals("unit-b", report.getString("adUnitId"));
        assertEquals("IRONSOURCE", report.getString("adSdk"));
    }

    @Test
    public void creativeIdRules() throws Exception {
        // InterstitialHelper is checked on its own, and each parseMetaInfo call must replace the
        // id the previous call set.
        InterstitialHelper helper = new InterstitialHelper(new InterstitialAdConfig(null), AdSdk.INMOBI, AdFormat.INTERSTITIAL, AdSdkListenerKey.UNCACHEABLE);
        // #CREATIVE_ID is empty here, so $CREATIVE_ID gives cr-dollar. In the next call both are
        // set and #CREATIVE_ID cr-hash wins. With no macros, the fallback argument cr-plain is
        // used.
        helper.parseMetaInfo(new JSONObject("{\"omsdkInfo\":{\"macros\":{\"#CREATIVE_ID\":\"\",\"$CREATIVE_ID\":\"cr-dollar\"}}}"), "cr-plain");
        assertEquals("cr-dollar", helper.getCreativeId());
        helper.parseMetaInfo(new JSONObject("{\"omsdkInfo\":{\"macros\":{\"#CREATIVE_ID\":\"cr-hash\",\"$CREATIVE_ID\":\"cr-dollar\"}}}"), "cr-plain");
        assertEquals("cr-hash", helper.getCreativeId());
        helper.parseMetaInfo(new JSONObject("{\"omsdkInfo\":{}}"), "cr-plain");
        assertEquals("cr-plain", helper.getCreativeId());

        // An IronSource interstitial's creative id: the markup's creativeId, else its crid; none without markup.
        IronSourceInterstitialConfig config = (IronSourceInterstitialConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
        // The interstitial config comes from the AdapterRegistry singleton, the one started in
        // setUp, and is cast to its IronSource type.
        CreativeIdLoader loader = new CreativeIdLoader(config, AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL, "pl-i");
        // This is the object-form seatbid with only crid, so the id is cr-crid.
        loader.loadCreativeId(new java.lang.ref.WeakReference<>(new IronSourceAd("pl-i", "{\"seatbid\":{\"bid\":[{\"crid\":\"cr-crid\"}]}}")));
        assertEquals("cr-crid", loader.getCreativeId());
        // reset clears the earlier id, so the next assertion depends only on the new markup.
        loader.reset();
        // A bid response's seatbid is an array of seats.
        loader.loadCreativeId(new java.lang.ref.WeakReference<>(new IronSourceAd("pl-i", "{\"seatbid\":[{\"bid\":[{\"crid\":\"cr-seat\"}]}]}")));
        assertEquals("cr-seat", loader.getCreativeId());
        loader.reset();
        // A plain Object carries no bid response, so no id is found and getCreativeId returns
        // null.
        loader.loadCreativeId(new java.lang.ref.WeakReference<>(new Object()));
        assertNull(loader.getCreativeId());

        // A rewarded ad's markup without a video source is not a video, though the ad before it was.
        IronSourceRewardedAd rewarded = new IronSourceRewardedAd(config, AdSdk.IRONSOURCE, AdFormat.REWARDED, "pl-v");
        // This is the array-form seatbid with a video URL, so the expected results are id cr-a and
        // type VIDEO.
        rewarded.fetchAdMarkup(new java.lang.ref.WeakReference<>(new IronSourceAd("pl-v", "{\"seatbid\":[{\"bid\":[{\"crid\":\"cr-a\",\"ext\":{\"videoData\":{\"videoSource\":{\"url\":\"https://v.example/v.mp4\"}}}}]}]}")));
        assertEquals("cr-a", rewarded.getCreativeId());
        assertEquals(AdSourceType.VIDEO, rewarded.getAdType());
        // reset runs between the two markups. The second has an empty video URL and uses the
        // creativeId key, which gives cr-v and UNKNOWN.
        rewarded.reset();
        rewarded.fetchAdMarkup(new java.lang.ref.WeakReference<>(new IronSourceAd("pl-v", "{\"seatbid\":{\"bid\":[{\"creativeId\":\"cr-v\",\"ext\":{\"videoData\":{\"videoSource\":{\"url\":\"\"}}}}]}}")));
        assertEquals("cr-v", rewarded.getCreativeId());
        assertEquals(AdSourceType.UNKNOWN, rewarded.getAdType());
    }
}
