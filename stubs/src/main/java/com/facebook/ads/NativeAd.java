package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's native ad (the host app brings the real SDK): its
 * creative type comes from the response's "ct".
 */
public class NativeAd extends NativeAdBase {

    public enum AdCreativeType { IMAGE, VIDEO, CAROUSEL, UNKNOWN }

    public NativeAd(String placementId, String adResponse) {
        super(placementId, adResponse);
    }

    public AdCreativeType getAdCreativeType() {
        String type = text("ct");
        return type == null ? AdCreativeType.UNKNOWN : AdCreativeType.valueOf(type.toUpperCase());
    }
}
