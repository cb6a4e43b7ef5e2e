/*
 * Runs ads from one ad network through the AppHarbr facade and its rewarded verifier, with the
 * test playing both the network and the page. setUp empties pending requests, writes a config for
 * banner, interstitial and rewarded formats, and starts the SDK. spot() creates an ad spot whose
 * unit controller holds markup and a WebView. awaitWithPage answers each script the SDK evaluates
 * on that WebView while it waits for a condition. The banner and interstitial helpers fire the
 * network's listener events through the wrapper's callback. handOver registers a rewarded ad with
 * the direct mediation verifier, naming its spot in the extra data. The markup decides the
 * variant, and the page or VAST content decides whether an ad is blocked.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.appharbr.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;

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

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Fyber ads through the facade and the rewarded verifier; the test plays the network (the banner in
 * its container, the ad spots with their unit controller's markup and WebView, the activity a
 * full-screen ad shows in, the listeners' events) and the page's script engine.
 */
@RunWith(RobolectricTestRunner.class)
public class FyberVerificationTest {

    /**
     * BAD names a blocklisted image host, CLEAN has only a shop link, and VAST's MediaFile sits on
     * the blocklisted host.
     */
    private static final String BAD = "<html><body><img src=\"https://cdn.bad.example/i.png\"></body></html>";
    private static final String CLEAN = "<html><body><a href=\"https://shop.example/buy\">Buy</a></body></html>";
    private static final String VAST = "<VAST version=\"3.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
            + "<MediaFile>https://cdn.bad.example/v.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendRun run;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> appCalls = new CopyOnWriteArrayList<>();
    /**
     * Holds the reasons from the last block reported through ahListener, or null if nothing was
     * blocked.
     */
    private final AtomicReference<AdBlockReason[]> blocked = new AtomicReference<>();
    private final AHListener ahListener = (ad, unit, format, reasons) -> blocked.set(reasons);
    /**
     * An identity set, so each script callback is answered once while awaits poll.
     */
    private final Set<ValueCallback<String>> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    private Object publisherAd;

    @Before
    public void setUp() throws Exception {
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        BackendRun.writeConfig(folder.getRoot(), "{\"b_delay_time\":300,\"adSdks\":{\"fyber\":{\"banner\":{\"wv\":{\"md\":2}},"
                + "\"interstitial\":{\"wv\":{\"md\":2}},\"rewarded\":{\"wv\":{\"md\":2}}}}}");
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

    /** The network's ad spot, asked for spotId: its unit controller holds the markup and the WebView. */
    private WebView spot(String spotId, String markup) {
        WebView webView = page("https://ads.example/" + spotId);
        InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot();
        // The spot is asked for spotId, which ties it to that id for later lookup.
        spot.requestAd(spotId);
        // The controller holds both the markup and the WebView the SDK reads for this spot.
        spot.addUnitController(new InneractiveFullscreenUnitController(markup, webView));
        return webView;
    }

    private Activity show(WebView webView) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(webView);
        return activity;
    }

    /** The page's script engine answers the SDK's scripts while the main looper runs. */
    private boolean awaitWithPage(WebView webView, String html, BooleanSupplier condition) throws Exception {
        return BackendRun.await(() -> {
            ValueCallback<String> callback = shadowOf(webView).getLastEvaluatedJavascriptCallback();
            // Only a callback not yet answered gets a reply: a getHtml script gets the given html,
            // any other script gets "null".
            if (callback != null && answered.add(callback)) {
                String script = shadowOf(webView).getLastEvaluatedJavascript();
                callback.onReceiveValue(script.contains("getHtml") ? "{\"html\":" + JSONObject.quote(html) + "}" : "null");
            }
            return condition.getAsBoolean();
        });
    }

    private String reportPayload() throws Exception {
        assertTrue(BackendRun.await(() -> !run.backend.received("/api/report").isEmpty()));
        // The report's "payload" field carries the block reasons as text.
        return new JSONObject(run.backend.received("/api/report").get(0).body).getString("payload");
    }

