/*
 * Exercises AppHarbr's checks of Unity, AdColony and Meson ads under Robolectric, against a local
 * backend started from a written config. For banners, each network's view, holding a WebView, is
 * put inside a GMA AdView whose ResponseInfo names the network's adapter. The page is then
 * answered with blocklisted or clean HTML, and the test expects a blank page and a
 * BLOCKLISTED_DOMAIN reason, or a new params request. For full-screen ads, a verifier gets a plain
 * ad object and the platform stub, which records blocked and not-verified callbacks in heard. The
 * test then checks which handler was picked and whether the network's activity is finishing.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialActivity;
import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;
import com.unity3d.services.ads.adunit.AdUnitActivity;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.core.webview.WebViewApp;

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
import java.util.function.BooleanSupplier;

/**
 * Unity, AdColony and Meson ads: banners mediated by a publisher's GMA banner, full-screen ads a
 * mediation platform hands to the verifiers. The test plays the host, the platform, the network
 * (its views, WebView app, ad activity) and the page.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityAdColonyMesonTest {

    /**
     * The image host is a subdomain of bad.example, the domain the blocked cases expect to be
     * reported as BLOCKLISTED_DOMAIN.
     */
    private static final String BAD = "<html><body><img src=\"https://cdn.bad.example/i.png\"></body></html>";
    /**
     * The page has no URL at all, so no host in it can match a listed domain.
     */
    private static final String CLEAN = "<html><body>fresh bread</body></html>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendRun run;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds texts such as "blocked INTERSTITIAL BLOCKLISTED_DOMAIN", which the tests match
     * exactly.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /** A network's ad object as a platform holds it: the placement it was loaded for. */
    static final class NetworkAd {
        final String placementId = "placement-1";
    }

    /**
     * Only the two reporting callbacks do anything. A block records the format and the first
     * reason; a not-verified callback records the format and its reason.
     */
    private final MediationEvent platform = new MediationEvent() {
        @Override public void reset() { }
        @Override public void register(Object adId, AdFormat adFormat, int sdkId, String sdkName) { }
        @Override public void verify(Object adId, AdQualityListener listener) { }
        @Override public void release() { }
        @Override public void onAdBlocked(Object adObject, String adUnitId, AdFormat adFormat, AdBlockReason[] reasons) {
            heard.add("blocked " + adFormat + " " + reasons[0]);
        }
        @Override public void onAdNotVerified(Object adObject, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int sdkId, String sdkName, long timeMs) {
            heard.add("not verified " + adFormat + " " + reason);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The pending requests are static and are cleared under their lock, so requests left by an
        // earlier test do not affect this one.
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        // Each network gets its own section. AdColony's interstitial gets a 50 ms initial poll
        // delay, which the polled-for test runs under.
        BackendRun.writeConfig(folder.getRoot(), "{\"b_delay_time\":300,\"adSdks\":{\"admob\":{},\"unity\":{\"rewarded\":{\"wv\":{\"md\":8}}},"
                + "\"adcolony\":{\"interstitial\":{\"poll\":{\"initialDelayMS\":50}}},\"meson\":{}}}");
        BackendRun.start(context, new AHSdkConfiguration(BackendRun.APP_KEY));
    }

    @After
    public void tearDown() {
        run.stop();
        // Unity's current web app is static, and it is cleared so one test's app is not seen by
        // the next.
        WebViewApp.setCurrentApp(null);
    }

    private <T extends WebView> T page(T webView, String url) {
        webView.loadUrl(url);
        return webView;
    }

    /** The network shows its full-screen ad in its activity. */
    private static <T extends Activity> T show(Class<T> activityClass, WebView webView) {
        // setup takes the activity through its start-up lifecycle before the WebView becomes its
        // content, so the page sits in a shown activity.
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        activity.setContentView(webView);
        return activity;
    }

    /**
     * A GMA banner whose mediation adapter of the network served the network's view holding a page,
     * blocklisted or clean: once the verdict is in, the blocked banner's page is blank.
     */
    private void mediatedBanner(String adapter, ViewGroup networkView, boolean blocklisted) throws Exception {
        // The nesting is AdView, then the network's view, then the WebView, the same layers a
        // mediated banner has.
        WebView webView = page(new WebView(context), "https://ads.example/" + adapter);
        networkView.addView(webView);
        AdView adView = new AdView(context);
        adView.setAdUnitId("/6499/" + adapter);
        // The adapter class name tells which network served the banner; for example,
        // "unity.UnityAdapter" gives com.google.ads.mediation.unity.UnityAdapter.
        adView.setResponseInfo(new ResponseInfo("com.google.ads.mediation." + adapter, "{}"));
        adView.addView(networkView);
        List<AdBlockReason[]> blocked = new CopyOnWriteArrayList<>();
        AppHarbr.addBannerView(adView, (ad, unit, format, reasons) -> blocked.add(reasons));
        // This fires the load callback on the listener the AdView holds after addBannerView, which
        // starts the check.
        adView.getAdListener().onAdLoaded();
        // The count is taken first because one test runs three banners, so a clean banner must
        // wait for a request beyond those already received.
        int reports = run.backend.received("/sdk/v1/params").size();
        // The page's scripts are answered with BAD or CLEAN. The wait ends on a block for the
        // first, or on a new params request for the second.
        assertTrue(BackendRun.awaitWithPage(webView, blocklisted ? BAD : CLEAN,
                () -> blocklisted ? !blocked.isEmpty() : run.backend.received("/sdk/v1/params").size() > reports));
        // Blank means the last loadDataWithBaseURL used about:blank as its base URL. If data was
        // never loaded there is no record, and the banner counts as not blank.
        boolean blank = shadowOf(webView).getLastLoadDataWithBaseURL() != null
                && "about:blank".equals(shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals(blocklisted, blank);
        // A blocklisted banner must be reported with BLOCKLISTED_DOMAIN first, and a clean one
        // must not be reported at all.
        assertEquals(blocklisted, !blocked.isEmpty() && blocked.get(0)[0] == AdBlockReason.BLOCKLISTED_DOMAIN);
    }

    @Test
    public void blocklistedBannersOfEachNetworkAreBlankedAndReported() throws Exception {
        mediatedBanner("unity.UnityAdapter", new BannerView(context), true);
        mediatedBanner("adcolony.AdColonyAdapter", new AdColonyAdView(context, "zone-3"), true);
        mediatedBanner("meson.MesonAdapter", new FrameLayout(context), true);
        // One report is expected per network, three in all.
        assertTrue(BackendRun.await(() -> run.backend.received("/api/report").size() >= 3));
        // AdColony's banner is reported under its zone.
        assertTrue(run.backend.received("/api/report").stream().anyMatch(r -> r.body.contains("\"adUnitId\":\"zone-3\"")));
    }

    @Test
    public void cleanBannersOfEachNetworkRunOn() throws Exception {
        mediatedBanner("unity.UnityAdapter", new BannerView(context), false);
        mediatedBanner("adcolony.AdColonyAdapter", new AdColonyAdView(context, "zone-3"), false);
        mediatedBanner("meson.MesonAdapter", new FrameLayout(context), false);
    }

    /**
     * A Unity interstitial handed to its verifier: its WebView, taken from Unity's web app, is
     * verified on load; the ad's activity is shown once the verdict is in.
     */
    private AdUnitActivity unityInterstitial(String html, BooleanSupplier verdictIn) throws Exception {
        // Unity's own WebView class is used, because the verifier reads the page from Unity's
        // current web app.
        com.unity3d.services.core.webview.WebView webView = page(new com.unity3d.services.core.webview.WebView(context), "https://ads.example/u-inter");
        WebViewApp.setCurrentApp(new WebViewApp(webView));
        NetworkAd ad = new NetworkAd();
        InterstitialAdVerifier verifier = new InterstitialAdVerifier(ad, new EventsBridge());
        verifier.verifyAd(ad, null, AdSdk.UNITY, "med", "/u-inter", null, null, null, platform);
        // For a Unity interstitial the verifier picks UnityInterstitialAdapter as its handler.
        assertTrue(verifier.adNetworkHandler instanceof UnityInterstitialAdapter);
        assertTrue(BackendRun.awaitWithPage(webView, html, verdictIn));
        // The shown activity gets a fresh WebView, not the one already checked; the verdict was
        // reached on the web app's page.
        AdUnitActivity activity = show(AdUnitActivity.class, new WebView(context));
        verifier.verifyAdWithListener(ad, null, AdSdk.UNITY, "med", "/u-inter", null, null, null, null);
        // The condition is true from the start, so this is a single pass of await before the
        // activity's state is read. The result is not asserted.
        BackendRun.await(() -> true);
        return activity;
    }

    @Test
    public void condemnedUnityInterstitialIsClosedOnDisplay() throws Exception {
        // The blocked verdict was in before display, so the activity is finishing as soon as it is
        // shown.
        assertTrue(unityInterstitial(BAD, () -> heard.contains("blocked INTERSTITIAL BLOCKLISTED_DOMAIN")).isFinishing());
    }

    @Test
    public void cleanUnityInterstitialRunsOn() throws Exception {
        assertFalse(unityInterstitial(CLEAN, () -> !run.backend.received("/sdk/v1/params").isEmpty()).isFinishing());
        // A clean ad produces neither a block nor a not-verified report.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void unityRewardedAdIsFoundInItsActivityOnDisplayAndClosedWhenCondemned() throws Exception {
        NetworkAd ad = new NetworkAd();
        RewardedAdVerifier2 verifier = new RewardedAdVerifier2(ad, new EventsBridge());
        // A Unity rewarded ad gets UnityRewardedAd as its handler, and verifyAd already reports it
        // as not verified, pending the check on display.
        verifier.verifyAd(ad, null, AdSdk.UNITY, "med", "/u-rv", null, null, null, platform);
        assertTrue(verifier.adNetworkHandler instanceof UnityRewardedAd);
        assertTrue(heard.contains("not verified REWARDED AD_VALIDATED_ON_DISPLAY"));
        WebView webView = page(new WebView(context), "https://ads.example/u-rv");
        // The page is shown in Unity's ad activity before verifyAdWithListener, since that is
        // where the handler looks for it.
        AdUnitActivity activity = show(AdUnitActivity.class, webView);
        verifier.verifyAdWithListener(ad, null, AdSdk.UNITY, "med", "/u-rv", null, null, null, null);

        // The wait ends only when the activity is finishing and the block has been reported.
        assertTrue(BackendRun.awaitWithPage(webView, BAD, () -> activity.isFinishing() && heard.contains("blocked REWARDED BLOCKLISTED_DOMAIN")));
    }

    @Test
    public void adColonyInterstitialWebViewIsPolledForOnDisplayAndClosedWhenCondemned() throws Exception {
        AdColonyInterstitial ad = new AdColonyInterstitial("zone-7");
        InterstitialAdVerifier verifier = new InterstitialAdVerifier(ad, new EventsBridge());
        // An AdColony interstitial gets AdColonyInterstitialAd2 as its handler, and it too is
        // reported as checked only on display.
        verifier.verifyAd(ad, null, AdSdk.ADCOLONY, "med", "/ac", null, null, null, platform);
        assertTrue(verifier.adNetworkHandler instanceof AdColonyInterstitialAd2);
        assertTrue(heard.contains("not verified INTERSTITIAL AD_VALIDATED_ON_DISPLAY"));
        WebView webView = page(new WebView(context), "https://ads.example/ac");
        AdColonyInterstitialActivity activity = show(AdColonyInterstitialActivity.class, webView);
        verifier.verifyAdWithListener(ad, null, AdSdk.ADCOLONY, "med", "/ac", null, null, null, null);
        // The network renders the ad in its WebView only after display.
        ad.show(webView);

        // The WebView has to be found by polling after show, and the blocked page then closes the
        // activity.
        assertTrue(BackendRun.awaitWithPage(webView, BAD, () -> activity.isFinishing() && heard.contains("blocked INTERSTITIAL BLOCKLISTED_DOMAIN")));
    }
}
