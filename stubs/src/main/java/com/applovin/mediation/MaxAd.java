package com.applovin.mediation;

/**
 * Stand-in for a loaded AppLovin MAX ad (the host app brings the real SDK): its ids, the network
 * that served it, the waterfall, and the served network's ad object (a view for a banner).
 */
public class MaxAd {
    private final String adUnitId;
    private final String creativeId;
    private final String networkName;
    private final MaxAdWaterfallInfo waterfall;
    private final Object networkAd;

    public MaxAd(String adUnitId, String creativeId, String networkName, MaxAdWaterfallInfo waterfall, Object networkAd) {
        this.adUnitId = adUnitId;
        this.creativeId = creativeId;
        this.networkName = networkName;
        this.waterfall = waterfall;
        this.networkAd = networkAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getNetworkName() {
        return networkName;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
