/*
 * Callback for when an ad's WebView is blocked, with the reasons, and when that block is lifted.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdBlockReason;

import java.lang.ref.WeakReference;

public interface WebViewBlockListener {
    void onAdBlocked(@NonNull WeakReference<WebView> webViewRef, @NonNull AdBlockReason[] reasons);
    void onBlockCleared();
}
