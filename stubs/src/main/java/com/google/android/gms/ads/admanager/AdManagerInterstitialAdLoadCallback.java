package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for Google Ad Manager's interstitial load callback (the host app brings the real SDK):
 * what the SDK calls when an interstitial loads or fails, each doing nothing unless overridden.
 */
public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
