package com.appharbr.sdk.engine.mediators.fyber.banner;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A publisher's Fyber banner: its placement and the container the network shows it in.
 */
public class FyberBannerWrapper {

    @NonNull
    private final String placementId;
    /**
     * Null when the publisher gave no container, so users of getContainer must check it.
     */
    @Nullable
    private final ViewGroup container;

    /**
     * Both values are fixed here; a banner in another container needs a new wrapper.
     */
    public FyberBannerWrapper(@NonNull String placementId, @Nullable ViewGroup container) {
        this.placementId = placementId;
        this.container = container;
    }

    @NonNull
    public String getPlacementId() {
        return placementId;
    }

    @Nullable
    public ViewGroup getContainer() {
        return container;
    }
}
