package com.vungle.warren.model;

/**
 * Stand-in for Vungle's loaded ad (the host app brings the real SDK): the ad's ids, its placement
 * and its video, held in fields as the network fills them.
 */
public class Advertisement {

    private final String id;
    private final String adMarketId;
    private final String creativeId;
    private final String placementId;
    private final String videoUrl;

    public Advertisement(String id, String adMarketId, String creativeId, String placementId, String videoUrl) {
        this.id = id;
        this.adMarketId = adMarketId;
        this.creativeId = creativeId;
        this.placementId = placementId;
        this.videoUrl = videoUrl;
    }

    public String getId() {
        return id;
    }

    public String getAdMarketId() {
        return adMarketId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
