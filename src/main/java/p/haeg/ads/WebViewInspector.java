/*
 * Writes a debug line for a WebView search: a no-result message for null, otherwise the view's
 * class, current URL and its width by height.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.Nullable;

/**
 * Logs what a WebView search found.
 */
public class WebViewInspector {

    public static void inspect(@Nullable WebView webView) {
        if (webView == null) {
            Logger2.debug("No ad WebView found", true);
            return;
        }
        Logger2.debug("Ad WebView " + webView.getClass().getName() + " at " + webView.getUrl() + " (" + webView.getWidth() + "x" + webView.getHeight() + ")", true);
    }
}
