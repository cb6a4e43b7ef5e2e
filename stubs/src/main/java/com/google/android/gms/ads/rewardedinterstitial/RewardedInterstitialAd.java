package com.google.android.gms.ads.rewardedinterstitial;

import android.webkit.WebView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.ResponseInfo;

/**
 * Stand-in for Google Mobile Ads' rewarded interstitial (the host app brings the real SDK): a
 * loaded ad with its ad unit, its response info, the WebView its page was loaded into (shown in
 * the AdActivity), and the full-screen callback it fires.
 */
public class RewardedInterstitialAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private final WebView adWebView;
    private FullScreenContentCallback fullScreenContentCallback;

    /**
     * The real class is abstract; here a run constructs it directly.
     */
    public RewardedInterstitialAd(String adUnitId, ResponseInfo responseInfo, WebView adWebView) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
        this.adWebView = adWebView;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }
}
