package com.applovin.mediation;

/**
 * Stand-in for a mediated network's description in MAX (the host app brings the real SDK): its
 * name and adapter class.
 */
public class MaxMediatedNetworkInfo {
    private final String name;
    private final String adapterClassName;

    public MaxMediatedNetworkInfo(String name, String adapterClassName) {
        this.name = name;
        this.adapterClassName = adapterClassName;
    }

    public String getName() {
        return name;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }
}
