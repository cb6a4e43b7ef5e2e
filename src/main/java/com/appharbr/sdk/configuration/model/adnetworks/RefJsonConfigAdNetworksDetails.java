package com.appharbr.sdk.configuration.model.adnetworks;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad's JSON inside its objects: a text that every such JSON contains ("me"), the fields to
 * drop from it for privacy ("keys"), the field holding the value wanted ("value") and a pattern
 * to read it with ("reg").
 */
public class RefJsonConfigAdNetworksDetails extends RefBaseConfigAdNetworksDetails {

    /**
     * All four may be absent from the config, so each getter can return null.
     */
    private String me;
    /**
     * Starts as an empty list, not null, unlike the other three fields.
     */
    private List<String> keys = new ArrayList<>();
    private String value;
    private String reg;

    @Nullable
    public String getMe() {
        return me;
    }

    @Nullable
    public List<String> getKeys() {
        return keys;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    @Nullable
    public String getReg() {
        return reg;
    }
}
