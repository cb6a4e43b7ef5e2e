package com.appharbr.sdk.configuration.model.adnetworks;

import androidx.annotation.Nullable;

/**
 * A text to look for inside the ad's objects: the key it contains ("key") and its least length
 * ("ml", the key's length when absent); the text last found is kept beside it.
 */
public class RefStringConfigAdNetworksDetails extends RefBaseConfigAdNetworksDetails {

    private String key;
    private Integer ml;
    /**
     * Transient, so Java serialization leaves it out; it holds the text last found, not config.
     */
    private transient String cidRawData;

    @Nullable
    public String getKey() {
        return key;
    }

    @Nullable
    public Integer getMl() {
        return ml;
    }

    public void setCidRawData(@Nullable String cidRawData) {
        this.cidRawData = cidRawData;
    }
}
