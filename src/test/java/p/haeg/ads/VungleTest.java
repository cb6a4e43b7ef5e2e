/*
 * Tests AppHarbr's handling of Vungle ads under Robolectric, against a local backend whose config
 * has Vungle banner, interstitial and rewarded sections. Publisher ads go through addBannerView,
 * addInterstitial or addRewardedAd, which return a PlayAdCallback passing events on to the app's
 * own callback. Mediated banners sit inside a GMA AdView or a MAX view. awaitWithPage answers the
 * SDK's page scripts with the chosen HTML and tag. The tests then check for a block (blank page,
 * finishing activity, report) or for the params sent to the backend. The last test reads
 * Advertisement data directly through VungleAdData, chosen by placement.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.mediators.vungle.interstitial.VungleInterstitialAd;
import com.appharbr.sdk.engine.mediators.vungle.rewarded.VungleRewardedAd;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxAdView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;
import com.vungle.warren.model.Advertisement;
import com.vungle.warren.ui.VungleActivity;
import com.vungle.warren.ui.view.VungleBannerView;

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

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Vungle ads: the publisher's banner, interstitial and rewarded ad played with the callback the
 * facade hands out, and a Vungle banner mediated by a GMA banner. The test plays the host, the
 * network (its views, activity and Advertisement) and the page.
 */
@RunWith(RobolectricTestRunner.class)
public class VungleTest {

    private static final String BAD = "<html><body><img src=\"https://cdn.bad.example/i.png\"></body></html>";
    private static final String CLEAN = "<html><body>fresh bread</body></html>";
    /**
     * This is what the page returns for getTag, and the GMA case expects it back in params after
     * Base64 decoding.
     */
    private static final String TAG = "<script src='https://tag.example/t.js'></script>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendRun run;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the last reasons the listener got; null means nothing was blocked.
     */
    private final AtomicReference<AdBlockReason[]> blocked = new AtomicReference<>();
    private final AHListener listener = (ad, unit, format, reasons) -> blocked.set(reasons);
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Compared by identity, so each callback the SDK hands to evaluateJavascript is answered once,
     * even though await polls again and again.
     */
    private final Set<ValueCallback<String>> answered = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /**
     * One test replaces this with the Base64 form of TAG.
     */
    private String tag = TAG;

    /** The app's own play callback: it notes each event it hears. */
    private final PlayAdCallback app = new PlayAdCallback() {
        @Override public void creativeId(String creativeId) { heard.add("creativeId"); }
        @Override public void onAdStart(String id) { heard.add("start"); }
        @Override public void onAdEnd(String id, boolean completed, boolean isCTAClicked) { heard.add("end3"); }
        @Override public void onAdEnd(String id) { heard.add("end"); }
        @Override public void onAdClick(String id) { heard.add("click"); }
        @Override public void onAdRewarded(String id) { heard.add("rewarded"); }
        @Override public void onAdLeftApplication(String id) { heard.add("left"); }
        @Override public void onError(String id, VungleException exception) { heard.add("error"); }
        @Override public void onAdViewed(String id) { heard.add("viewed"); }
    };

    /** The network's ad view: the page, and the Advertisement the network keeps beside it. */
    static final class NetworkView extends FrameLayout {
        final Advertisement advertisement;

        NetworkView(WebView page, Advertisement advertisement) {
            super(page.getContext());
            this.advertisement = advertisement;
            addView(page);
        }
    }

    /** What the network keeps of the ads it loaded. */
    static final class Loaded {
        final Advertisement[] advertisements;

        Loaded(Advertisement... advertisements) {
            this.advertisements = advertisements;
        }
    }

