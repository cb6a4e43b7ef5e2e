/*
 * Callbacks for WebView activity in an ad: load, JavaScript arrays and message sets (each answered
 * with a boolean), pause, resume, destroy, errors tagged with a session name, and close. The
 * WebView is passed through weak references.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONArray;

public interface AdWebViewListener {

    void onWebViewLoaded(@Nullable WeakReference<WebView> webView, @Nullable String url);

    boolean onJsArrayReceived(@NonNull WeakReference<WebView> dynamicWebView, @NonNull JSONArray array);

    boolean onJsMessagesReceived(@NonNull WeakReference<WebView> webView, @NonNull Set<String> messages);

    void onPause();

    void onResume();

    void onDestroy();

    void onWebViewError(@NonNull WeakReference<WebView> webView, @NonNull String sessionName);

    void onClose();
}
