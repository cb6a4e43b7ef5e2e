package com.mbridge.msdk.foundation.entity;

/**
 * Stand-in for Mintegral's native campaign (the host app brings the real SDK): a loaded campaign
 * keeps its unit id and the network's response (JSON text).
 */
public class CampaignEx {
    private final String campaignUnitId;
    private final String campaignResponse;

    public CampaignEx(String campaignUnitId, String campaignResponse) {
        this.campaignUnitId = campaignUnitId;
        this.campaignResponse = campaignResponse;
    }

    public String getCampaignUnitId() {
        return campaignUnitId;
    }
}
