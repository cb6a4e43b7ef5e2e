package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad type (the host app brings the real SDK).
 */
public interface Ad {
    String getPlacementId();
}
