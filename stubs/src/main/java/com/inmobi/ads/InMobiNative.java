package com.inmobi.ads;

import org.json.JSONObject;

/**
 * Stand-in for InMobi's native ad (the host app brings the real SDK): its assets and meta info,
 * read from the ad's response.
 */
public class InMobiNative {
    private final JSONObject response;

    public InMobiNative(JSONObject response) {
        this.response = response;
    }

    public String getAdCtaText() {
        return response.optString("cta", null);
    }

    public String getAdDescription() {
        return response.optString("description", null);
    }

    public String getAdIconUrl() {
        return response.optString("icon", null);
    }

    public String getAdLandingPageUrl() {
        return response.optString("landingPage", null);
    }

    public JSONObject getAdMetaInfo() {
        return response.optJSONObject("metaInfo");
    }

    public String getAdTitle() {
        return response.optString("title", null);
    }
}
