package com.google.android.gms.ads.admanager;

import android.webkit.WebView;

import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Stand-in for Google Ad Manager's interstitial (the host app brings the real SDK): an
 * interstitial served through Ad Manager.
 */
public class AdManagerInterstitialAd extends InterstitialAd {

    public AdManagerInterstitialAd(String adUnitId, ResponseInfo responseInfo, WebView adWebView) {
        super(adUnitId, responseInfo, adWebView);
    }
}
