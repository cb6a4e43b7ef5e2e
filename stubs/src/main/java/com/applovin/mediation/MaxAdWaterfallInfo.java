package com.applovin.mediation;

import java.util.List;

/**
 * Stand-in for the waterfall of a MAX ad (the host app brings the real SDK): each network's answer.
 */
public class MaxAdWaterfallInfo {
    private final List<MaxNetworkResponseInfo> networkResponses;

    public MaxAdWaterfallInfo(List<MaxNetworkResponseInfo> networkResponses) {
        this.networkResponses = networkResponses;
    }

    public List<MaxNetworkResponseInfo> getNetworkResponses() {
        return networkResponses;
    }
}
