package com.applovin.impl.mediation.ads;

import com.applovin.mediation.MaxAdViewAdListener;

/**
 * Stand-in for the implementation object inside AppLovin MAX's banner view: it holds the ad unit
 * and the listener (in a field named adListener) that the view hands it.
 */
public class MaxAdViewImpl {
    private final String adUnitId;
    private MaxAdViewAdListener adListener;

    public MaxAdViewImpl(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.adListener = listener;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
