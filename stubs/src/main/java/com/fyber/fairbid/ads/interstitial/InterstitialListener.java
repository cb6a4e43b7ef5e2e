package com.fyber.fairbid.ads.interstitial;

import com.fyber.fairbid.ads.ImpressionData;

/**
 * Stand-in for Fyber FairBid's interstitial listener (the host app brings the real SDK): the events
 * the network reports for an interstitial placement.
 */
public interface InterstitialListener {
    void onAvailable(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onHide(String placementId);

    void onShowFailure(String placementId, ImpressionData impressionData);

    void onUnavailable(String placementId);

    void onRequestStart(String placementId);
}
