package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' response info (the host app brings the real SDK): which
 * mediation adapter served the ad.
 */
public class ResponseInfo {
    private final String mediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
