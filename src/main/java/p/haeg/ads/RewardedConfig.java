/*
 * Parses the "rewarded" object of a configuration JSON with Gson into six network detail objects,
 * one per key: wv, ba, raw, cid, lat and res. The constructor runs each loader once. If the input
 * is null or has no "rewarded" object, json stays empty, so every field gets a default-constructed
 * object rather than null. getConfig, the VungleDataAdapter method, returns the wv details.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class RewardedConfig implements VungleDataAdapter {

    /**
     * Replaced by the "rewarded" sub-object when present. Otherwise it stays empty, which sends
     * every loader into its default branch.
     */
    public JSONObject json = new JSONObject();

    public RefGenericConfigAdNetworksDetails wvConfig;
    public RefGenericConfigAdNetworksDetails baConfig;
    public RefStringConfigAdNetworksDetails rawConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails latConfig;
    public RefGenericConfigAdNetworksDetails resConfig;

    public final Gson gson;

    public RewardedConfig(@Nullable JSONObject json){
        gson = new GsonBuilder().create();
        if (json != null && json.optJSONObject("rewarded") != null) {
            this.json = json.optJSONObject("rewarded");
        }
        loadAllConfigs();
    }

    public final void loadAllConfigs() {
        loadWvConfig();
        loadBaConfig();
        loadRawConfig();
        loadCidConfig();
        loadLatConfig();
        loadResConfig();
    }

    /**
     * This is the only loader not declared final, so a subclass can change how ba is read.
     */
    public void loadBaConfig() {
        JSONObject rawJson = json.optJSONObject("ba");
        // optJSONObject returns null both for a missing key and for a key holding a non-object
        // value, such as a string, so both cases get the default details.
        if (rawJson == null) {
            baConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        // The sub-object is turned back into text for Gson; a value that does not fit the target
        // class can make fromJson throw out of the constructor.
        baConfig = gson.fromJson(rawJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /**
     * raw, cid and lat are read as string-valued details; wv, ba and res are read as generic
     * details.
     */
    public final void loadRawConfig() {
        JSONObject rawJson = json.optJSONObject("raw");
        if (rawJson == null) {
            rawConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        rawConfig = gson.fromJson(rawJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void loadCidConfig() {
        JSONObject rawJson = json.optJSONObject("cid");
        if (rawJson == null) {
            cidConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        cidConfig = gson.fromJson(rawJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void loadLatConfig() {
        JSONObject rawJson = json.optJSONObject("lat");
        if (rawJson == null) {
            latConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        latConfig = gson.fromJson(rawJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void loadResConfig() {
        JSONObject rawJson = json.optJSONObject("res");
        if (rawJson == null) {
            resConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        resConfig = gson.fromJson(rawJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadWvConfig() {
        JSONObject rawJson = json.optJSONObject("wv");
        if (rawJson == null) {
            wvConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        wvConfig = gson.fromJson(rawJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /** A Vungle ad's Advertisement is searched from its activity as deep as its WebView. */
    @NonNull
    @Override
    public RefGenericConfigAdNetworksDetails getConfig() {
        return wvConfig;
    }
}