    private BannerListener loadBanner(WebView page) {
        FrameLayout container = new FrameLayout(context);
        container.addView(page);
        publisherAd = new FyberBannerWrapper("banner-1", container);
        // The facade wraps the app's listener. The events below go through the wrapper's callback
        // as the network would send them.
        FyberBannerAd ad = AppHarbr.addBannerView((FyberBannerWrapper) publisherAd, new BannerListener() {
            @Override public void onLoad(String id) { appCalls.add("load " + id); }
            @Override public void onShow(String id, ImpressionData data) { appCalls.add("show " + id); }
            @Override public void onError(String id, BannerError error) { appCalls.add("error " + id); }
            @Override public void onClick(String id) { appCalls.add("click " + id); }
            @Override public void onRequestStart(String id) { appCalls.add("request " + id); }
        }, ahListener);
        BannerListener network = (BannerListener) ad.getAdCallback();
        network.onRequestStart("banner-1");
        network.onLoad("banner-1");
        // Request, load and show are fired before the page is answered, so verification starts on
        // a shown banner.
        network.onShow("banner-1", new ImpressionData());
        return network;
    }

    @Test
    public void blockedBannerIsBlankedAndReportedAndTheAppHearsEveryEvent() throws Exception {
        WebView page = page("https://ads.example/banner");
        BannerListener network = loadBanner(page);

        assertTrue(awaitWithPage(page, BAD, () -> blocked.get() != null));
        assertEquals(AdBlockReason.BLOCKLISTED_DOMAIN, blocked.get()[0]);
        // A blocked banner is blanked by loading data with the base URL about:blank.
        assertEquals("about:blank", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(reportPayload().contains("BLOCKLISTED_DOMAIN"));
        network.onClick("banner-1");
        network.onError("banner-1", new BannerError());
        // Click and error still reach the app after the block, and all five events arrive once, in
        // order.
        assertEquals(List.of("request banner-1", "load banner-1", "show banner-1", "click banner-1", "error banner-1"), appCalls);
    }

    @Test
    public void cleanBannerReachesGeoEdgeAndRunsOn() throws Exception {
        WebView page = page("https://ads.example/banner");
        loadBanner(page);

        assertTrue(awaitWithPage(page, CLEAN, () -> !run.backend.received("/sdk/v1/params").isEmpty()));
        assertNull(blocked.get());
        // A clean banner is never blanked, so no loadDataWithBaseURL call was made.
        assertNull(shadowOf(page).getLastLoadDataWithBaseURL());
    }

    /** The publisher's interstitial: the network says it is available, shows it and hides it. */
    private void interstitial(WebView page, String html, Class<?> variant) throws Exception {
        publisherAd = new FyberInterstitialAd("inter-1");
        FyberInterstitialWrapper wrapper = AppHarbr.addInterstitial((FyberInterstitialAd) publisherAd, new InterstitialListener() {
            @Override public void onAvailable(String id) { appCalls.add("available"); }
            @Override public void onShow(String id, ImpressionData data) { appCalls.add("show"); }
            @Override public void onClick(String id) { appCalls.add("click"); }
            @Override public void onHide(String id) { appCalls.add("hide"); }
            @Override public void onShowFailure(String id, ImpressionData data) { appCalls.add("failure"); }
            @Override public void onUnavailable(String id) { appCalls.add("unavailable"); }
            @Override public void onRequestStart(String id) { appCalls.add("request"); }
        }, ahListener);
        InterstitialListener network = (InterstitialListener) wrapper.getAdCallback();
        network.onAvailable("inter-1");
        // The adapter exists right after onAvailable and before the ad is shown.
        assertTrue(variant.isInstance(wrapper.adAdapter));
        Activity activity = show(page);
        network.onShow("inter-1", new ImpressionData());
        // A blocked full-screen ad must both report the block and finish its activity.
        assertTrue(awaitWithPage(page, html, () -> blocked.get() != null && activity.isFinishing()));
        assertTrue(reportPayload().contains("BLOCKLISTED_DOMAIN"));
        network.onHide("inter-1");
        // Only the events fired here reach the app, and the blocking adds none of its own.
        assertEquals(List.of("available", "show", "hide"), appCalls);
        // Hiding the ad releases the adapter.
        assertNull(wrapper.adAdapter);
    }

    @Test
    public void mraidInterstitialNamingABlockedDomainIsClosedAndReported() throws Exception {
        WebView page = spot("spot-i", "<html><script src=\"mraid.js\"></script></html>");
        // MRAID markup selects FyberRewardedAd, even for an interstitial.
        interstitial(page, BAD, FyberRewardedAd.class);
    }

    @Test
    public void vastInterstitialWhoseDocumentNamesABlockedDomainIsClosedAndReported() throws Exception {
        WebView endCard = spot("spot-v", VAST);
        // The page itself is clean. The VAST markup selects the VAST variant, and its MediaFile
        // host causes the block.
        interstitial(endCard, CLEAN, FyberRewardedVastAd.class);
    }

    /** A mediation platform hands its rewarded ad to the facade's verifier, with the spot in its extra data. */
    private Activity handOver(String spotId, WebView page) {
        publisherAd = new Object();
        AdVerifier verifier = AppHarbr.getDirectMediationVerifier(AdFormat.REWARDED, publisherAd);
        // The spot id travels in the extra data. The activity is shown between registration and
        // verifyAdWithListener.
        verifier.verifyAd(publisherAd, null, AdSdk.FYBER, "med-unit", "rw-1", null, null, Map.of("spotId", spotId), null);
        Activity activity = show(page);
        verifier.verifyAdWithListener(publisherAd, null, AdSdk.FYBER, "med-unit", "rw-1", null, null, null, null);
        return activity;
    }

    @Test
    public void cleanMraidRewardedAdReachesGeoEdgeAndRunsOn() throws Exception {
        WebView page = spot("spot-r", "<html><script src=\"mraid.js\"></script></html>");
        // A second spot created later checks that the verifier finds the named spot, not the
        // newest.
        spot("spot-other", "<html></html>");
        Activity activity = handOver("spot-r", page);

        assertTrue(awaitWithPage(page, CLEAN, () -> !run.backend.received("/sdk/v1/params").isEmpty()));
        assertFalse(activity.isFinishing());
        assertTrue(run.backend.received("/api/report").isEmpty());
    }

    @Test
    public void escapedVastRewardedAdNamingABlockedDomainIsClosedAndReported() throws Exception {
        // The VAST is stored with its angle brackets HTML-escaped, and it must still be read and
        // blocked.
        WebView endCard = spot("spot-rv", VAST.replace("<", "&lt;").replace(">", "&gt;"));
        spot("spot-newer", "<html></html>");
        Activity activity = handOver("spot-rv", endCard);

        assertTrue(awaitWithPage(endCard, CLEAN, activity::isFinishing));
        assertTrue(reportPayload().contains("BLOCKLISTED_DOMAIN"));
    }

    @Test
    public void rewardedAdIsReadFromTheSpotWhoseIdIsTheExtraDatasNotOneContainingIt() throws Exception {
        WebView page = spot("70431", "<html><script src=\"mraid.js\"></script></html>");
        // "704319" contains "70431". Blocking the page of spot 70431 shows the spot was found by
        // exact id.
        spot("704319", "<html><script src=\"mraid.js\"></script></html>");
        Activity activity = handOver("70431", page);

        assertTrue(awaitWithPage(page, BAD, activity::isFinishing));
    }

    private AdAdapter handler(AdSdk mediator, Map<String, Object> extraData) {
        AdInfo adInfo = new AdInfo(mediator, new Object(), "unit");
        adInfo.setExtraData(extraData);
        // Builds the adapter straight from the factory for an ad whose extra data may name a spot.
        return new FyberAdNetworkFactory().createAdapter(new AdAdapterParams(new EventsBridge(), adInfo, adInfo.getAdObject(),
                new EventBus(AppCoroutines.INSTANCE.getScope()), null, null, null, null));
    }

    @Test
    public void placementKeyFollowsTheMediatorAndTheSpotsMarkupPicksTheVariant() {
        // MAX passes the placement under "placement_id", APPODEAL under "spotId".
        assertEquals("placement_id", new FyberRewardedAdFactory().getPlacementKey(AdSdk.MAX));
        assertEquals("spotId", new FyberRewardedAdFactory().getPlacementKey(AdSdk.APPODEAL));
        spot("spot-m", VAST);
        spot("spot-n", "<html></html>");

        assertTrue(handler(AdSdk.MAX, Map.of("placement_id", "spot-m")) instanceof FyberRewardedVastAd);
        assertTrue(handler(AdSdk.APPODEAL, Map.of("spotId", "spot-m")) instanceof FyberRewardedVastAd);
        // Under another mediator "placement_id" is not the key: no placement, the newest spot.
        assertTrue(handler(AdSdk.APPODEAL, Map.of("placement_id", "spot-m")) instanceof FyberRewardedAd);
    }
}
