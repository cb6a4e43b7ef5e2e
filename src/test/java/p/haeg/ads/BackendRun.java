package p.haeg.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AHSdkConfiguration;
import com.appharbr.sdk.engine.AppHarbr;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.Backend;

/**
 * The host's part in a run: the stand-in backend with a publisher's files, and waiting while the
 * main looper runs.
 */
final class BackendRun {

    static final String APP_KEY = "app-key-1";
    static final String SCRIPT = "window.getTag=function(){return 'tag'};";

    final Backend backend;

    BackendRun(File root) throws Exception {
        // The SDK config is served URL-encoded inside a "json" string, as writeConfig also does.
        write(root, APP_KEY + "/config.json", "{\"json\":\"" + URLEncoder.encode(
                "{\"b_delay_time\":300,\"f\":{\"fcs\":{\"e\":true,\"mt\":1}},\"adSdks\":{\"admob\":{\"interstitial\":{\"tag\":{\"me\":\"creative_id\",\"value\":\"creative_id\",\"md\":3},\"wv\":{\"md\":3}}},\"gam\":{\"cid\":[{\"key\":\"creative_id\",\"md\":3}],\"banner\":{\"tag\":{\"me\":\"creative_id\",\"value\":\"creative_id\",\"md\":3},\"wv\":{\"md\":4}}}},\"adSupport\":{\"applovin\":"
                        + "[{\"ad_ver\":\"11.0.0\",\"sdk_ver\":\"2.10.5\"},{\"ad_ver\":\"11.9.0\",\"sdk_ver\":\"2.10.5\"}]}}", "utf-8") + "\"}");
        // bad.example and click.example are the domains the banner and full-screen tests expect to
        // be blocked.
        write(root, "sdk/v1/" + APP_KEY + "/blocklist.json",
                "{\"domains\":{\"bad.example\":1},\"clkDomains\":{\"click.example\":1},\"apiUrl\":\"//gateway.example/api/\","
                + "\"rates\":{\"webview_missing\":0}}");
        write(root, "sdk/v1/sdk.min.js", SCRIPT);
        backend = new Backend(root);
        // This points the SDK's HTTP requests at this backend; stop clears the property again.
        System.setProperty(HttpRequest.BACKEND_PROPERTY, backend.start());
    }

    /** Replaces the SDK config that the backend serves to the publisher. */
    static void writeConfig(File root, String json) throws Exception {
        write(root, APP_KEY + "/config.json", "{\"json\":\"" + URLEncoder.encode(json, "utf-8") + "\"}");
    }

    static void write(File root, String path, String text) throws Exception {
        File file = new File(root, path);
        // This creates the nested folders that paths such as "sdk/v1/..." need.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Sets whether the SDK counts as initialised, as before and after the host's initialize. */
    static void setInitialized(boolean initialized) throws Exception {
        // The flag is a private static field, hence reflection and a null target.
        java.lang.reflect.Field field = com.appharbr.sdk.engine.AppHarbr.class.getDeclaredField("initialized");
        field.setAccessible(true);
        field.setBoolean(null, initialized);
    }

    /** The host starts the SDK (it may go online) and waits for the first round of configs. */
    static void start(Context context, AHSdkConfiguration configuration) throws InterruptedException {
        // The SDK is started with INTERNET granted, since it may go online.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        List<PollStatus> results = new CopyOnWriteArrayList<>();
        AppHarbr.initialize(context, configuration, results::add);
        // This waits only for the first callback, not for every config.
        assertTrue(await(() -> !results.isEmpty()));
    }

    /** Ends the run: the config loop stops, the backend closes and the SDK's hosts are its own again. */
    void stop() {
        ConfigSynchronizer.INSTANCE.cancelSynchronizer();
        backend.stop();
        System.clearProperty(HttpRequest.BACKEND_PROPERTY);
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The limit is on wall-clock time. The looper is idled each round so work posted to it
        // runs, and a timeout returns false so the caller's assert fails.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The pause gives other threads time to deliver between rounds.
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The set compares by identity, not equals, so each callback object is answered at most once
     * across calls.
     */
    private static final Set<ValueCallback<String>> ANSWERED = Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Runs the main looper until the condition holds, the page's script engine answering the last
     * script the SDK ran in the WebView: the page's HTML, its tag, else nothing.
     */
    static boolean awaitWithPage(WebView webView, String html, BooleanSupplier condition) throws InterruptedException {
        return await(() -> {
            // Only the last script is seen, so earlier scripts from the same round stay
            // unanswered.
            ValueCallback<String> callback = shadowOf(webView).getLastEvaluatedJavascriptCallback();
            if (callback != null && ANSWERED.add(callback)) {
                String script = shadowOf(webView).getLastEvaluatedJavascript();
                callback.onReceiveValue(script.contains("getHtml") ? "{\"html\":" + JSONObject.quote(html) + "}"
                        : script.contains("getTag") ? "{\"tag\":\"<script src='https://tag.example/t.js'></script>\",\"ltag\":\"null\"}" : "null");
            }
            return condition.getAsBoolean();
        });
    }
}
