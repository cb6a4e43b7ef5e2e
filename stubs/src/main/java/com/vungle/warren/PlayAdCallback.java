package com.vungle.warren;

import com.vungle.warren.error.VungleException;

/**
 * Stand-in for Vungle's play callback (the host app brings the real SDK): what the app hands to
 * the play call, and what the SDK calls back as the ad plays.
 */
public interface PlayAdCallback {

    void creativeId(String creativeId);

    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);

    void onAdEnd(String placementId);

    void onAdClick(String placementId);

    void onAdRewarded(String placementId);

    void onAdLeftApplication(String placementId);

    void onError(String placementId, VungleException exception);

    void onAdViewed(String placementId);
}
