package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's native banner ad (the host app brings the real SDK).
 */
public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(String placementId, String adResponse) {
        super(placementId, adResponse);
    }
}
