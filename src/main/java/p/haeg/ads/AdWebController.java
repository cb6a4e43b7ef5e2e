package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Drives script injection and loading in an ad WebView, which is held weakly so the controller
 * does not keep it alive.
 */
public interface AdWebController {
    void setListener(@NonNull AdWebListener webControllerListener);

    void injectScripts(@Nullable WeakReference<WebView> webViewRef, @NonNull List<ParamItem> paramItems, @NonNull WebTask afterTask);

    void attachWebView(@Nullable WeakReference<WebView> webView);

    /**
     * shouldInject hides the banner until the report is sent, then stops the ad and shows the banner
     * again; isStat sends without fetching the HTML first. afterTask may be null.
     */
    void loadScripts(@Nullable WeakReference<WebView> webViewRef, @NonNull List<ParamItem> paramItems, boolean shouldInject, boolean isStat, @Nullable WebTask afterTask);

    void loadUrl(@Nullable WeakReference<WebView> web, @Nullable String url);

    void setTimeout(long timeoutSeconds);

    void release();

    void start();

    void stop();

    void onDestroy();
}
