package com.unity3d.services.core.webview;

import android.content.Context;

/**
 * Stand-in for the WebView Unity Ads renders its ads in (the host app brings the real SDK): a
 * plain Android WebView.
 */
public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
