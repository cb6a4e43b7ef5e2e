/*
 * Runs Audience Network ads through the AppHarbr facade against a local BackendRun. setUp empties
 * AdRequestManager's pending requests and writes a config with native, interstitial and rewarded
 * sections for the network. It then starts the SDK under the default app key. The native tests
 * read the report and init bodies through sent(). The interstitial tests show a page in
 * AudienceNetworkActivity, hand the ad to an InterstitialVerifier and answer the page's scripts
 * until a params request arrives. The rewarded test checks listener passthrough and the data sent
 * on load, and the last test checks what NativeAdJsonConverter accepts.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkActivity;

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
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A publisher's Audience Network ads through the facade, the network's part played here: it
 * builds each ad with the response it loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookAdsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendRun run;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // pendingRequests is static and is cleared while holding AdRequestManager.lock, so no
        // request left by an earlier test reaches this one.
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        // The config JSON is URL-encoded into the "json" string field of config.json. The native
        // data and rewarded tag sections name request_id as "me" and list "user" under keys.
        BackendRun.write(folder.getRoot(), BackendRun.APP_KEY + "/config.json", "{\"json\":\"" + URLEncoder.encode(
                "{\"adSdks\":{\"facebook\":{\"native\":{\"data\":{\"me\":\"request_id\",\"keys\":[\"user\"],\"md\":2}},"
                        + "\"interstitial\":{\"wv\":{\"jsonMD\":8}},\"rewarded\":{\"tag\":{\"me\":\"request_id\",\"keys\":[\"user\"],\"md\":2}}}}}", "utf-8") + "\"}");
        context = RuntimeEnvironment.getApplication();
        BackendRun.start(context, new AHSdkConfiguration(BackendRun.APP_KEY));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * The first %s fills "ct" and the second "video_url". The same body also carries request_id
     * req-9 and a "user" value.
     */
    private static final String RESPONSE = "{\"request_id\":\"req-9\",\"ct\":\"%s\",\"title\":\"Fresh bread\",\"body\":\"Baked daily\","
            + "\"call_to_action\":\"Order\",\"icon\":\"https://cdn.example/icon.png\",\"cover\":\"https://cdn.example/cover.png\""
            + ",\"video_url\":\"%s\",\"user\":\"u-1\"}";

    /** The bodies the gateway's report and GeoEdge's init received, once both are in. */
    private List<JSONObject> sent() throws Exception {
        // Waits until both endpoints have a request, then returns the first body of each: the
        // report first, the init second.
        assertTrue(BackendRun.await(() -> !run.backend.received("/api/report").isEmpty()
                && !run.backend.received("/sdk/v1/init").isEmpty()));
        return List.of(new JSONObject(run.backend.received("/api/report").get(0).body),
                new JSONObject(run.backend.received("/sdk/v1/init").get(0).body));
    }

    @Test
    public void videoNativeAdIsReportedWithItsContentAsVideo() throws Exception {
        AppHarbr.addNativeAd(new NativeAd("plc-1", String.format(RESPONSE, "video", "https://cdn.example/v.mp4")), null);

        // Both bodies must carry the same ad fields. The ad content sits in a "jsonData" string
        // that is parsed again.
        for (JSONObject body : sent()) {
            JSONObject json = new JSONObject(body.getString("jsonData"));
            assertEquals("Fresh bread", json.getString("headline"));
            assertEquals("Baked daily", json.getString("body"));
            assertEquals("Order", json.getString("callToActionText"));
            assertEquals("https://cdn.example/cover.png", json.getString("coverImage"));
            assertEquals("VIDEO", json.getString("creativeType"));
            assertEquals("plc-1", body.getString("adUnitId"));
            assertEquals("FACEBOOK", body.getString("adSdk"));
            assertEquals("NATIVE", body.getString("adFormat"));
            // A "video" ct with a video URL turns a native ad into UNIFIED_NATIVE_AD_WITH_VIDEO
            // with creativeType VIDEO.
            assertEquals("UNIFIED_NATIVE_AD_WITH_VIDEO", body.getString("adType"));
        }
    }

    @Test
    public void nativeBannerAdIsReportedWithItsContentAndRequestId() throws Exception {
        AppHarbr.addNativeBannerAd(new NativeBannerAd("plc-2", String.format(RESPONSE, "image", "")), null);

        for (JSONObject body : sent()) {
            JSONObject json = new JSONObject(body.getString("jsonData"));
            assertEquals("Fresh bread", json.getString("headline"));
            assertEquals("https://cdn.example/icon.png", json.getString("icon"));
            assertEquals("plc-2", body.getString("adUnitId"));
            // The creative id is the response's request_id.
            assertEquals("req-9", body.getString("creativeId"));
            assertEquals("NATIVE_BANNER_AD", body.getString("adType"));
            // With ct "image" and an empty video_url, no creativeType is sent.
            assertFalse(json.has("creativeType"));
        }
    }

    /** The network shows an interstitial page in its activity; the mediation platform hands the ad to the verifier. */
    private AudienceNetworkActivity showInterstitial(String html, List<AdBlockReason[]> blocked) throws Exception {
        AudienceNetworkActivity activity = Robolectric.buildActivity(AudienceNetworkActivity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        webView.loadUrl("https://ads.example/interstitial");
        // A stub mediation platform that only records the block reasons it is given.
        MediationEvent platform = new MediationEvent() {
            @Override public void reset() { }
            @Override public void register(Object adId, AdFormat adFormat, int sdkId, String sdkName) { }
            @Override public void verify(Object adId, AdQualityListener listener) { }
            @Override public void release() { }
            @Override public void onAdBlocked(Object ad, String adUnitId, AdFormat format, AdBlockReason[] reasons) { blocked.add(reasons); }
            @Override public void onAdNotVerified(Object ad, AdFormat f, DirectMediationAdNotVerifyReason r, int id, String name, long ms) { }
        };
        Object ad = new Object();
        InterstitialVerifier verifier = new InterstitialVerifier(ad, new EventsBridge());
        // The ad is registered with the platform first, then verified with no listener. The
        // verifier then picks the network handler.
        verifier.verifyAd(ad, null, AdSdk.FACEBOOK, "unit-1", "plc-3", null, null, null, platform);
        verifier.verifyAdWithListener(ad, null, AdSdk.FACEBOOK, "unit-1", "plc-3", null, null, null, null);
        assertTrue(verifier.adNetworkHandler instanceof FacebookInterstitialWrapper);
        // Callbacks are kept by identity, so each evaluated script is answered once even if it
        // stays the last one across polls.
        Set<ValueCallback<String>> answered = Collections.newSetFromMap(new IdentityHashMap<>());
        BackendRun.await(() -> {
            ValueCallback<String> callback = shadowOf(webView).getLastEvaluatedJavascriptCallback();
            if (callback != null && answered.add(callback)) {
                String script = shadowOf(webView).getLastEvaluatedJavascript();
                // JSONObject.quote turns the html into a JSON string literal, quotes and all.
                callback.onReceiveValue(script.contains("getHtml") ? "{\"html\":" + JSONObject.quote(html) + "}" : "null");
            }
            // Polling stops once the params request is posted, and the await's result is not
            // checked here.
            return !run.backend.received("/sdk/v1/params").isEmpty();
        });
        return activity;
    }

    @Test
    public void interstitialNamingABlockedDomainIsClosedAndReported() throws Exception {
        List<AdBlockReason[]> blocked = new CopyOnWriteArrayList<>();
        AudienceNetworkActivity activity = showInterstitial("<img src=\"https://cdn.bad.example/i.png\">", blocked);

        // The image host is on the backend's blocklist: the activity must finish and a report must
        // go out.
        assertTrue(BackendRun.await(() -> activity.isFinishing() && !run.backend.received("/api/report").isEmpty()));
        assertEquals(AdBlockReason.BLOCKLISTED_DOMAIN, blocked.get(0)[0]);
        JSONObject report = new JSONObject(run.backend.received("/api/report").get(0).body);
        assertEquals("plc-3", report.getString("adUnitId"));
        assertEquals("FACEBOOK", report.getString("adSdk"));
    }

    @Test
    public void cleanInterstitialRunsOn() throws Exception {
        List<AdBlockReason[]> blocked = new CopyOnWriteArrayList<>();
        AudienceNetworkActivity activity = showInterstitial("<a href=\"https://shop.example/buy\">Buy</a>", blocked);

        // For a clean page the params body has inject set to false.
        assertFalse(new JSONObject(run.backend.received("/sdk/v1/params").get(0).body).getBoolean("inject"));
        assertFalse(activity.isFinishing());
        assertTrue(blocked.isEmpty());
    }

    @Test
    public void rewardedAdPassesEveryEventToTheAppAndSendsItsDataOnLoad() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        S2SRewardedVideoAdListener app = new S2SRewardedVideoAdListener() {
            @Override public void onError(Ad ad, AdError adError) { heard.add("error"); }
            @Override public void onAdLoaded(Ad ad) { heard.add("loaded"); }
            @Override public void onAdClicked(Ad ad) { heard.add("clicked"); }
            @Override public void onLoggingImpression(Ad ad) { heard.add("impression"); }
            @Override public void onRewardedVideoCompleted() { heard.add("completed"); }
            @Override public void onRewardedVideoClosed() { heard.add("closed"); }
            @Override public void onRewardServerSuccess() { heard.add("rewarded"); }
            @Override public void onRewardServerFailed() { heard.add("not rewarded"); }
        };
        RewardedVideoAd ad = new RewardedVideoAd("plc-4", String.format(RESPONSE, "video", "https://cdn.example/v.mp4"));
        // The facade returns a wrapper. Its getAdCallback is the listener the network would call,
        // and it forwards events to the app's listener.
        FacebookRewardedAd wrapper = AppHarbr.addRewardedVideoAd(ad, app, null);
        S2SRewardedVideoAdListener network = (S2SRewardedVideoAdListener) wrapper.getAdCallback();

        network.onAdLoaded(ad);
        // Loading makes the handler parse the response: req-9 becomes the request id, and ct
        // "video" makes the ad a VIDEO source.
        FacebookRewardedData data = ((FacebookRewardedAdHandler) wrapper.adAdapter).rewardedData;
        assertEquals("req-9", data.getRequestId());
        assertEquals(AdSourceType.VIDEO, data.getAdType());
        assertTrue(BackendRun.await(() -> !run.backend.received("/sdk/v1/init").isEmpty()));
        JSONObject init = new JSONObject(run.backend.received("/sdk/v1/init").get(0).body);
        assertEquals("plc-4", init.getString("adUnitId"));
        assertEquals("REWARDED", init.getString("adFormat"));
        JSONObject json = new JSONObject(init.getString("jsonData"));
        assertEquals("Order", json.getString("call_to_action"));
        // The call_to_action reaches the init data, but "user", which is listed under the config's
        // keys, is not sent.
        assertFalse(json.has("user"));

        network.onLoggingImpression(ad);
        network.onAdClicked(ad);
        network.onRewardedVideoCompleted();
        network.onRewardServerSuccess();
        network.onRewardServerFailed();
        network.onRewardedVideoClosed();
        network.onError(ad, new AdError(2001, "internal"));
        // Every network event reaches the app once, in the order fired.
        assertEquals(List.of("loaded", "impression", "clicked", "completed", "rewarded", "not rewarded", "closed", "error"), heard);
    }

    @Test
    public void converterTakesOnlyAudienceNetworkAdsAndJsonData() throws Exception {
        NativeAdJsonConverter converter = new NativeAdJsonConverter();
        JSONObject data = new JSONObject().put("ct", "video");
        // A plain string is not an Audience Network ad, so toJson gives null.
        assertNull(converter.toJson("not an ad"));
        assertSame(data, converter.extractJson("ad", () -> data));
        // extractJson hands back the supplied JSONObject itself, but gives null when the supplier
        // yields a non-JSON value.
        assertNull(converter.extractJson("ad", () -> "<html>"));
    }
}
