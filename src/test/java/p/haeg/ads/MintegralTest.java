/*
 * Runs Mintegral interstitial, interstitial video, rewarded, native and banner ads through
 * AppHarbr against a local backend. The test fires the network's listener callbacks itself and
 * shows the ad's page in a WebView inside an MBRewardVideoActivity. Each test must call start()
 * first: it clears pending requests, writes a config with mute and Mintegral settings, and
 * initializes with the publisher's mute choice. answer() plays the page's script engine until the
 * params endpoint is hit, and blocks reach the shared blocked list through ahListener. The tests
 * check that the app hears every event in order, that blocked pages close and are reported, that
 * release() restores the app's listener, and how MintegralExoPlayerMuter mutes a SimpleExoPlayer.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.out.InterstitialListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBInterstitialHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.playercommon.exoplayer2.Player;
import com.mbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

import org.json.JSONObject;
import org.junit.After;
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
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A publisher's Mintegral ads through the facade and the verifiers; the network's part is played
 * here: it fires the handler's listener and shows the ad's page in its MBRewardVideoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MintegralTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by start(), which every test calls before anything else.
     */
    private BackendRun run;
    /**
     * Holds each reasons array passed to ahListener, in arrival order; the list is thread-safe
     * because await polls it while callbacks fill it.
     */
    private final List<AdBlockReason[]> blocked = new CopyOnWriteArrayList<>();
    private final AHListener ahListener = (ad, adUnitId, format, reasons) -> blocked.add(reasons);
    /**
     * Passed with every callback the test fires as the network.
     */
    private final MBridgeIds ids = new MBridgeIds("plc-1", "unit-1");
    /**
     * The page the blocking tests expect to be blocked with BLOCKLISTED_DOMAIN; CLEAN_PAGE is the
     * one expected to pass with "inject" false.
     */
    private static final String BAD_PAGE = "<img src=\"https://cdn.bad.example/i.png\">";
    private static final String CLEAN_PAGE = "<a href=\"https://shop.example/buy\">Buy</a>";

    /**
     * The config always turns mute on, so the mute argument, set as the publisher's choice,
     * decides whether players are muted.
     */
    private void start(boolean mute) throws Exception {
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        // The native "keys" entry lists "user", and the native test checks that this field is left
        // out of jsonData.
        BackendRun.writeConfig(folder.getRoot(), "{\"f\":{\"mute\":{\"e\":true}},\"adSdks\":{\"mintegral\":{\"player\":{\"md\":3},"
                + "\"interstitial\":{\"wv\":{\"jsonMD\":8}},\"rewarded\":{\"wv\":{\"jsonMD\":8}},"
                + "\"native\":{\"data\":{\"me\":\"campaign_id\",\"keys\":[\"user\"],\"md\":2}}}}}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        List<PollStatus> results = new CopyOnWriteArrayList<>();
        AppHarbr.initialize(RuntimeEnvironment.getApplication(), new AHSdkConfiguration(BackendRun.APP_KEY).setMuteAds(mute), results::add);
        assertTrue(BackendRun.await(() -> !results.isEmpty()));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /** The network shows the ad's page in its activity; show() then tells that it is shown. */
    private MBRewardVideoActivity showPage(String html, Runnable show) throws Exception {
        // The WebView becomes the activity's content and loads a URL before show runs, so the page
        // is already in the activity when the shown event fires.
        MBRewardVideoActivity activity = Robolectric.buildActivity(MBRewardVideoActivity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        webView.loadUrl("https://ads.example/interstitial");
        show.run();
        answer(webView, html);
        return activity;
    }

    /** The page's script engine answers until GeoEdge has the page's params. */
    private void answer(WebView webView, String html) throws Exception {
        // Identity-based, so each callback object is answered once, even when two callbacks are
        // equal.
        Set<ValueCallback<String>> answered = Collections.newSetFromMap(new IdentityHashMap<>());
        assertTrue(BackendRun.await(() -> {
            // Only a callback not answered before gets a reply: a script containing "getHtml" gets
            // {"html": quoted page}, and any other script gets "null".
            ValueCallback<String> callback = shadowOf(webView).getLastEvaluatedJavascriptCallback();
            if (callback != null && answered.add(callback)) {
                String script = shadowOf(webView).getLastEvaluatedJavascript();
                callback.onReceiveValue(script.contains("getHtml") ? "{\"html\":" + JSONObject.quote(html) + "}" : "null");
            }
            // The loop ends once the page's params have been posted; until then, each pass answers
            // whatever new script was evaluated.
            return !run.backend.received("/sdk/v1/params").isEmpty();
        }));
    }

    private void assertBlockedAndReported(MBRewardVideoActivity activity) throws Exception {
        // Waits until the activity is finishing, a block reason has arrived and a report has been
        // posted.
        assertTrue(BackendRun.await(() -> activity.isFinishing() && !blocked.isEmpty() && !run.backend.received("/api/report").isEmpty()));
        assertEquals(AdBlockReason.BLOCKLISTED_DOMAIN, blocked.get(0)[0]);
        // The report names the network as "MINTEGRAL".
        assertEquals("MINTEGRAL", new JSONObject(run.backend.received("/api/report").get(0).body).getString("adSdk"));
    }

    @Test
    public void interstitialPassesEveryEventToTheAppIsClosedWhenBlockedAndRestoresTheListener() throws Exception {
        start(false);
        List<String> heard = new CopyOnWriteArrayList<>();
        InterstitialListener app = new InterstitialListener() {
            @Override public void onInterstitialLoadSuccess(MBridgeIds i) { heard.add("loaded"); }
            @Override public void onInterstitialLoadFail(MBridgeIds i, String e) { heard.add("load failed"); }
            @Override public void onInterstitialShowSuccess(MBridgeIds i) { heard.add("shown"); }
            @Override public void onInterstitialShowFail(MBridgeIds i, String e) { heard.add("show failed"); }
            @Override public void onInterstitialClosed(MBridgeIds i) { heard.add("closed"); }
            @Override public void onInterstitialAdClick(MBridgeIds i) { heard.add("clicked"); }
        };
        MBInterstitialHandler handler = new MBInterstitialHandler();
        handler.setInterstitialListener(app);
        // addInterstitial puts its own listener on the handler; "network" is that listener, which
        // the test calls as the SDK would.
        MintegralInterstitialAdapter wrapper = AppHarbr.addInterstitial(handler, ahListener);
        InterstitialListener network = handler.getInterstitialListener();

        network.onInterstitialLoadSuccess(ids);
        // The wrapper's adAdapter is checked only after a load success has been fired.
        assertTrue(wrapper.adAdapter instanceof MintegralInterstitialWrapper);
        MBRewardVideoActivity activity = showPage(BAD_PAGE, () -> network.onInterstitialShowSuccess(ids));
        assertBlockedAndReported(activity);
        // After the block, the remaining events, success and failure alike, still reach the app in
        // the order fired.
        network.onInterstitialAdClick(ids);
        network.onInterstitialClosed(ids);
        network.onInterstitialLoadFail(ids, "no fill");
        network.onInterstitialShowFail(ids, "not ready");
        assertEquals(List.of("loaded", "shown", "clicked", "closed", "load failed", "show failed"), heard);

        // release() puts the app's original listener back on the handler.
        wrapper.release();
        assertSame(app, handler.getInterstitialListener());
    }

    @Test
    public void cleanInterstitialVideoRunsOnAndTheAppHearsEveryEvent() throws Exception {
        start(false);
        List<String> heard = new CopyOnWriteArrayList<>();
        InterstitialVideoListener app = new InterstitialVideoListener() {
            @Override public void onLoadSuccess(MBridgeIds i) { heard.add("loaded"); }
            @Override public void onVideoLoadSuccess(MBridgeIds i) { heard.add("video loaded"); }
            @Override public void onVideoLoadFail(MBridgeIds i, String e) { heard.add("video failed"); }
            @Override public void onAdShow(MBridgeIds i) { heard.add("shown"); }
            @Override public void onAdClose(MBridgeIds i, RewardInfo r) { heard.add("closed"); }
            @Override public void onShowFail(MBridgeIds i, String e) { heard.add("show failed"); }
            @Override public void onVideoAdClicked(MBridgeIds i) { heard.add("clicked"); }
            @Override public void onVideoComplete(MBridgeIds i) { heard.add("completed"); }
            @Override public void onAdCloseWithIVReward(MBridgeIds i, RewardInfo r) { heard.add("rewarded"); }
            @Override public void onEndcardShow(MBridgeIds i) { heard.add("end card"); }
        };
        MBInterstitialVideoHandler handler = new MBInterstitialVideoHandler();
        handler.setInterstitialVideoListener(app);
        // Same wrapping as the interstitial: the handler's listener is swapped, and "network" is
        // what the test fires.
        MintegralInterstitialVideoAdapter wrapper = AppHarbr.addInterstitialVideo(handler, ahListener);
        InterstitialVideoListener network = handler.getInterstitialVideoListener();

        network.onLoadSuccess(ids);
        network.onVideoLoadSuccess(ids);
        MBRewardVideoActivity activity = showPage(CLEAN_PAGE, () -> network.onAdShow(ids));
        // The clean page's params are posted with "inject" false, and its activity is not closed.
        assertFalse(new JSONObject(run.backend.received("/sdk/v1/params").get(0).body).getBoolean("inject"));
        assertFalse(activity.isFinishing());
        network.onVideoAdClicked(ids);
        network.onVideoComplete(ids);
        network.onEndcardShow(ids);
        network.onAdCloseWithIVReward(ids, new RewardInfo(true));
        network.onAdClose(ids, new RewardInfo(true));
        // Failure callbacks fired after close must still reach the app, listed after "closed".
        network.onShowFail(ids, "gone");
        network.onVideoLoadFail(ids, "gone");
        assertEquals(List.of("loaded", "video loaded", "shown", "clicked", "completed", "end card", "rewarded", "closed",
                "show failed", "video failed"), heard);
        // ahListener heard no block throughout.
        assertTrue(blocked.isEmpty());

        wrapper.release();
        assertSame(app, handler.getInterstitialVideoListener());
    }

    /** A shown ad as the mediation platform hands it over, holding its player. */
    static class ShownAd {
        /**
         * The 15000 given here comes back as the duration in PlaybackResult.
         */
        final SimpleExoPlayer player = new SimpleExoPlayer(15000);
    }

    /** The mediation platform hands the ad to the rewarded verifier as loaded, then as shown. */
    private AdVerifier verifyRewarded(ShownAd ad, List<AdBlockReason[]> platformHeard) {
        // Stands in for the mediation platform; only onAdBlocked records anything, adding each
        // reasons array to platformHeard.
        MediationEvent platform = new MediationEvent() {
            @Override public void reset() { }
            @Override public void register(Object adId, AdFormat adFormat, int sdkId, String sdkName) { }
            @Override public void verify(Object adId, AdQualityListener listener) { }
            @Override public void release() { }
            @Override public void onAdBlocked(Object a, String unit, AdFormat f, AdBlockReason[] reasons) { platformHeard.add(reasons); }
            @Override public void onAdNotVerified(Object a, AdFormat f, DirectMediationAdNotVerifyReason r, int id, String n, long ms) { }
        };
        // The verifier is looked up for REWARDED and this ad object; verifyAd then hands the ad
        // over as loaded with unit "unit-2" and placement "plc-2".
        AdVerifier verifier = AppHarbr.getDirectMediationVerifier(AdFormat.REWARDED, ad);
        verifier.verifyAd(ad, null, AdSdk.MINTEGRAL, "unit-2", "plc-2", null, null, null, platform);
        return verifier;
    }

    @Test
    public void rewardedAdHandedToTheVerifierIsClosedInItsActivityWhenBlocked() throws Exception {
        start(false);
        ShownAd ad = new ShownAd();
        AdVerifier verifier = verifyRewarded(ad, blocked);

        // The show-time verify runs inside showPage, after the page has begun loading in the
        // activity.
        MBRewardVideoActivity activity = showPage(BAD_PAGE,
                () -> verifier.verifyAdWithListener(ad, null, AdSdk.MINTEGRAL, "unit-2", "plc-2", null, null, null, null));

        assertBlockedAndReported(activity);
        // start(false) leaves muting off, so the player keeps volume 1 even while the ad is
        // blocked.
        assertEquals(1f, ad.player.getVolume(), 0f);
    }

    @Test
    public void playingRewardedAdIsMutedAndItsSoundedStartReported() throws Exception {
        start(true);
        ShownAd ad = new ShownAd();
        // The player is already READY when the ad is handed over, so it can be muted at once and
        // its sounded start posted to "/api/event".
        ad.player.setPlaybackState(Player.STATE_READY);
        AdVerifier verifier = verifyRewarded(ad, blocked);

        showPage(CLEAN_PAGE, () -> verifier.verifyAdWithListener(ad, null, AdSdk.MINTEGRAL, "unit-2", "plc-2", null, null, null, null));

        assertTrue(BackendRun.await(() -> !run.backend.received("/api/event").isEmpty()));
        assertEquals(0f, ad.player.getVolume(), 0f);
    }

    /** The muter's answer for an ad shown with muting as start set it. */
    private List<PlaybackResult> requestPlayerInfo(Object shown) throws Exception {
        List<PlaybackResult> results = new CopyOnWriteArrayList<>();
        new MintegralExoPlayerMuter(new MraidPlaybackHost(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL, AppCoroutines.INSTANCE.getScope(),
                AdSdkListenerKey.UNCACHEABLE, null)).requestPlayerInfo(shown, results::add);
        return results;
    }

    @Test
    public void playerNotYetReadyIsMutedOnceReady() throws Exception {
        start(true);
        ShownAd ad = new ShownAd();
        List<PlaybackResult> results = requestPlayerInfo(ad);
        // Sleeping and then awaiting gives background work time to answer before the test checks
        // that nothing answered.
        Thread.sleep(300);
        BackendRun.await(() -> true);
        assertTrue(results.isEmpty());
        assertEquals(1f, ad.player.getVolume(), 0f);

        // The assertions below follow without any wait, so the mute happens within
        // setPlaybackState's call.
        ad.player.setPlaybackState(Player.STATE_READY);

        assertEquals(0f, ad.player.getVolume(), 0f);
        // The mute state is UnMuted, as the player was sounding before being muted, while getMuted
        // is true because the muter then muted it.
        assertEquals(AudioMuteState.UnMuted, results.get(0).getMuteState());
        assertTrue(results.get(0).getMuted());
        assertEquals(15000, results.get(0).getDuration());
    }

    @Test
    public void withoutAPlayerTheAudioTrackSearchAnswers() throws Exception {
        start(true);
        // A plain Object has no player, so the answer comes from the audio track search and
        // reports the state as Unknown.
        List<PlaybackResult> results = requestPlayerInfo(new Object());

        assertTrue(BackendRun.await(() -> !results.isEmpty()));
        assertEquals(AudioMuteState.Unknown, results.get(0).getMuteState());
    }

    @Test
    public void withMutingOffThePlayerIsLeftAlone() throws Exception {
        // With mute off, a READY player gets no answer and keeps its volume.
        start(false);
        ShownAd ad = new ShownAd();
        ad.player.setPlaybackState(Player.STATE_READY);
        List<PlaybackResult> results = requestPlayerInfo(ad);
        Thread.sleep(300);
        BackendRun.await(() -> true);

        assertTrue(results.isEmpty());
        assertEquals(1f, ad.player.getVolume(), 0f);
    }

    @Test
    public void nativeCampaignIsReportedWithItsDataAndIds() throws Exception {
        start(false);
        // "cmp-5" is the campaign_id the native config names; "user" is expected to be stripped
        // from the reported JSON.
        AppHarbr.addNativeAd(new CampaignEx("unit-7",
                "{\"campaign_id\":\"cmp-5\",\"title\":\"Fresh bread\",\"icon_url\":\"https://cdn.example/i.png\",\"user\":\"u-1\"}"), ahListener);

        assertTrue(BackendRun.await(() -> !run.backend.received("/api/report").isEmpty() && !run.backend.received("/sdk/v1/init").isEmpty()));
        for (String path : List.of("/api/report", "/sdk/v1/init")) {
            JSONObject body = new JSONObject(run.backend.received(path).get(0).body);
            JSONObject json = new JSONObject(body.getString("jsonData"));
            assertEquals("cmp-5", json.getString("campaign_id"));
            assertFalse(json.has("user"));
            assertEquals("unit-7", body.getString("adUnitId"));
            assertEquals("MINTEGRAL", body.getString("adSdk"));
            assertEquals("NATIVE", body.getString("adFormat"));
        }
    }

    @Test
    public void bannerHandedToTheVerifierReachesGeoEdgeWithItsCampaignsIds() throws Exception {
        start(false);
        // The campaign has no JSON, only ids: unit "unit-9" and id "cmp-9", which the params are
        // expected to carry.
        CampaignEx campaign = new CampaignEx("unit-9", null);
        campaign.setId("cmp-9");
        MBBannerView banner = new MBBannerView(RuntimeEnvironment.getApplication(), campaign);
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // The WebView sits inside the banner so the verifier can find the page through it.
        banner.addView(webView);
        webView.loadUrl("https://ads.example/banner");
        AdVerifier verifier = AppHarbr.getDirectMediationVerifier(AdFormat.BANNER, banner);

        // "med-unit" is passed in, yet params report "unit-9", taken from the banner's campaign.
        verifier.verifyAd(banner, null, AdSdk.MINTEGRAL, "med-unit", null, null, null, null, null);
        answer(webView, CLEAN_PAGE);

        JSONObject params = new JSONObject(run.backend.received("/sdk/v1/params").get(0).body);
        assertEquals("unit-9", params.getString("adUnitId"));
        assertEquals("cmp-9", params.getString("creativeId"));
        assertEquals("MINTEGRAL", params.getString("adSdk"));
        assertFalse(params.getBoolean("inject"));
    }
}
