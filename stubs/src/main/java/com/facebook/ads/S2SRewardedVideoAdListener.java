package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's rewarded video listener with server-side reward
 * callbacks (the host app brings the real SDK).
 */
public interface S2SRewardedVideoAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();

    void onRewardServerSuccess();

    void onRewardServerFailed();
}
