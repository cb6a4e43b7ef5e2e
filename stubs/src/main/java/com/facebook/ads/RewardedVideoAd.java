package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's rewarded video ad (the host app brings the real SDK): a
 * loaded ad keeps the network's response (JSON text).
 */
public class RewardedVideoAd implements Ad {
    private final String placementId;
    private final String adResponse;

    public RewardedVideoAd(String placementId, String adResponse) {
        this.placementId = placementId;
        this.adResponse = adResponse;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }
}
