/*
 * Drives the SDK's Ad Manager interstitial and rewarded-interstitial wrappers end to end under
 * Robolectric, with the test acting as the ad network. Each test builds an ad around one shared
 * WebView, hands it to the load callback the wrapper exposes, shows it in an AdActivity, and fires
 * full-screen events on the listener the wrapper put in place of the publisher's. setUp starts a
 * fresh BackendRun and SDK and tearDown stops it, and the requests the backend received are how
 * outcomes are checked. A BAD page must end in a BLOCKLISTED_DOMAIN block, a finishing activity
 * and a report, while a CLEAN page must reach the params and init endpoints with nothing blocked.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebView;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative;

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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A publisher's Ad Manager ads through the facade (and a platform's through the rewarded
 * verifier), the host's part played here: the network loads the ad's page into a WebView, shows it
 * in an AdActivity and fires the callbacks, and the page's script engine answers the SDK's scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class GamVerificationTest {

    /**
     * Page shown in the blocked cases; assertBlockedAndReported expects its image host to come
     * back as BLOCKLISTED_DOMAIN.
     */
    private static final String BAD = "<html><body><img src=\"https://cdn.bad.example/i.png\"></body></html>";
    /**
     * Page shown in the clean cases; it holds only a link, and assertCleanAtGeoEdge expects no
     * block and an open activity.
     */
    private static final String CLEAN = "<html><body><a href=\"https://shop.example/buy\">Buy</a></body></html>";
    /**
     * Adapter class name put in each response; tests swap in other names, such as the Mintegral
     * adapter, to choose which handler the wrapper builds.
     */
    private static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Rebuilt in setUp for every test; its backend's received(path) lists the request bodies the
     * assertions read.
     */
    private BackendRun run;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Publisher callbacks in the order they fired; a thread-safe list because entries are added
     * while the test thread polls and reads it.
     */
    private final List<String> appCalls = new CopyOnWriteArrayList<>();
    /**
     * Reasons from the last onAdBlocked call; it stays null when nothing is blocked, which the
     * clean assertions check.
     */
    private final AtomicReference<AdBlockReason[]> blocked = new AtomicReference<>();
    /**
     * One WebView for the whole test: response() loads a URL into it, the ad objects carry it,
     * show() makes it the activity's content and awaitWithPage feeds pageHtml into it.
     */
    private final WebView webView = new WebView(context);
    /**
     * Set just before the activity is built, so every later awaitWithPage serves the same markup.
     */
    private String pageHtml;
    private AdActivity activity;
    /** The publisher keeps the holder it shows its Ad Manager interstitial from. */
    private final AHGamInterstitialAd holder = new AHGamInterstitialAd();

    /**
     * Each method appends one tag, so a test can compare the exact sequence the wrapper passed
     * through to the publisher.
     */
    private final FullScreenContentCallback appCallback = new FullScreenContentCallback() {
        @Override public void onAdShowedFullScreenContent() { appCalls.add("showed"); }
        @Override public void onAdImpression() { appCalls.add("impression"); }
        @Override public void onAdClicked() { appCalls.add("clicked"); }
        @Override public void onAdDismissedFullScreenContent() { appCalls.add("dismissed"); }
        @Override public void onAdFailedToShowFullScreenContent(AdError error) { appCalls.add("failed"); }
    };

    /**
     * Clears requests queued by an earlier test before starting a new backend and SDK with
     * APP_KEY, so queue counts start from zero.
     */
    @Before
    public void setUp() throws Exception {
        // The shared queue is changed only while holding AdRequestManager.lock.
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        BackendRun.start(context, new AHSdkConfiguration(BackendRun.APP_KEY));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Gives the WebView a creative URL, then returns a response whose JSON carries creative id
     * cr-99 and ad unit /6499/gam; the params assertions expect both values back.
     */
    private ResponseInfo response(String adapter) {
        webView.loadUrl("https://ads.example/creative?id=3");
        return new ResponseInfo(adapter, "{\"creative_id\":\"cr-99\",\"ad_unit\":\"/6499/gam\"}");
    }

    /** The network loads an Ad Manager interstitial (the publisher sets its callback then). */
    private GamInterstitialWrapper loadInterstitial(AdManagerInterstitialAd ad) throws Exception {
        // The publisher's load callback records "loaded" and sets appCallback, which the wrapper
        // is then expected to replace.
        GamInterstitialWrapper wrapper = AppHarbr.addInterstitial(holder, new AdManagerInterstitialAdLoadCallback() {
            @Override public void onAdLoaded(AdManagerInterstitialAd loaded) { appCalls.add("loaded"); loaded.setFullScreenContentCallback(appCallback); }
        }, (adObject, unit, format, reasons) -> blocked.set(reasons));
        ((AdManagerInterstitialAdLoadCallback) wrapper.getAdCallback()).onAdLoaded(ad);
        // Waits until the wrapper's own listener sits on the ad; showing earlier would fire
        // appCallback directly and bypass the wrapper.
        assertTrue(BackendRun.await(() -> ad.getFullScreenContentCallback() == wrapper.fullScreenListener));
        return wrapper;
    }

    /** The network shows the ad in its AdActivity. */
    private FullScreenContentCallback show(FullScreenContentCallback ours, String html) {
        // Stored first so the page served during polling matches what the test meant to show.
        pageHtml = html;
        activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        activity.setContentView(webView);
        // The showed event is fired on the wrapper's listener only after the WebView is the
        // activity's content.
        ours.onAdShowedFullScreenContent();
        return ours;
    }

    /**
     * Blocked path: waits for reasons and a finishing activity together, checks the first reason,
     * then waits for /api/report and checks that its body names BLOCKLISTED_DOMAIN.
     */
    private void assertBlockedAndReported() throws Exception {
        assertTrue(BackendRun.awaitWithPage(webView, pageHtml, () -> blocked.get() != null && activity.isFinishing()));
        assertEquals(AdBlockReason.BLOCKLISTED_DOMAIN, blocked.get()[0]);
        assertTrue(BackendRun.awaitWithPage(webView, pageHtml, () -> !run.backend.received("/api/report").isEmpty()));
        assertTrue(run.backend.received("/api/report").get(0).body.contains("BLOCKLISTED_DOMAIN"));
    }

    /**
     * Clean path: waits until both params and init requests arrived, checks that the params body
     * carries the ad unit from the response with inject false, that nothing was blocked and that
     * the activity stays open; returns params for further checks.
     */
    private JSONObject assertCleanAtGeoEdge() throws Exception {
        assertTrue(BackendRun.awaitWithPage(webView, pageHtml, () -> !run.backend.received("/sdk/v1/params").isEmpty()
                && !run.backend.received("/sdk/v1/init").isEmpty()));
        JSONObject params = new JSONObject(run.backend.received("/sdk/v1/params").get(0).body);
        assertEquals("/6499/gam", params.getString("adUnitId"));
        assertFalse(params.getBoolean("inject"));
        assertNull(blocked.get());
        assertFalse(activity.isFinishing());
        return params;
    }

    /**
     * Even a blocked interstitial must pass every later event to the publisher and leave the
     * holder empty after dismissal.
     */
    @Test
    public void gamInterstitialNamingABlockedDomainIsClosedAndThePublisherHearsEveryEvent() throws Exception {
        AdManagerInterstitialAd ad = new AdManagerInterstitialAd("/6499/gam", response(ADMOB_ADAPTER), webView);
        GamInterstitialWrapper wrapper = loadInterstitial(ad);
        // After load the holder hands back the very ad the network loaded.
        assertSame(ad, holder.getGamInterstitialAd());
        FullScreenContentCallback ours = show(wrapper.fullScreenListener, BAD);

        assertBlockedAndReported();
        ours.onAdImpression();
        ours.onAdClicked();
        ours.onAdDismissedFullScreenContent();
        // Exact order, with the impression, click and dismissal still reaching the publisher after
        // the block.
        assertEquals(List.of("loaded", "showed", "impression", "clicked", "dismissed"), appCalls);
        // Dismissal clears the ad from the holder.
        assertNull(holder.getGamInterstitialAd());
    }

    /**
     * A clean ad reports its creative id, and release restores the publisher's callback.
     */
    @Test
    public void cleanGamInterstitialReachesGeoEdgeAndReleaseGivesTheCallbackBack() throws Exception {
        AdManagerInterstitialAd ad = new AdManagerInterstitialAd("/6499/gam", response(ADMOB_ADAPTER), webView);
        GamInterstitialWrapper wrapper = loadInterstitial(ad);
        show(wrapper.fullScreenListener, CLEAN);

        assertEquals("cr-99", assertCleanAtGeoEdge().getString("creativeId"));
        // Release must put appCallback back on the ad in place of the wrapper's listener.
        wrapper.release();
        assertSame(appCallback, ad.getFullScreenContentCallback());
    }

    /**
     * With an unrecognised adapter name and no block listener, release straight after load still
     * leaves appCallback on the ad.
     */
    @Test
    public void releaseLeavesThePublishersCallbackOnAnInterstitialOfAnUnknownNetwork() throws Exception {
        AdManagerInterstitialAd ad = new AdManagerInterstitialAd("/6499/gam", response("com.example.CustomEventAdapter"), webView);
        GamInterstitialWrapper wrapper = AppHarbr.addInterstitial(holder, new AdManagerInterstitialAdLoadCallback() {
            @Override public void onAdLoaded(AdManagerInterstitialAd loaded) { loaded.setFullScreenContentCallback(appCallback); }
        }, null);
        ((AdManagerInterstitialAdLoadCallback) wrapper.getAdCallback()).onAdLoaded(ad);
        wrapper.release();
        assertSame(appCallback, ad.getFullScreenContentCallback());
    }

    /**
     * The wrapper must find an adapter object held inside the ad, choose the Mintegral wrapper,
     * and still pass the failed-to-show event through.
     */
    @Test
    public void aMintegralAdInsideTheInterstitialIsFoundAndThePublishersPathRunsOn() throws Exception {
        MBridgeCustomAdapterInterstitialVideoNative mintegral = new MBridgeCustomAdapterInterstitialVideoNative();
        // The adapter object is reachable only through this field; the asserts below expect the
        // wrapper to end up holding it as loadedAd.
        AdManagerInterstitialAd ad = new AdManagerInterstitialAd("/6499/gam", response("com.google.ads.mediation.mintegral.MintegralMediationAdapter"), webView) {
            final Object mediated = mintegral;
        };
        GamInterstitialWrapper wrapper = loadInterstitial(ad);

        assertSame(mintegral, wrapper.loadedAd);
        assertTrue(wrapper.adAdapter instanceof MintegralInterstitialWrapper);
        // A show failure on the BAD page ends the sequence at "failed", with no impression or
        // dismissal recorded.
        show(wrapper.fullScreenListener, BAD).onAdFailedToShowFullScreenContent(new AdError(1, "gone"));
        assertEquals(List.of("loaded", "showed", "failed"), appCalls);
    }

    /** The network loads an Ad Manager rewarded interstitial served by the adapter named, if one is. */
    private RewardedInterstitialAd loadRewardedInterstitial(String adapter, List<String> failed) throws Exception {
        ResponseInfo info = response(ADMOB_ADAPTER);
        // The adapter that failed to fill comes before any adapter that served the ad.
        info.getAdapterResponses().add(new AdapterResponseInfo("com.example.FailedAdapter", new AdError(3, "no fill")));
        if (adapter != null) {
            info.getAdapterResponses().add(new AdapterResponseInfo(adapter, null));
        }
        RewardedInterstitialAd ad = new RewardedInterstitialAd("/6499/gam", info, webView);
        // A local holder that hides the interstitial holder field.
        AHGAMRewardedInterstitialAd holder = new AHGAMRewardedInterstitialAd();
        GamRewardedInterstitialWrapper wrapper = AppHarbr.addRewardedInterstitial(holder, new RewardedInterstitialAdLoadCallback() {
            @Override public void onAdLoaded(RewardedInterstitialAd loaded) { appCalls.add("loaded"); loaded.setFullScreenContentCallback(appCallback); }
            @Override public void onAdFailedToLoad(LoadAdError error) { failed.add(error.getMessage()); }
        }, (adObject, unit, format, reasons) -> blocked.set(reasons));
        RewardedInterstitialAdLoadCallback ours = (RewardedInterstitialAdLoadCallback) wrapper.getAdCallback();
        // The failure comes before the load; the blocked-domain test expects its message, "no
        // fill", to reach the publisher exactly once.
        ours.onAdFailedToLoad(new LoadAdError(3, "no fill"));
        ours.onAdLoaded(ad);
        // No wrapper field is exposed here, so the swap is detected as a callback that is neither
        // null nor appCallback.
        assertTrue(BackendRun.await(() -> ad.getFullScreenContentCallback() != null && ad.getFullScreenContentCallback() != appCallback));
        assertSame(ad, holder.getRewardedInterstitialAd());
        return ad;
    }

    /**
     * With the Ad Manager adapter last in the response, the blocked ad is closed and reported, and
     * the publisher hears the load failure, load, show and dismissal.
     */
    @Test
    public void gamRewardedInterstitialNamingABlockedDomainIsClosed() throws Exception {
        List<String> failed = new CopyOnWriteArrayList<>();
        RewardedInterstitialAd ad = loadRewardedInterstitial("com.google.ads.mediation.AdManagerAdapter", failed);
        FullScreenContentCallback ours = show(ad.getFullScreenContentCallback(), BAD);

        assertBlockedAndReported();
        ours.onAdDismissedFullScreenContent();
        assertEquals(List.of("no fill"), failed);
        assertEquals(List.of("loaded", "showed", "dismissed"), appCalls);
        // After dismissal the ad no longer holds any full-screen callback.
        assertNull(ad.getFullScreenContentCallback());
    }

    /**
     * An observer registered for this ad under the tag "ad" must hear exactly one destroyed event
     * once the BAD page is shown.
     */
    @Test
    public void blockedGamRewardedInterstitialIsDestroyedForItsObserver() throws Exception {
        RewardedInterstitialAd ad = loadRewardedInterstitial(null, new CopyOnWriteArrayList<>());
        List<String> heard = new CopyOnWriteArrayList<>();
        AppHarbr.registerAdLifecycleObserver(AdLifecycleRegistryTest.observer(ad, "ad", heard));
        show(ad.getFullScreenContentCallback(), BAD);
        assertTrue(BackendRun.awaitWithPage(webView, pageHtml, () -> !heard.isEmpty()));
        assertEquals(List.of("ad destroyed"), heard);
    }

    /**
     * A rewarded interstitial with no extra adapter in its response reaches the clean path.
     */
    @Test
    public void cleanGamRewardedInterstitialReachesGeoEdge() throws Exception {
        show(loadRewardedInterstitial(null, new CopyOnWriteArrayList<>()).getFullScreenContentCallback(), CLEAN);
        assertCleanAtGeoEdge();
    }

    /**
     * The creative id sent to params comes from the response JSON, cr-99.
     */
    @Test
    public void gamRewardedInterstitialReachesGeoEdgeWithTheCreativeIdOfItsResponse() throws Exception {
        show(loadRewardedInterstitial(null, new CopyOnWriteArrayList<>()).getFullScreenContentCallback(), CLEAN);
        assertEquals("cr-99", assertCleanAtGeoEdge().getString("creativeId"));
    }

    /**
     * The rewarded verifier receives a plain object whose only field holds the WebView; it must
     * use the GamRewardedAd handler, block the BAD page once the page sits in an AdActivity, and
     * tell the platform listener.
     */
    @Test
    public void gamRewardedAdHandedToTheRewardedVerifierIsFoundInItsActivityAndBlocked() throws Exception {
        Object ad = new Object() {
            final WebView page = webView;
        };
        // Called only to load the creative URL into the WebView; the returned response is not
        // used.
        response(ADMOB_ADAPTER);
        AtomicReference<AdBlockReason[]> platformHeard = new AtomicReference<>();
        // Platform listener whose only active method records the reasons both locally and in the
        // shared field that assertBlockedAndReported reads.
        MediationEvent platform = new MediationEvent() {
            @Override public void reset() { }
            @Override public void register(Object adId, AdFormat adFormat, int sdkId, String sdkName) { }
            @Override public void verify(Object adId, AdQualityListener listener) { }
            @Override public void release() { }
            @Override public void onAdBlocked(Object adObject, String adUnitId, AdFormat adFormat, AdBlockReason[] reasons) {
                platformHeard.set(reasons);
                blocked.set(reasons);
            }
            @Override public void onAdNotVerified(Object adObject, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int sdkId, String sdkName, long timeMs) { }
        };
        AdVerifier verifier = AppHarbr.getDirectMediationVerifier(AdFormat.REWARDED, ad);
        // The first call passes the platform listener as the last argument, before any activity
        // exists.
        verifier.verifyAd(ad, null, AdSdk.GAM, "platform-unit", "/6499/gam", null, null, null, platform);
        pageHtml = BAD;
        activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        activity.setContentView(webView);
        // The second call comes after the activity holds the WebView and passes null where the
        // platform listener went, yet the platform is still expected to hear the block.
        verifier.verifyAdWithListener(ad, null, AdSdk.GAM, "platform-unit", "/6499/gam", null, null, null, null);

        assertBlockedAndReported();
        // The cast to AdAdapterBase exposes adNetworkHandler, the handler the verifier chose for
        // this ad.
        assertTrue(((AdAdapterBase) verifier).adNetworkHandler instanceof GamRewardedAd);
        assertEquals(AdBlockReason.BLOCKLISTED_DOMAIN, platformHeard.get()[0]);
    }
}
