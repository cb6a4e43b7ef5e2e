package com.mbridge.msdk.foundation.entity;

/**
 * Stand-in for Mintegral's campaign (the host app brings the real SDK): a loaded campaign keeps its
 * unit id and the network's response (JSON text), and a banner's campaign its id, placement and
 * HTML.
 */
public class CampaignEx {
    private final String campaignUnitId;
    private final String campaignResponse;
    private String id;
    private String placementId;
    private String bannerHtml;

    public CampaignEx(String campaignUnitId, String campaignResponse) {
        this.campaignUnitId = campaignUnitId;
        this.campaignResponse = campaignResponse;
    }

    public String getCampaignUnitId() {
        return campaignUnitId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getBannerHtml() {
        return bannerHtml;
    }

    public void setBannerHtml(String bannerHtml) {
        this.bannerHtml = bannerHtml;
    }
}
