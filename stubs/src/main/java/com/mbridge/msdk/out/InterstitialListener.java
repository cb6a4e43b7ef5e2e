package com.mbridge.msdk.out;

/**
 * Stand-in for Mintegral's interstitial listener (the host app brings the real SDK).
 */
public interface InterstitialListener {
    void onInterstitialLoadSuccess(MBridgeIds ids);

    void onInterstitialLoadFail(MBridgeIds ids, String error);

    void onInterstitialShowSuccess(MBridgeIds ids);

    void onInterstitialShowFail(MBridgeIds ids, String error);

    void onInterstitialClosed(MBridgeIds ids);

    void onInterstitialAdClick(MBridgeIds ids);
}
