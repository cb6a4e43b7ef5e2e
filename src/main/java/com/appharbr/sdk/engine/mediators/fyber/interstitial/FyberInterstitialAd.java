/*
 * Immutable holder of a Fyber interstitial's placement id, set once in the constructor and
 * returned unchanged by its getter.
 */
package com.appharbr.sdk.engine.mediators.fyber.interstitial;

import androidx.annotation.NonNull;

/**
 * A publisher's Fyber interstitial, named by its placement.
 */
public class FyberInterstitialAd {

    @NonNull
    private final String placementId;

    public FyberInterstitialAd(@NonNull String placementId) {
        this.placementId = placementId;
    }

    @NonNull
    public String getPlacementId() {
        return placementId;
    }
}
