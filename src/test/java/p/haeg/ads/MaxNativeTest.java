/*
 * Drives a MAX native ad through AppHarbr.addNativeAd against a local backend, then checks what
 * reaches the "/api/report" and "/sdk/v1/init" endpoints. setUp clears pending requests, starts
 * BackendRun on the temp folder, writes a config with native data settings for applovin and gam,
 * and initializes AppHarbr, waiting for its first poll result before a test runs. The load helpers
 * build a MaxAd whose waterfall names an adapter class and a zone_id credential, with either an
 * AppLovinNativeAd or a CustomTemplateAd as the network object. The tests compare the reported
 * JSON with the native fields and ids set there, and tearDown stops the backend.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;

import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxMediatedNetworkInfo;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;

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

/**
 * A publisher's MAX native ad through the facade; the test plays MAX and AppLovin, whose ad object
 * keeps its response with the ads of a zone.
 */
@RunWith(RobolectricTestRunner.class)
public class MaxNativeTest {

    /**
     * Each test gets a fresh folder; BackendRun is built on its root and the config is written
     * under it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendRun run;

    /** AppLovin's native ad object: the response it was loaded from. */
    static class AppLovinNativeAd {
        /**
         * The zone_id inside this response is the served zone, and load() puts the placement zone
         * in the credentials; when the two differ, as with "zone-other" against "zone-n", the ad's
         * data is not taken.
         */
        final String response;

        AppLovinNativeAd(String zone) {
            // "al-ad-3" and "ev-1" are the values the first test expects back in adSourceInfo.
            response = "{\"zone_id\":\"" + zone + "\",\"event_id\":\"ev-1\",\"ads\":[{\"ad_id\":\"al-ad-3\",\"title\":\"Fresh bread\"}]}";
        }
    }

    /** An Ad Manager custom-template ad as Google's adapter keeps it: the template's JSON. */
    static class CustomTemplateAd {
        /**
         * The VAST here has no VideoClicks; the custom-template test expects the click_actions url
         * to be added to it as a ClickThrough.
         */
        final String template = "{\"tracking_urls_and_actions\":{\"click_actions\":[{\"type\":1,\"url\":\"https://land.example\"}]},"
                + "\"video\":{\"vast_xml\":\"<Linear><MediaFiles/></Linear>\"}}";
    }

