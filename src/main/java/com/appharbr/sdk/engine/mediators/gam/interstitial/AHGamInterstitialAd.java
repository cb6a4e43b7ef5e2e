package com.appharbr.sdk.engine.mediators.gam.interstitial;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

/**
 * Holds the publisher's Ad Manager interstitial: the SDK puts the loaded ad here, and the
 * publisher shows it from here.
 */
public class AHGamInterstitialAd {

    /**
     * Null until the SDK sets a loaded ad, and again whenever null is set, so check before
     * showing.
     */
    @Nullable
    private AdManagerInterstitialAd interstitialAd;

    public void setInterstitialAd(@Nullable AdManagerInterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }

    @Nullable
    public AdManagerInterstitialAd getGamInterstitialAd() {
        return interstitialAd;
    }
}
