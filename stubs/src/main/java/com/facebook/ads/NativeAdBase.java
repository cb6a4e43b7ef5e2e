/*
 * Stub of Audience Network's native ad base, built from a placement id and a JSON response, unlike
 * the library's, which takes a Context and placement id and gets its values by loading an ad.
 */
package com.facebook.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Facebook Audience Network's native ad base (the host app brings the real SDK): a
 * loaded ad keeps the network's response (JSON text) and its getters read their values from it.
 */
public class NativeAdBase implements Ad {
    private final String placementId;
    private final String adResponse;

    public NativeAdBase(String placementId, String adResponse) {
        this.placementId = placementId;
        this.adResponse = adResponse;
    }

    /** An image of the ad (icon, cover, AdChoices icon). */
    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    protected String text(String key) {
        try {
            return new JSONObject(adResponse).optString(key, null);
        } catch (JSONException e) {
            return null;
        }
    }

    private Image image(String key) {
        String url = text(key);
        return url != null ? new Image(url) : null;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public Image getAdIcon() { return image("icon"); }
    public String getAdvertiserName() { return text("advertiser_name"); }
    public String getAdBodyText() { return text("body"); }
    public String getAdUntrimmedBodyText() { return text("body"); }
    public String getAdCallToAction() { return text("call_to_action"); }
    public String getAdHeadline() { return text("title"); }
    public String getAdStarRating() { return text("star_rating"); }
    public Image getAdChoicesIcon() { return image("adchoices_icon"); }
    public String getAdChoicesImageUrl() { return text("adchoices_icon"); }
    public String getAdChoicesLinkUrl() { return text("adchoices_link_url"); }
    public String getAdChoicesText() { return text("adchoices_text"); }
    public Image getAdCoverImage() { return image("cover"); }
    public String getAdLinkDescription() { return text("link_description"); }
    public String getAdSocialContext() { return text("social_context"); }
    public String getAdTranslation() { return text("translation"); }
    public String getPromotedTranslation() { return text("promoted_translation"); }
    public String getSponsoredTranslation() { return text("sponsored_translation"); }
}
