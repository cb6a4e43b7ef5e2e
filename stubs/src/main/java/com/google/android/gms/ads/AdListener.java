package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' banner listener (the host app brings the real SDK): the callbacks
 * an AdView fires, each doing nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
