package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;

/**
 * Stand-in for a loaded AppLovin MAX ad (the host app brings the real SDK): its ids, the network
 * that served it, the waterfall, and the served network's ad object (a view for a banner); a native
 * ad also has its assets, placements, revenue and size.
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

    private MaxNativeAd nativeAd;
    private String networkPlacement;
    private String placement;
    private double revenue;
    private String revenuePrecision;
    private String dspName;
    private String dspId;
    private String adReviewCreativeId;
    private AppLovinSdkUtils.Size size = new AppLovinSdkUtils.Size(0, 0);

    /** The network gives a native ad its assets, where it shows and what it earned. */
    public void setNative(MaxNativeAd nativeAd, String networkPlacement, String placement, double revenue, String revenuePrecision, AppLovinSdkUtils.Size size) {
        this.nativeAd = nativeAd;
        this.networkPlacement = networkPlacement;
        this.placement = placement;
        this.revenue = revenue;
        this.revenuePrecision = revenuePrecision;
        this.size = size;
    }

    /** The DSP that won the ad, and the creative id it was reviewed under. */
    public void setDsp(String dspName, String dspId, String adReviewCreativeId) {
        this.dspName = dspName;
        this.dspId = dspId;
        this.adReviewCreativeId = adReviewCreativeId;
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public String getPlacement() {
        return placement;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        return revenuePrecision;
    }

    public String getDspName() {
        return dspName;
    }

    public String getDspId() {
        return dspId;
    }

    public String getAdReviewCreativeId() {
        return adReviewCreativeId;
    }

    public AppLovinSdkUtils.Size getSize() {
        return size;
    }
}
