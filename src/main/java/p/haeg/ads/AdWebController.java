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

    void injectScripts(@Nullable WeakReference<WebView> web, @NonNull List<ParamItem> scripts, @NonNull WebTask onComplete);

    void attachWebView(@Nullable WeakReference<WebView> webView);

    /**
     * The two wait flags control whether onComplete waits for script load and for the container;
     * onComplete may be null.
     */
    void loadScripts(@Nullable WeakReference<WebView> web, @NonNull List<ParamItem> scripts, boolean waitForScriptLoaded, boolean waitForContainer, @Nullable WebTask onComplete);

    void loadUrl(@Nullable WeakReference<WebView> web, @Nullable String url);

    void setTimeout(long timeoutSeconds);

    void release();

    void start();

    void stop();

    void onDestroy();
}
