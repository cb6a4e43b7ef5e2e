package com.appharbr.sdk.engine.mediators.vungle.rewarded;

import androidx.annotation.NonNull;

/**
 * A publisher's Vungle rewarded ad, named by its placement reference id, that the app plays with
 * Vungle's play call.
 */
public class VungleRewardedAd {

    @NonNull
    private final String placementReferenceId;

    /**
     * Fixed at construction; another placement needs another wrapper.
     */
    public VungleRewardedAd(@NonNull String placementReferenceId) {
        this.placementReferenceId = placementReferenceId;
    }

    @NonNull
    public String getPlacementReferenceId() {
        return placementReferenceId;
    }
}