    @Before
    public void setUp() throws Exception {
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        // Banner, interstitial and rewarded each get a Vungle section; the banner adds fview and
        // data entries.
        BackendRun.writeConfig(folder.getRoot(), "{\"b_delay_time\":300,\"adSdks\":{\"admob\":{},\"max\":{},\"vungle\":{"
                + "\"banner\":{\"wv\":{\"md\":4},\"fview\":{\"md\":4},\"data\":{\"md\":6}},"
                + "\"interstitial\":{\"wv\":{\"md\":8}},\"rewarded\":{\"wv\":{\"md\":8}}}}}");
        BackendRun.start(context, new AHSdkConfiguration(BackendRun.APP_KEY));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private WebView page(String url) {
        WebView webView = new WebView(context);
        webView.loadUrl(url);
        return webView;
    }

    /** The page's script engine answers the SDK's scripts while the main looper runs. */
    private boolean awaitWithPage(WebView webView, String html, BooleanSupplier condition) throws Exception {
        // On each pass, a callback not yet answered gets a reply chosen by its script. A getHtml
        // script gets the HTML as a JSON field. A getTag script gets tag plus ltag set to the
        // string "null". Any other script gets "null".
        return BackendRun.await(() -> {
            ValueCallback<String> callback = shadowOf(webView).getLastEvaluatedJavascriptCallback();
            if (callback != null && answered.add(callback)) {
                String script = shadowOf(webView).getLastEvaluatedJavascript();
                callback.onReceiveValue(script.contains("getHtml") ? "{\"html\":" + JSONObject.quote(html) + "}"
                        : script.contains("getTag") ? "{\"tag\":" + JSONObject.quote(tag) + ",\"ltag\":\"null\"}" : "null");
            }
            return condition.getAsBoolean();
        });
    }

    private JSONObject received(String path) throws Exception {
        // Waits until the path has a request, then parses the body of the first one.
        assertTrue(BackendRun.await(() -> !run.backend.received(path).isEmpty()));
        return new JSONObject(run.backend.received(path).get(0).body);
    }

    /** Vungle shows a full-screen ad in its activity. */
    private VungleActivity show(FrameLayout adView) {
        VungleActivity activity = Robolectric.buildActivity(VungleActivity.class).setup().get();
        activity.setContentView(adView);
        return activity;
    }

    /**
     * Each PlayAdCallback method is called once, in the order the first test's expected list
     * follows.
     */
    private void playEveryEvent(PlayAdCallback callback) {
        callback.creativeId("c");
        callback.onAdStart("p");
        callback.onAdViewed("p");
        callback.onAdClick("p");
        callback.onAdRewarded("p");
        callback.onAdLeftApplication("p");
        callback.onError("p", new VungleException(10));
        callback.onAdEnd("p", true, false);
        callback.onAdEnd("p");
    }

    @Test
    public void theAppsCallbackHearsEveryEventOfEachAd() throws Exception {
        List<String> all = java.util.Arrays.asList("creativeId", "start", "viewed", "click", "rewarded", "left", "error", "end3", "end");
        // The callback returned by the facade passes every event to app in the same order; heard
        // is cleared before the next ad format.
        playEveryEvent(AppHarbr.addBannerView(new VungleBanner(context), app, listener));
        assertEquals(all, heard);
        heard.clear();
        playEveryEvent(AppHarbr.addInterstitial(new VungleInterstitialAd("inter-1"), app, listener));
        assertEquals(all, heard);
        heard.clear();
        playEveryEvent(AppHarbr.addRewardedAd(new VungleRewardedAd("rv-1"), app, listener));
        assertEquals(all, heard);
    }

    @Test
    public void bannerNamingABlockedDomainIsBlankedAndReported() throws Exception {
        WebView webView = page("https://ads.example/v-banner");
        VungleBanner banner = new VungleBanner(context);
        banner.addView(webView);
        PlayAdCallback callback = AppHarbr.addBannerView(banner, app, listener);
        // On start the check begins, and a blocked banner still passes only "start" to the app.
        callback.onAdStart("banner-1");

        assertTrue(awaitWithPage(webView, BAD, () -> blocked.get() != null));
        assertEquals(AdBlockReason.BLOCKLISTED_DOMAIN, blocked.get()[0]);
        // A blocked page is blanked by loading data with about:blank as its base URL.
        assertEquals("about:blank", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(received("/api/report").getString("payload").contains("BLOCKLISTED_DOMAIN"));
        assertEquals(Collections.singletonList("start"), heard);
    }

    @Test
    public void cleanBannerMediatedByAGmaBannerReachesGeoEdgeWithItsBase64TagDecoded() throws Exception {
        // The page answers getTag with TAG in Base64 without line breaks, and params are expected
        // to carry it decoded.
        tag = Base64.encodeToString(TAG.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        WebView webView = page("https://ads.example/v-gma");
        VungleBannerView vungleView = new VungleBannerView(context);
        vungleView.addView(webView);
        AdView adView = new AdView(context);
        adView.setAdUnitId("/6499/vungle");
        adView.setResponseInfo(new ResponseInfo("com.google.ads.mediation.vungle.VungleMediationAdapter", "{}"));
        adView.addView(vungleView);
        AdMobBannerAdapter adapter = AppHarbr.addBannerView(adView, listener);
        adView.getAdListener().onAdLoaded();
        // The GMA ResponseInfo naming Vungle's adapter leads to VungleBannerAdapter.
        assertTrue(adapter.adAdapter instanceof VungleBannerAdapter);

        assertTrue(awaitWithPage(webView, CLEAN, () -> !run.backend.received("/sdk/v1/params").isEmpty()));
        JSONObject params = received("/sdk/v1/params");
        assertEquals("https://ads.example/v-gma", params.getString("url"));
        assertEquals(TAG, params.getString("tag"));
        // inject is expected to be false for this clean page.
        assertFalse(params.getBoolean("inject"));
        assertNull(blocked.get());
    }

    @Test
    public void bannerMediatedByAMaxBannerIsFoundWithTheAdvertisementOfItsPlacement() throws Exception {
        WebView webView = page("https://ads.example/v-max");
        VungleBanner banner = new VungleBanner(context);
        // The Advertisement's placement "v-place" matches the placementID in the MAX credentials
        // below. Its creative id cr-5 and id ad-5 are expected in the params.
        banner.addView(new NetworkView(webView, new Advertisement("ad-5", "market-5", "cr-5", "v-place", null)));
        MaxAdView maxView = new MaxAdView("max-unit-1", context);
        maxView.addView(banner);
        // The app's own MAX listener, which the wrapper's takes the place of.
        maxView.setListener((MaxAdViewAdListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MaxAdViewAdListener.class}, (proxy, method, args) -> null));
        MaxBannerAdapter adapter = AppHarbr.addBannerView(maxView, listener);
        Bundle credentials = new Bundle();
        credentials.putString("placementID", "v-place");
        ((MaxAdViewAdListener) MaxAdHelper.INSTANCE.getAdListener(maxView)).onAdLoaded(new MaxAd("max-unit-1", "max-cr", "Vungle",
                new MaxAdWaterfallInfo(List.of(new MaxNetworkResponseInfo(new MaxMediatedNetworkInfo("Vungle",
                        "com.applovin.mediation.adapters.VungleMediationAdapter"), MaxNetworkResponseInfo.AdLoadState.AD_LOADED, credentials))), banner));
        assertTrue(adapter.adAdapter instanceof VungleBannerAdapter);

        assertTrue(awaitWithPage(webView, CLEAN, () -> !run.backend.received("/sdk/v1/params").isEmpty()));
        JSONObject params = received("/sdk/v1/params");
        assertEquals("cr-5", params.getString("creativeId"));
        assertEquals("ad-5", new JSONObject(params.getString("tag")).getString("id"));
    }

    @Test
    public void interstitialNamingABlockedDomainIsClosedInItsActivityAndReported() throws Exception {
        WebView webView = page("https://ads.example/v-inter");
        // The activity is shown before the interstitial is registered. The Advertisement's
        // placement "inter-1" matches the ad's id.
        VungleActivity activity = show(new NetworkView(webView, new Advertisement("ad-7", "market-7", "cr-7", "inter-1", null)));
        PlayAdCallback callback = AppHarbr.addInterstitial(new VungleInterstitialAd("inter-1"), app, listener);
        callback.onAdStart("inter-1");

        assertTrue(awaitWithPage(webView, BAD, () -> blocked.get() != null && activity.isFinishing()));
        JSONObject report = received("/api/report");
        assertTrue(report.getString("payload").contains("BLOCKLISTED_DOMAIN"));
        // The report's ad unit id is the Advertisement's market id.
        assertEquals("market-7", report.getString("adUnitId"));
    }

    @Test
    public void cleanRewardedAdReachesGeoEdgeWithItsAdvertisementAndRunsOn() throws Exception {
        WebView webView = page("https://ads.example/v-rv");
        // The media URL is what gives this Advertisement a video.
        VungleActivity activity = show(new NetworkView(webView, new Advertisement("ad-8", "market-8", "cr-8", "rv-1", "https://media.example/v.mp4")));
        PlayAdCallback callback = AppHarbr.addRewardedAd(new VungleRewardedAd("rv-1"), app, listener);
        callback.onAdStart("rv-1");

        assertTrue(awaitWithPage(webView, CLEAN, () -> !run.backend.received("/sdk/v1/params").isEmpty()));
        JSONObject params = received("/sdk/v1/params");
        assertEquals("https://ads.example/v-rv", params.getString("url"));
        // webViewData carries the Advertisement's id.
        assertEquals("ad-8", params.getString("webViewData"));
        assertEquals("cr-8", new JSONObject(params.getString("tag")).getString("creativeId"));
        assertFalse(activity.isFinishing());
        assertNull(blocked.get());
        callback.onAdEnd("rv-1", true, false);
        // After the check, onAdEnd still reaches the app, so the app heard exactly start and the
        // three-argument end.
        assertEquals(java.util.Arrays.asList("start", "end3"), heard);
    }

    @Test
    public void adDataServesTheAdvertisementWhosePlacementMatches() {
        // The first advertisement has no placement; the second and third are "p-1" and "p-2", and
        // only the third has a video URL.
        Object ad = new Loaded(new Advertisement("a0", "m0", "c0", null, null), new Advertisement("a1", "m1", "c1", "p-1", null),
                new Advertisement("a2", "m2", "c2", "p-2", "https://media.example/v.mp4"));
        // The constructor reference fills the data-adapter interface, giving each call a new
        // RefGenericConfigAdNetworksDetails.
        VungleDataAdapter config = RefGenericConfigAdNetworksDetails::new;
        VungleAdData data = new VungleAdData(config, AdSdk.VUNGLE, AdFormat.REWARDED, AdSdkListenerKey.VUNGLE_REWARDED_ADVERTISEMENT, "p-2");
        // Placement "p-2" picks the third advertisement, so every value ends in 2.
        assertEquals("c2", data.getCreativeId(ad));
        assertEquals("a2", data.getAdId(ad));
        assertEquals("m2", data.getAdMarketId(ad));
        // The video URL makes hasVideo true and the type VIDEO.
        assertTrue(data.hasVideo());
        assertEquals(AdSourceType.VIDEO, data.getAdType());

        VungleAdData other = new VungleAdData(config, AdSdk.VUNGLE, AdFormat.BANNER, AdSdkListenerKey.VUNGLE_BANNER_OBJECT, "p-1");
        assertEquals("c1", other.getCreativeId(ad));
        // Placement "p-1" picks the second advertisement, which has no video URL.
        assertFalse(other.hasVideo());
        // Without a placement, or with one that no advertisement names, nothing is served.
        VungleAdData none = new VungleAdData(config, AdSdk.VUNGLE, AdFormat.BANNER, AdSdkListenerKey.VUNGLE_BANNER_OBJECT, null);
        assertNull(none.getCreativeId(ad));
        assertNull(new VungleAdData(config, AdSdk.VUNGLE, AdFormat.BANNER, AdSdkListenerKey.VUNGLE_BANNER_OBJECT, "p-9").getAdId(ad));
        // With no advertisement chosen, the type is UNKNOWN rather than a non-video type.
        assertEquals(AdSourceType.UNKNOWN, none.getAdType());
    }
}
