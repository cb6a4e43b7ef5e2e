package com.unity3d.services.core.webview;

/**
 * Stand-in for Unity Ads' web app (the host app brings the real SDK): the one current app and the
 * WebView it shows its ads in.
 */
public class WebViewApp {

    private static WebViewApp currentApp;
    private final WebView webView;

    public WebViewApp(WebView webView) {
        this.webView = webView;
    }

    public static WebViewApp getCurrentApp() {
        return currentApp;
    }

    public static void setCurrentApp(WebViewApp app) {
        currentApp = app;
    }

    public WebView getWebView() {
        return webView;
    }
}
