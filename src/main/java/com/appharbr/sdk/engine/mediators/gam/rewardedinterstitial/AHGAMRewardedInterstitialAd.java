package com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

/**
 * Holds the publisher's Ad Manager rewarded interstitial: the SDK puts the loaded ad here, and the
 * publisher shows it from here.
 */
public class AHGAMRewardedInterstitialAd {

    /**
     * Null until the SDK sets a loaded ad, and again whenever null is set, so the publisher checks
     * before showing.
     */
    @Nullable
    private RewardedInterstitialAd rewardedInterstitialAd;

    public void setRewardedInterstitialAd(@Nullable RewardedInterstitialAd rewardedInterstitialAd) {
        this.rewardedInterstitialAd = rewardedInterstitialAd;
    }

    @Nullable
    public RewardedInterstitialAd getRewardedInterstitialAd() {
        return rewardedInterstitialAd;
    }
}
