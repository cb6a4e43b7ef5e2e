package com.inmobi.ads.listeners;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

/**
 * Stand-in for InMobi's interstitial listener (the host app brings the real SDK): every event of
 * the ad, each doing nothing unless overridden.
 */
public abstract class InterstitialAdEventListener {
    public void onAdFetchSuccessful(InMobiInterstitial ad, AdMetaInfo info) { }

    public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) { }

    public void onAdLoadSucceeded(InMobiInterstitial ad, AdMetaInfo info) { }

    public void onAdDisplayed(InMobiInterstitial ad, AdMetaInfo info) { }

    public void onAdDismissed(InMobiInterstitial ad) { }

    public void onAdClicked(InMobiInterstitial ad, Map<Object, Object> params) { }

    public void onAdWillDisplay(InMobiInterstitial ad) { }

    public void onAdDisplayFailed(InMobiInterstitial ad) { }

    public void onUserLeftApplication(InMobiInterstitial ad) { }

    public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards) { }
}
