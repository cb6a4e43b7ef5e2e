package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;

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
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        BackendRun.write(folder.getRoot(), BackendRun.APP_KEY + "/config.json", "{\"json\":\"" + URLEncoder.encode(
                "{\"adSdks\":{\"facebook\":{\"native\":{\"data\":{\"me\":\"request_id\",\"keys\":[\"user\"],\"md\":2}}}}}", "utf-8") + "\"}");
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        List<PollStatus> results = new CopyOnWriteArrayList<>();
        AppHarbr.initialize(context, new AHSdkConfiguration(BackendRun.APP_KEY), results::add);
        assertTrue(BackendRun.await(() -> !results.isEmpty()));
    }

    @After
    public void tearDown() {
        ConfigSynchronizer.INSTANCE.cancelSynchronizer();
        run.backend.stop();
        System.clearProperty(HttpRequest.BACKEND_PROPERTY);
    }

    private static final String RESPONSE = "{\"request_id\":\"req-9\",\"ct\":\"%s\",\"title\":\"Fresh bread\",\"body\":\"Baked daily\","
            + "\"call_to_action\":\"Order\",\"icon\":\"https://cdn.example/icon.png\",\"cover\":\"https://cdn.example/cover.png\""
            + ",\"video_url\":\"%s\",\"user\":\"u-1\"}";

    /** The bodies the gateway's report and GeoEdge's init received, once both are in. */
    private List<JSONObject> sent() throws Exception {
        assertTrue(BackendRun.await(() -> !run.backend.received("/api/report").isEmpty()
                && !run.backend.received("/sdk/v1/init").isEmpty()));
        return List.of(new JSONObject(run.backend.received("/api/report").get(0).body),
                new JSONObject(run.backend.received("/sdk/v1/init").get(0).body));
    }

    @Test
    public void videoNativeAdIsReportedWithItsContentAsVideo() throws Exception {
        AppHarbr.addNativeAd(new NativeAd("plc-1", String.format(RESPONSE, "video", "https://cdn.example/v.mp4")), null);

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
            assertEquals("req-9", body.getString("creativeId"));
            assertEquals("NATIVE_BANNER_AD", body.getString("adType"));
            assertFalse(json.has("creativeType"));
        }
    }

    @Test
    public void converterTakesOnlyAudienceNetworkAdsAndJsonData() throws Exception {
        NativeAdJsonConverter converter = new NativeAdJsonConverter();
        JSONObject data = new JSONObject().put("ct", "video");
        assertNull(converter.toJson("not an ad"));
        assertSame(data, converter.extractJson("ad", () -> data));
        assertNull(converter.extractJson("ad", () -> "<html>"));
    }
}
