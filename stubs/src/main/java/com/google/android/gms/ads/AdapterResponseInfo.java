package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' response of one mediation adapter (the host app brings the real
 * SDK): the adapter's class name, and its error when it didn't serve the ad.
 */
public class AdapterResponseInfo {
    private final String adapterClassName;
    private final AdError adError;

    public AdapterResponseInfo(String adapterClassName, AdError adError) {
        this.adapterClassName = adapterClassName;
        this.adError = adError;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public AdError getAdError() {
        return adError;
    }
}
