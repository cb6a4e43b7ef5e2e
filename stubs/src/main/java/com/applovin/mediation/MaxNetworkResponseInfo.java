package com.applovin.mediation;

import android.os.Bundle;

/**
 * Stand-in for one network's answer in a MAX waterfall (the host app brings the real SDK): the
 * mediated network, whether it loaded, and the credentials the network was called with.
 */
public class MaxNetworkResponseInfo {
    public enum AdLoadState { AD_LOAD_NOT_ATTEMPTED, AD_LOADED, FAILED_TO_LOAD }

    private final MaxMediatedNetworkInfo mediatedNetwork;
    private final AdLoadState adLoadState;
    private final Bundle credentials;

    public MaxNetworkResponseInfo(MaxMediatedNetworkInfo mediatedNetwork, AdLoadState adLoadState, Bundle credentials) {
        this.mediatedNetwork = mediatedNetwork;
        this.adLoadState = adLoadState;
        this.credentials = credentials;
    }

    public MaxMediatedNetworkInfo getMediatedNetwork() {
        return mediatedNetwork;
    }

    public AdLoadState getAdLoadState() {
        return adLoadState;
    }

    public Bundle getCredentials() {
        return credentials;
    }
}
