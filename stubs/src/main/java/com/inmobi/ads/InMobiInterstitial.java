package com.inmobi.ads;

import android.webkit.WebView;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

/**
 * Stand-in for InMobi's interstitial (the host app brings the real SDK): it keeps the listener it
 * fires, the ad's response (JSON text) and the WebView its page was loaded into.
 */
public class InMobiInterstitial {
    private InterstitialAdEventListener listener;
    private final String adResponse;
    private final WebView adWebView;

    public InMobiInterstitial(InterstitialAdEventListener listener, String adResponse, WebView adWebView) {
        this.listener = listener;
        this.adResponse = adResponse;
        this.adWebView = adWebView;
    }

    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    /** What fires the ad's events: whoever plays the network calls it. */
    public InterstitialAdEventListener getListener() {
        return listener;
    }
}
