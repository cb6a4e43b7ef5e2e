/*
 * Parses the "banner" part of a JSON object into three config objects, built by Gson from its
 * "data", "wv" and "fview" children. The constructor picks the banner object, or keeps an empty
 * one, and then calls loadConfigs, so all three fields are set before any getter can run. Each
 * loader falls back to a new empty config when its child is absent, which is what lets the getters
 * be NonNull. getConfig, required by VungleDataAdapter, returns the same object as getDataConfig.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdConfigHolder implements VungleDataAdapter {
    /**
     * Shared by the three loaders; a default Gson with no custom type adapters.
     */
    public final Gson gson = new GsonBuilder().create();

    public JSONObject bannerJson = new JSONObject();

    public RefJsonConfigAdNetworksDetails dataConfig;

    public RefGenericConfigAdNetworksDetails wvConfig;

    public RefGenericConfigAdNetworksDetails fviewConfig;

    public AdConfigHolder(JSONObject json) {
        // Only a "banner" object replaces the empty default; optJSONObject yields null when
        // that key holds a non-object value.
        if (json != null && json.optJSONObject("banner") != null) {
            bannerJson = json.optJSONObject("banner");
        }
        loadConfigs();
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getFviewConfig() {
        return fviewConfig;
    }

    /** A Vungle banner's Advertisement lies where its data does. */
    @NonNull
    @Override
    public RefJsonConfigAdNetworksDetails getConfig() {
        return dataConfig;
    }

    /**
     * The order does not matter, because each loader reads only bannerJson and writes only its own
     * field; calling this again after bannerJson changes rebuilds all three.
     */
    public final void loadConfigs() {
        loadDataConfig();
        loadWvConfig();
        loadFviewConfig();
    }


    public final void loadDataConfig() {
        JSONObject jsonObject = bannerJson.optJSONObject("data");
        if (jsonObject == null) {
            dataConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }
        // Gson reads the object through its string form; a value whose type does not fit the
        // target fields makes Gson throw, and that exception leaves the constructor.
        dataConfig = gson.fromJson(jsonObject.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void loadWvConfig() {
        JSONObject jsonObject = bannerJson.optJSONObject("wv");
        if (jsonObject == null) {
            wvConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        wvConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void loadFviewConfig() {
        JSONObject jsonObject = bannerJson.optJSONObject("fview");
        if (jsonObject == null) {
            fviewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        fviewConfig = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
