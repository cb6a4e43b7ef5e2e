/*
 * Runs a MAX banner through AppHarbr.addBannerView, with the test playing both MAX and the network
 * that served the ad. wrap puts the publisher's listener on a MaxAdView and wraps the view. load
 * places the network's view in the MaxAdView and calls onAdLoaded on the listener MaxAdHelper
 * finds there. awaitWithPage answers the SDK's scripts in the page. The tests check, per served
 * network, whether an AppLovin page is blanked or sent on, which adapter is chosen, and that every
 * callback still reaches the publisher.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.ads.MaxAdView;
import com.vungle.warren.VungleBanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A publisher's MAX banner through the facade; the test plays the host, MAX with the network that
 * served the ad, and the page's script engine.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxBannerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendRun run;
    private Context context;
    private final List<String> appCalls = new CopyOnWriteArrayList<>();
    private final AtomicReference<AdBlockReason[]> blocked = new AtomicReference<>();
    private MaxAdView maxView;
    private MaxAdViewAdListener appListener;

    /** AppLovin's ad WebView, which holds the ad's data. */
    static class AppLovinWebView extends WebView {
        /**
         * The ad data that the applovin banner rule reads. Its clcode al-cr-9 is the creative id
         * expected in both reports and params.
         */
        final String ad = "{\"clcode\":\"al-cr-9\",\"zone_id\":\"zone-1\"}";

        AppLovinWebView(Context context) {
            super(context);
        }
    }

    @Before
    public void setUp() throws Exception {
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        // This config is stored URL-encoded inside a json field of config.json. max has no rules,
        // and the applovin banner takes its data from clcode.
        BackendRun.write(folder.getRoot(), BackendRun.APP_KEY + "/config.json", "{\"json\":\"" + URLEncoder.encode(
                "{\"adSdks\":{\"max\":{},\"applovin\":{\"banner\":{\"data\":{\"me\":\"clcode\",\"value\":\"clcode\",\"md\":1}}}}}", "utf-8") + "\"}");
        context = RuntimeEnvironment.getApplication();
        BackendRun.start(context, new AHSdkConfiguration(BackendRun.APP_KEY));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    private MaxBannerAdapter wrap() {
        // A new MaxAdView per call, kept in maxView so that load and the release check can reach
        // it.
        maxView = new MaxAdView("max-unit-1", context);
        appListener = new MaxAdViewAdListener() {
            @Override public void onAdLoaded(MaxAd ad) { appCalls.add("loaded"); }
            @Override public void onAdDisplayed(MaxAd ad) { appCalls.add("displayed"); }
            @Override public void onAdHidden(MaxAd ad) { appCalls.add("hidden"); }
            @Override public void onAdClicked(MaxAd ad) { appCalls.add("clicked"); }
            @Override public void onAdLoadFailed(String adUnitId, MaxError error) { appCalls.add("failed"); }
            @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) { appCalls.add("displayFailed"); }
            @Override public void onAdExpanded(MaxAd ad) { appCalls.add("expanded"); }
            @Override public void onAdCollapsed(MaxAd ad) { appCalls.add("collapsed"); }
        };
        // The listener is set before addBannerView, and release must put this same object back on
        // the view.
        maxView.setListener(appListener);
        return AppHarbr.addBannerView(maxView, (ad, unit, format, reasons) -> blocked.set(reasons));
    }

    /** MAX's part: the served network's view goes into the MaxAdView and MAX's listener hears the load. */
    private MaxAd load(String network, String adapterClass, View networkView) {
        // The network's view goes inside the MaxAdView before the load is reported.
        maxView.addView(networkView);
        Bundle credentials = new Bundle();
        credentials.putString("placement_id", "zone-1");
        // A one-entry waterfall marked AD_LOADED, naming the network and its MAX adapter class,
        // with placement_id zone-1 in its credentials. The network view is handed to the MaxAd as
        // well.
        MaxAd ad = new MaxAd("max-unit-1", "max-cr", network, new MaxAdWaterfallInfo(List.of(new MaxNetworkResponseInfo(
                new MaxMediatedNetworkInfo(network, adapterClass), MaxNetworkResponseInfo.AdLoadState.AD_LOADED, credentials))), networkView);
        ((MaxAdViewAdListener) MaxAdHelper.INSTANCE.getAdListener(maxView)).onAdLoaded(ad);
        return ad;
    }

    /** The page's script engine: answers the SDK's last script in the WebView. */
    private boolean awaitWithPage(WebView webView, String html, java.util.function.BooleanSupplier condition) throws Exception {
        List<ValueCallback<String>> answered = new CopyOnWriteArrayList<>();
        return BackendRun.await(() -> {
            ValueCallback<String> callback = shadowOf(webView).getLastEvaluatedJavascriptCallback();
            // Each new callback is answered once. The identity check stops a callback that was
            // already answered from being answered again on the next poll.
            if (callback != null && answered.stream().noneMatch(c -> c == callback)) {
                answered.add(callback);
                String script = shadowOf(webView).getLastEvaluatedJavascript();
                // getHtml scripts get the page's HTML inside a JSON object, getTag scripts get a
                // fixed tag, and any other script gets the string null.
                callback.onReceiveValue(script.contains("getHtml") ? "{\"html\":" + JSONObject.quote(html) + "}"
                        : script.contains("getTag") ? "{\"tag\":\"<div>t</div>\",\"ltag\":\"null\"}" : "null");
            }
            return condition.getAsBoolean();
        });
    }

    private WebView appLovinPage(AppLovinAdView adView) {
        // The AppLovinWebView is placed inside the AppLovinAdView, and the URL it loads is the one
        // params must report.
        WebView webView = new AppLovinWebView(context);
        adView.addView(webView);
        webView.loadUrl("https://ads.example/al?id=2");
        return webView;
    }

    @Test
    public void appLovinBannerNamingABlockedDomainIsBlankedAndReported() throws Exception {
        MaxBannerAdapter adapter = wrap();
        AppLovinAdView adView = new AppLovinAdView(context);
        WebView webView = appLovinPage(adView);
        MaxAd ad = load("AppLovin", "com.applovin.mediation.adapters.AppLovinMediationAdapter", adView);

        String html = "<html><body><img src=\"https://cdn.bad.example/i.png\"></body></html>";
        assertTrue(awaitWithPage(webView, html, () -> blocked.get() != null && !run.backend.received("/api/report").isEmpty()));
        assertEquals(AdBlockReason.BLOCKLISTED_DOMAIN, blocked.get()[0]);
        // Blanking shows up as a load whose base URL is about:blank.
        assertEquals("about:blank", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        JSONObject report = new JSONObject(run.backend.received("/api/report").get(0).body);
        assertEquals("al-cr-9", report.getString("creativeId"));
        assertTrue(report.getString("payload").contains("BLOCKLISTED_DOMAIN"));
        // The AppLovin network must have been given the AppLovin banner wrapper as its adapter.
        assertTrue(adapter.adAdapter instanceof AppLovinBannerWrapper);

        // Each later callback is passed in by hand and must reach the app in this order, after the
        // earlier loaded.
        adapter.adListener.onAdDisplayed(ad);
        adapter.adListener.onAdClicked(ad);
        adapter.adListener.onAdExpanded(ad);
        adapter.adListener.onAdCollapsed(ad);
        adapter.adListener.onAdHidden(ad);
        adapter.adListener.onAdDisplayFailed(ad, new MaxError(1, "x"));
        adapter.adListener.onAdLoadFailed("max-unit-1", new MaxError(2, "no fill"));
        assertEquals(List.of("loaded", "displayed", "clicked", "expanded", "collapsed", "hidden", "displayFailed", "failed"), appCalls);
        adapter.release();
        assertSame(appListener, MaxAdHelper.INSTANCE.getAdListener(maxView));
    }

    @Test
    public void cleanAppLovinBannerReachesGeoEdge() throws Exception {
        wrap();
        AppLovinAdView adView = new AppLovinAdView(context);
        WebView webView = appLovinPage(adView);
        load("AppLovin", "com.applovin.mediation.adapters.AppLovinMediationAdapter", adView);

        assertTrue(awaitWithPage(webView, "<html><body><a href=\"https://shop.example/buy\">Buy</a></body></html>",
                () -> !run.backend.received("/sdk/v1/params").isEmpty()));
        JSONObject params = new JSONObject(run.backend.received("/sdk/v1/params").get(0).body);
        // params carry the page URL and the MAX ad unit, not the zone-1 placement. Nothing was
        // loaded into the page to blank it.
        assertEquals("https://ads.example/al?id=2", params.getString("url"));
        assertEquals("max-unit-1", params.getString("adUnitId"));
        assertEquals("al-cr-9", params.getString("creativeId"));
        assertFalse(params.getBoolean("inject"));
        assertNull(blocked.get());
        assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());
    }

    @Test
    public void aNetworkWithoutAHandlerIsNotTakenForAppLovin() {
        MaxBannerAdapter adapter = wrap();
        // ByteDance has no handler here, so no adapter is chosen, yet the app still hears loaded.
        load("ByteDance", "com.applovin.mediation.adapters.ByteDanceMediationAdapter", new View(context));

        assertNull(adapter.adAdapter);
        assertEquals(List.of("loaded"), appCalls);
    }

    @Test
    public void vungleBannerInMaxIsNamedAndFound() {
        MaxBannerAdapter adapter = wrap();
        VungleBanner banner = new VungleBanner(context);
        MaxAd ad = load("Vungle", "com.applovin.mediation.adapters.VungleMediationAdapter", banner);

        // The adapter name taken from the MaxAd maps this MAX entry to VUNGLE. resolveAdObject
        // must then return the VungleBanner that load put into the MaxAd.
        AdSdk network = AdNetworkHandlerFactory.getAdSdk(AdSdk.MAX, false, MaxAdHelper.INSTANCE.getNetworkAdapterName(ad), AdFormat.BANNER);
        assertEquals(AdSdk.VUNGLE, network);
        assertSame(banner, adapter.resolveAdObject(network, ad));
        assertEquals(List.of("loaded"), appCalls);
    }
}
