/*
 * Drives the verifiers a mediation platform uses when it loads ads itself, under Robolectric
 * against a local backend. setUp resets AppHarbr's static directMediation field through
 * reflection, clears leftover ad requests and starts the SDK. Full-screen tests go through
 * handOverAndShow: verifyAd with the platform stub, then the ad shown in an AdActivity, then
 * verifyAdWithListener. Outcomes are read from the heard list the stub fills, from the activity
 * finishing, from the blanked page and from the first report or params body the backend receives.
 * Other tests cover unsupported networks, when the facade marks mediation as integrated,
 * registration events and a handler built directly by the factory.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;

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

/**
 * A mediation platform that loads ads itself hands them to the SDK's verifiers; the test plays the
 * platform (its MediationEvent records what it hears), the network (the ad object, the WebView its
 * page is loaded into, the AdActivity a full-screen ad shows in) and the page's script engine.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectMediationTest {

    /**
     * Markup whose only resource is on cdn.bad.example; tests feeding it expect
     * BLOCKLISTED_DOMAIN.
     */
    private static final String BAD = "<html><body><img src=\"https://cdn.bad.example/i.png\"></body></html>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendRun run;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every platform callback as a line, in arrival order, so tests can check both content and
     * order.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /** The network's rewarded ad: it keeps the WebView its page was loaded into. */
    static final class RewardedAd {
        final WebView adWebView;

        RewardedAd(WebView adWebView) {
            this.adWebView = adWebView;
        }
    }

    /**
     * Records each callback as text; blocked lines hold format, unit and first reason,
     * not-verified lines hold format, reason, SDK id and name.
     */
    private final MediationEvent platform = new MediationEvent() {
        @Override public void reset() { }
        @Override public void register(Object adId, AdFormat adFormat, int sdkId, String sdkName) { heard.add("register " + adFormat + " " + sdkName); }
        @Override public void verify(Object adId, AdQualityListener listener) { heard.add("verify"); }
        @Override public void release() { }
        @Override public void onAdBlocked(Object adObject, String adUnitId, AdFormat adFormat, AdBlockReason[] reasons) {
            heard.add("blocked " + adFormat + " " + adUnitId + " " + reasons[0]);
        }
        @Override public void onAdNotVerified(Object adObject, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int sdkId, String sdkName, long timeMs) {
            heard.add("not verified " + adFormat + " " + reason + " " + sdkId + " " + sdkName);
        }
    };

    @Before
    public void setUp() throws Exception {
        // directMediation is static, so a value set by one test would be seen by the next; it is
        // cleared so useAsDirectMediation starts out null.
        java.lang.reflect.Field directMediation = AppHarbr.class.getDeclaredField("directMediation");
        directMediation.setAccessible(true);
        directMediation.set(null, null);
        // The static pending-request list is cleared under AdRequestManager.lock so no earlier
        // test's requests remain.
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
     * The loaded URL is the page the network is taken to have served.
     */
    private static WebView page(Context context, String url) {
        WebView webView = new WebView(context);
        webView.loadUrl(url);
        return webView;
    }

    /** The network shows a full-screen ad: its AdActivity holds the ad's WebView. */
    private AdActivity show(WebView webView) {
        // The activity is fully set up before the page becomes its content; blocked full-screen
        // ads are expected to finish it.
        AdActivity activity = Robolectric.buildActivity(AdActivity.class).setup().get();
        activity.setContentView(webView);
        return activity;
    }

    /** The platform hands a full-screen ad over as loaded, the network shows it, the platform says so. */
    private AdActivity handOverAndShow(AdVerifier verifier, Object ad, WebView page, String unit, String cid) {
        // verifyAd must answer DO_NOT_WAIT, so the platform goes on to show the ad without waiting
        // on verification.
        assertEquals(VerificationStatus.DO_NOT_WAIT, verifier.verifyAd(ad, null, AdSdk.ADMOB, "med-unit", unit, null, cid, null, platform));
        AdActivity activity = show(page);
        // The second call comes after showing and passes no platform; block and report lines still
        // reach the platform given to verifyAd.
        verifier.verifyAdWithListener(ad, null, AdSdk.ADMOB, "med-unit", unit, null, cid, null, null);
        return activity;
    }

    /**
     * Waits for at least one report and parses only the first.
     */
    private JSONObject report() throws Exception {
        assertTrue(BackendRun.await(() -> !run.backend.received("/api/report").isEmpty()));
        return new JSONObject(run.backend.received("/api/report").get(0).body);
    }

    @Test
    public void bannerHandedToTheFacadesVerifierIsBlankedAndReported() throws Exception {
        // Nothing has used the facade yet, so the direct-mediation object is still unset.
        assertNull(AppHarbr.useAsDirectMediation());
        WebView page = page(context, "https://ads.example/b");
        AdView adView = new AdView(context);
        // The creative_id in the response extras is what the report is expected to carry as
        // creativeId.
        adView.setResponseInfo(new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", "{\"creative_id\":\"cr-77\"}"));
        adView.addView(page);
        AdVerifier verifier = AppHarbr.getDirectMediationVerifier(AdFormat.BANNER, adView);
        // Asking the facade for a verifier is what marks mediation as integrated.
        assertTrue(AppHarbr.useAsDirectMediation().isMediationIntegrated());

        assertEquals(VerificationStatus.DO_NOT_WAIT, verifier.verifyAd(adView, null, AdSdk.ADMOB, "med-unit", "/b", null, null, null, platform));
        verifier.verifyAdWithListener(adView, null, AdSdk.ADMOB, "med-unit", "/b", null, null, null, null);

        assertTrue(BackendRun.awaitWithPage(page, BAD, () -> heard.contains("blocked BANNER /b BLOCKLISTED_DOMAIN")));
        assertEquals("about:blank", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("cr-77", report().getString("creativeId"));
        // register and verify arrive first, before the block line.
        assertEquals(List.of("register BANNER ADMOB", "verify"), heard.subList(0, 2));
    }

    @Test
    public void interstitialHandedToItsVerifierIsClosedAndReported() throws Exception {
        WebView page = page(context, "https://ads.example/i");
        // No response info is given, so the interstitial carries no creative id.
        InterstitialAd ad = new InterstitialAd("/i", null, page);
        AdActivity activity = handOverAndShow(new InterstitialAdVerifier(ad, new EventsBridge()), ad, page, "/i", null);

        assertTrue(BackendRun.awaitWithPage(page, BAD, () -> activity.isFinishing() && heard.contains("blocked INTERSTITIAL /i BLOCKLISTED_DOMAIN")));
        assertTrue(report().getString("payload").contains("BLOCKLISTED_DOMAIN"));
    }

    @Test
    public void rewardedAdHandedToTheFacadesVerifierIsClosedAndReported() throws Exception {
        WebView page = page(context, "https://ads.example/r");
        RewardedAd ad = new RewardedAd(page);
        // The cid "cr-rw" passed to both calls is what the report is expected to carry.
        AdActivity activity = handOverAndShow(AppHarbr.getDirectMediationVerifier(AdFormat.REWARDED, ad), ad, page, "/r", "cr-rw");

        assertTrue(BackendRun.awaitWithPage(page, BAD, () -> activity.isFinishing() && heard.contains("blocked REWARDED /r BLOCKLISTED_DOMAIN")));
        assertEquals("cr-rw", report().getString("creativeId"));
    }

    @Test
    public void cleanRewardedAdReachesGeoEdgeAndRunsOn() throws Exception {
        WebView page = page(context, "https://ads.example/clean");
        RewardedAd rewarded = new RewardedAd(page);
        AdActivity activity = handOverAndShow(new RewardedAdVerifier2(rewarded, new EventsBridge()), rewarded, page, "/r2", "cr-9");

        // Clean markup is fed, and the wait ends when the params request arrives instead of a
        // block.
        assertTrue(BackendRun.awaitWithPage(page, "<html><body>fresh bread</body></html>", () -> !run.backend.received("/sdk/v1/params").isEmpty()));
        JSONObject params = new JSONObject(run.backend.received("/sdk/v1/params").get(0).body);
        assertEquals("cr-9", params.getString("creativeId"));
        assertFalse(params.getBoolean("inject"));
        assertFalse(activity.isFinishing());
        // A clean ad keeps its activity open, and the platform hears no block line.
        assertTrue(heard.stream().noneMatch(event -> event.startsWith("blocked")));
    }

    @Test
    public void adOfANetworkTheSdkDoesNotSupportIsReportedAsNotVerified() {
        // A null ad view and an SDK the verifier has no handler for.
        BannerAdVerifier verifier = new BannerAdVerifier(null, new EventsBridge());
        Object ad = new Object();

        assertEquals(VerificationStatus.DO_NOT_WAIT, verifier.verifyAd(ad, null, AdSdk.UNITY, null, null, null, null, null, platform));
        // Only the not-verified line is expected, with no register or verify before it; the SDK id
        // and name are as the platform receives them.
        assertEquals(List.of("not verified BANNER AD_NETWORK_NOT_SUPPORTED 11 UNITY"), heard);
        assertNull(verifier.adNetworkHandler);
    }

    @Test
    public void platformBuildingOnlyThePublicVerifiersIsNotMarkedIntegrated() throws Exception {
        // This verifier type is built with no platform and an unsupported SDK; using it alone does
        // not set the direct-mediation object.
        new InterstitialVerifier(null, new EventsBridge()).verifyAd(new Object(), null, AdSdk.UNITY, null, null, null, null, null, null);
        assertNull(AppHarbr.useAsDirectMediation());

        // The facade returns no verifier for a null interstitial, yet the call still marks
        // mediation as integrated.
        assertNull(AppHarbr.getDirectMediationVerifier(AdFormat.INTERSTITIAL, null));
        assertTrue(AppHarbr.useAsDirectMediation().isMediationIntegrated());
    }

    @Test
    public void registeringAnAdTellsItsHandlerItIsShownAndUnregisteringThatItClosed() throws Exception {
        BannerAdVerifier verifier = new BannerAdVerifier(null, new EventsBridge());
        for (AdEvent event : List.of(AdEvent.onAdDisplayed, AdEvent.onAdClosed)) {
            // Subscribers return Unit because the bus takes a Kotlin function.
            verifier.eventBus.subscribe(event, ad -> {
                heard.add(event + " " + ad);
                return kotlin.Unit.INSTANCE;
            });
        }

        verifier.registerAd("ad-1", AdFormat.BANNER);
        // Exact list equality means registering produces onAdDisplayed and nothing else.
        assertTrue(BackendRun.await(() -> heard.equals(List.of("onAdDisplayed ad-1"))));
        verifier.unregisterAd("ad-1", AdFormat.BANNER);
        assertTrue(BackendRun.await(() -> heard.equals(List.of("onAdDisplayed ad-1", "onAdClosed ad-1"))));
    }

    @Test
    public void admobRewardedInterstitialFoundInItsAdActivityIsBlocked() throws Exception {
        WebView page = page(context, "https://ads.example/ri");
        RewardedAd ad = new RewardedAd(page);
        List<AdBlockReason> blocked = new CopyOnWriteArrayList<>();
        // The factory is called directly with a GAM AdInfo and a listener that collects every
        // block reason.
        AdAdapter handler = AdNetworkHandlerFactory.create(AdSdk.ADMOB, AdFormat.REWARDED_INTERSTITIAL,
                new AdAdapterParams(new EventsBridge(), new AdInfo(AdSdk.GAM, ad, "/ri"), ad, new EventBus(AppCoroutines.INSTANCE.getScope()),
                        (adObject, unit, format, reasons) -> blocked.addAll(List.of(reasons)), null, null, null));

        // Load, then show, then displayed, in the order a network would report them.
        handler.onAdLoaded(ad);
        AdActivity activity = show(page);
        handler.onAdDisplayed(ad);

        assertTrue(BackendRun.awaitWithPage(page, BAD, () -> activity.isFinishing() && !blocked.isEmpty()));
        // Exactly one reason is expected, so the block is reported once.
        assertEquals(List.of(AdBlockReason.BLOCKLISTED_DOMAIN), blocked);
        assertEquals("about:blank", shadowOf(page).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(report().getString("payload").contains("BLOCKLISTED_DOMAIN"));
    }
}
