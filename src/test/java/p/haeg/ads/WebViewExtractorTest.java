/*
 * Drives the SDK's queued WebView extraction under Robolectric against a local backend served from
 * a temporary folder. After clearing pending ad requests, serving a blocklist and initializing
 * AppHarbr, it asks a QueuedWebViewExtractor to extract from a bare FrameLayout and expects a
 * webview_missing report at the config endpoint. It then feeds banners holding a WebView, first
 * one at a time and then two back to back, and expects each WebView to reach the request's
 * callback.
 */
package p.haeg.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WebViewExtractorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Filled from the extraction callback and polled by the test thread, so it needs a list that
     * tolerates both at once.
     */
    private final List<WebView> heard = new CopyOnWriteArrayList<>();
    private BackendRun run;

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * The 3, FrameLayout.class and "onAdLoaded" passed here come back in the report text as MD[3],
     * "for FrameLayout" and "in onAdLoaded".
     */
    private WebViewExtractionRequest request(Object from) {
        return new WebViewExtractionRequest(AppCoroutines.INSTANCE.getScope(), AdSdkListenerKey.UNCACHEABLE, from, 3, heard::add, FrameLayout.class, "onAdLoaded");
    }

    @Test
    public void reportsAMissingWebViewAndHandsOverFoundOnes() throws Exception {
        // pendingRequests is static, so entries left by another test would otherwise carry over;
        // the clearing takes the same lock.
        synchronized (AdRequestManager.lock) {
            AdRequestManager.pendingRequests.clear();
        }
        run = new BackendRun(folder.getRoot());
        BackendRun.write(folder.getRoot(), "sdk/v1/" + BackendRun.APP_KEY + "/blocklist.json", "{\"domains\":{},\"rates\":{\"webview_missing\":1}}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        List<PollStatus> started = new CopyOnWriteArrayList<>();
        AppHarbr.initialize(RuntimeEnvironment.getApplication(), new AHSdkConfiguration(BackendRun.APP_KEY), started::add);
        // Waits for the first status so extraction starts only after the SDK has answered.
        assertTrue(BackendRun.await(() -> !started.isEmpty()));
        QueuedWebViewExtractor extractor = new QueuedWebViewExtractor();

        // The FrameLayout has no children, so no WebView can be found in it.
        extractor.startExtraction(request(new FrameLayout(RuntimeEnvironment.getApplication())));

        assertTrue(BackendRun.await(() -> !run.backend.received("/sdk/v1/config").isEmpty()));
        JSONObject report = new JSONObject(run.backend.received("/sdk/v1/config").get(0).body);
        assertEquals("webview_missing", report.getString("errorType"));
        assertTrue(report.toString(), report.toString().contains("Can not extract WebView with MD[3] from Ad object for FrameLayout in onAdLoaded"));

        // A finished extraction leaves room for the next ones.
        for (int i = 0; i < 2; i++) {
            FrameLayout banner = new FrameLayout(RuntimeEnvironment.getApplication());
            WebView webView = new WebView(RuntimeEnvironment.getApplication());
            banner.addView(webView);
            extractor.startExtraction(request(banner));
            assertTrue(BackendRun.await(() -> heard.contains(webView)));
        }
        // One asked for while a found one runs follows once that one is done.
        List<WebView> asked = new CopyOnWriteArrayList<>();
        // No await between the two calls, so the second is queued while the first may still run.
        for (int i = 0; i < 2; i++) {
            FrameLayout banner = new FrameLayout(RuntimeEnvironment.getApplication());
            asked.add(new WebView(RuntimeEnvironment.getApplication()));
            banner.addView(asked.get(i));
            extractor.startExtraction(request(banner));
        }
        assertTrue(BackendRun.await(() -> heard.containsAll(asked)));
    }
}
