/*
 * Checks that a GMA banner registered and loaded before AppHarbr.initialize is still handled once
 * the SDK starts. Reflection nulls the static context, configuration and Prefs instance, and
 * initialization is marked off, so the SDK starts as if new. A BackendRun then serves config and
 * blocklist files for a new key, "pub-early". The banner is wired to a WebView and loaded, and
 * only then is the SDK initialized. The test expects a SUCCESS result and fetches of both files.
 * It also expects an init request once the page's scripts are answered.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A host app whose GMA banner loads before it starts the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class EarlyAdTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendRun run;

    @After
    public void tearDown() {
        // run is assigned only inside the test, so tearDown relies on the test having got past
        // creating the BackendRun.
        run.stop();
    }

    /**
     * Sets a static field to null through reflection. Field.set with a null target needs the field
     * to be static, or it throws.
     */
    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void bannerLoadedBeforeInitializeWaitsForTheStart() throws Exception {
        clear(AppHarbr.class, "context");
        clear(AppHarbr.class, "configuration");
        clear(Prefs.class, "instance");
        BackendRun.setInitialized(false);
        File root = folder.getRoot();
        run = new BackendRun(root);
        // The new key's config and blocklist are copies of the files already under APP_KEY in the
        // same folder. The backend thus answers "pub-early" with the same content, and the read
        // throws if those files are absent.
        BackendRun.write(root, "pub-early/config.json", new String(Files.readAllBytes(new File(root, BackendRun.APP_KEY + "/config.json").toPath())));
        BackendRun.write(root, "sdk/v1/pub-early/blocklist.json", new String(Files.readAllBytes(new File(root, "sdk/v1/" + BackendRun.APP_KEY + "/blocklist.json").toPath())));
        Context context = RuntimeEnvironment.getApplication();
        // The INTERNET permission is granted before the SDK starts, because the SDK will reach the
        // local backend.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);

        AdView adView = new AdView(context);
        adView.setAdUnitId("/6499/early");
        // The response info names the AdMob adapter class and carries a creative_id in its JSON.
        adView.setResponseInfo(new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", "{\"creative_id\":\"cr-early\"}"));
        List<String> appCalls = new CopyOnWriteArrayList<>();
        adView.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { appCalls.add("loaded"); }
        });
        AppHarbr.addBannerView(adView, (ad, unit, format, reasons) -> { });
        WebView webView = new WebView(context);
        adView.addView(webView);
        webView.loadUrl("https://ads.example/early");
        // The load goes through whatever listener the view holds after addBannerView. The app's
        // own listener must still hear "loaded".
        adView.getAdListener().onAdLoaded();
        assertTrue(BackendRun.await(() -> appCalls.contains("loaded")));

        List<PollStatus> results = new CopyOnWriteArrayList<>();
        // Initialization comes only after the ad has fully loaded. This order is the case under
        // test.
        AppHarbr.initialize(context, new AHSdkConfiguration("pub-early"), results::add);
        assertTrue(BackendRun.await(() -> !results.isEmpty()));
        assertEquals(PollStatus.SUCCESS, results.get(0));
        assertFalse(run.backend.received("/pub-early/config.json").isEmpty());
        assertFalse(run.backend.received("/sdk/v1/pub-early/blocklist.json").isEmpty());
        // Each poll answers the page's last script: a getHtml script gets an html object, any
        // other gets "null". Polling continues until the backend has the init request.
        assertTrue(BackendRun.await(() -> {
            ValueCallback<String> callback = shadowOf(webView).getLastEvaluatedJavascriptCallback();
            if (callback != null) {
                callback.onReceiveValue(shadowOf(webView).getLastEvaluatedJavascript().contains("getHtml") ? "{\"html\":\"<p>early</p>\"}" : "null");
            }
            return !run.backend.received("/sdk/v1/init").isEmpty();
        }));
    }
}
