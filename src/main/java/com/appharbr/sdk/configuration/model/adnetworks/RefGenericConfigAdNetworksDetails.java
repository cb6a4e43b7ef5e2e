package com.appharbr.sdk.configuration.model.adnetworks;

/**
 * A view or object to find inside the ad's objects; "jsonMD" is the depth for an ad rendered from
 * JSON, "vastMD" the depth for one that plays a VAST document.
 */
public class RefGenericConfigAdNetworksDetails extends RefBaseConfigAdNetworksDetails {

    /**
     * Both depths default to DEFAULT_MD (5), the same as md itself.
     */
    private int jsonMD = DEFAULT_MD;
    private int vastMD = DEFAULT_MD;

    public int getJsonMD() {
        return jsonMD;
    }

    public int getVastMD() {
        return vastMD;
    }
}