    @Before
    public void setUp() throws Exception {
        // pendingRequests is static, so it is cleared under AdRequestManager.lock and each test
        // starts with no request left from an earlier one.
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        // The real config is URL-encoded and stored as the string value of "json" in config.json
        // under APP_KEY.
        BackendRun.write(folder.getRoot(), BackendRun.APP_KEY + "/config.json", "{\"json\":\"" + URLEncoder.encode(
                "{\"adSdks\":{\"applovin\":{\"native\":{\"data\":{\"me\":\"zone_id\",\"md\":2}}},"
                + "\"gam\":{\"native\":{\"data\":{\"me\":\"click_actions\",\"md\":2}}}}}", "utf-8") + "\"}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        List<PollStatus> results = new CopyOnWriteArrayList<>();
        // Initialization reports through results::add; the list is thread-safe because
        // BackendRun.await polls it while the callback fills it.
        AppHarbr.initialize(RuntimeEnvironment.getApplication(), new AHSdkConfiguration(BackendRun.APP_KEY), results::add);
        assertTrue(BackendRun.await(() -> !results.isEmpty()));
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Uses the AppLovin adapter; servedZone goes into the network's response and placement into
     * the zone_id credential.
     */
    private MaxAd load(String servedZone, String placement) {
        return load("com.applovin.mediation.adapters.AppLovinMediationAdapter", new AppLovinNativeAd(servedZone), placement);
    }

    private MaxAd load(String adapter, Object networkAd, String placement) {
        Bundle credentials = new Bundle();
        credentials.putString("zone_id", placement);
        // Ad unit "max-native-1" and creative "max-cr-4" are the ids the tests expect in the
        // report; the waterfall has a single AD_LOADED entry naming the adapter.
        MaxAd ad = new MaxAd("max-native-1", "max-cr-4", "AppLovin", new MaxAdWaterfallInfo(List.of(new MaxNetworkResponseInfo(
                new MaxMediatedNetworkInfo("AppLovin", adapter), MaxNetworkResponseInfo.AdLoadState.AD_LOADED, credentials))), networkAd);
        // networkPlacement is always "zone-n" whatever placement is passed, and the 320 by 250
        // size is expected back as "320x250".
        ad.setNative(new MaxNativeAd("Fresh bread", "Bakery", "Baked daily", "Order", new MaxNativeAd.MaxNativeAdImage(Uri.parse("https://cdn.example/i.png")), 1.5f),
                "zone-n", "home", 0.02, "exact", new AppLovinSdkUtils.Size(320, 250));
        return ad;
    }

    @Test
    public void nativeAdsJsonAndIdsReachTheReportAndGeoEdge() throws Exception {
        AppHarbr.addNativeAd(load("zone-n", "ZONE-N"), null);

        // Both endpoints must have received a body before either is read.
        assertTrue(BackendRun.await(() -> !run.backend.received("/api/report").isEmpty() && !run.backend.received("/sdk/v1/init").isEmpty()));
        // Both bodies carry the same fields, so one set of checks runs against each.
        for (String path : List.of("/api/report", "/sdk/v1/init")) {
            JSONObject body = new JSONObject(run.backend.received(path).get(0).body);
            JSONObject json = new JSONObject(body.getString("jsonData"));
            assertEquals("Fresh bread", json.getString("title"));
            assertEquals("https://cdn.example/i.png", json.getString("icon"));
            assertEquals("320x250", json.getString("size"));
            assertEquals("zone-n", json.getString("networkPlacement"));
            assertEquals("max-cr-4", body.getString("creativeId"));
            assertEquals("max-native-1", body.getString("adUnitId"));
            assertEquals("APPLOVIN", body.getString("adSdk"));
            assertEquals("MAX", body.getString("mediationSdk"));
            // adSourceInfo joins ad_id from the response's ad entry with event_id from its top
            // level.
            JSONObject appLovinData = new JSONObject(body.getString("adSourceInfo"));
            assertEquals("al-ad-3", appLovinData.getString("ad_id"));
            assertEquals("ev-1", appLovinData.getString("event_id"));
        }
    }

    @Test
    public void customTemplateAdReachesTheReportAndGeoEdgeWithItsClickUrlInTheVast() throws Exception {
        // Naming the Google Ad Manager adapter is what makes adSdk come out as "GAM" here.
        AppHarbr.addNativeAd(load("com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter", new CustomTemplateAd(), "z"), null);

        assertTrue(BackendRun.await(() -> !run.backend.received("/api/report").isEmpty() && !run.backend.received("/sdk/v1/init").isEmpty()));
        for (String path : List.of("/api/report", "/sdk/v1/init")) {
            JSONObject body = new JSONObject(run.backend.received(path).get(0).body);
            // The ClickThrough, holding the click URL in CDATA, goes inside Linear after
            // MediaFiles.
            assertEquals("<Linear><MediaFiles/><VideoClicks><ClickThrough><![CDATA[https://land.example]]></ClickThrough></VideoClicks></Linear>",
                    new JSONObject(body.getString("jsonData")).getJSONObject("video").getString("vast_xml"));
            assertEquals("max-cr-4", body.getString("creativeId"));
            assertEquals("GAM", body.getString("adSdk"));
            assertEquals("NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO", body.getString("adType"));
        }
    }

    @Test
    public void appLovinDataOfAnotherZoneIsNotTaken() {
        // The served zone "zone-other" does not match the credential "zone-n".
        MaxNativeAdChecker checker = AppHarbr.addNativeAd(load("zone-other", "zone-n"), null);

        AdDataLoader data = (AdDataLoader) checker.adHolder.getAdSourceInfo();
        // With the zones apart, neither the ad JSON nor the ad id is filled.
        assertEquals(null, data.getAdJson());
        assertEquals(null, data.getAdId());
    }
}
