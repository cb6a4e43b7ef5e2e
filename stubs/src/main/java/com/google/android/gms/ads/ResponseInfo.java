package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' response info (the host app brings the real SDK): which
 * mediation adapter served the ad, and the ad response as the SDK keeps it (JSON text).
 */
public class ResponseInfo {
    private final String mediationAdapterClassName;
    private final String responseJson;

    public ResponseInfo(String mediationAdapterClassName, String responseJson) {
        this.mediationAdapterClassName = mediationAdapterClassName;
        this.responseJson = responseJson;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
