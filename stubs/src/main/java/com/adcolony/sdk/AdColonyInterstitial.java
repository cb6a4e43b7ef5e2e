package com.adcolony.sdk;

import android.webkit.WebView;

/**
 * Stand-in for AdColony's interstitial (the host app brings the real SDK): the zone it was
 * requested for and, once shown, the WebView that renders it.
 */
public class AdColonyInterstitial {

    private final String zoneID;
    private WebView webView;

    public AdColonyInterstitial(String zoneID) {
        this.zoneID = zoneID;
    }

    public String getZoneID() {
        return zoneID;
    }

    /** The network shows the ad in webView. */
    public void show(WebView webView) {
        this.webView = webView;
    }
}
