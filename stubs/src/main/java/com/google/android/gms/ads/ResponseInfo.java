package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads' response info (the host app brings the real SDK): which
 * mediation adapter served the ad, the ad response as the SDK keeps it (JSON text), and each
 * adapter's response (the network adds them).
 */
public class ResponseInfo {
    private final String mediationAdapterClassName;
    private final String responseJson;
    private final List<AdapterResponseInfo> adapterResponses = new ArrayList<>();

    public ResponseInfo(String mediationAdapterClassName, String responseJson) {
        this.mediationAdapterClassName = mediationAdapterClassName;
        this.responseJson = responseJson;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return adapterResponses;
    }
}
