package com.appharbr.sdk.engine.mediators.vungle.interstitial;

import androidx.annotation.NonNull;

/**
 * A publisher's Vungle interstitial, named by its placement reference id, that the app plays with
 * Vungle's play call.
 */
public class VungleInterstitialAd {

    @NonNull
    private final String placementReferenceId;

    /**
     * Fixed at construction; another placement needs another wrapper.
     */
    public VungleInterstitialAd(@NonNull String placementReferenceId) {
        this.placementReferenceId = placementReferenceId;
    }

    @NonNull
    public String getPlacementReferenceId() {
        return placementReferenceId;
    }
}
