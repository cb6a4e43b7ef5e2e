package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

/**
 * Stand-in for Fyber FairBid's banner listener (the host app brings the real SDK): the events the
 * network reports for a banner placement.
 */
public interface BannerListener {
    void onLoad(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onError(String placementId, BannerError bannerError);

    void onClick(String placementId);

    void onRequestStart(String placementId);
}
