/*
 * Holds one ad network's remote JSON config and uses Gson to turn it into typed details. It reads
 * a list of cid search entries from the "cid" array and generic details from "wv". Both
 * constructors first choose the JSON and then call parse, which subclasses extend to read more
 * sections. resolveCidData searches an ad view for a text that contains an entry's key. It tries
 * the last matched entry first and then each entry in list order, and it records the matching
 * entry for getCidDetails.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdConfigProvider {

    public final Gson gson = new GsonBuilder().create();
    public final AdSdkListenerKey adUnitType;
    /**
     * Starts empty, so parsing with no JSON given yields an empty cid list and default generic
     * details.
     */
    public JSONObject configJson = new JSONObject();
    public List<RefStringConfigAdNetworksDetails> cidDetailsList;
    /**
     * Volatile, so getCidDetails, which reads outside the lock, sees the entry that resolveCidData
     * wrote last.
     */
    public volatile RefStringConfigAdNetworksDetails cidDetails;
    public RefJsonConfigAdNetworksDetails jsonDetails;
    public RefGenericConfigAdNetworksDetails genericDetails;

    public AdConfigProvider(AdSdkListenerKey adUnitType) {

        this.adUnitType = adUnitType;
    }

    /**
     * Parses the given section of json; without it the empty default stays. Texts found through
     * this config are not cached.
     */
    public AdConfigProvider(@Nullable JSONObject json, @NonNull String section) {
        this(AdSdkListenerKey.UNCACHEABLE);
        // A null json, or a section that is missing or is not an object, leaves configJson empty.
        JSONObject sectionJson = json != null ? json.optJSONObject(section) : null;
        if (sectionJson != null) {
            configJson = sectionJson;
        }
        // parse is called from the constructor, so a subclass override runs before that subclass's
        // own field initializers.
        parse();
    }

    /**
     * Parses json itself as this config, caching found texts under adUnitType.
     */
    public AdConfigProvider(@Nullable JSONObject json, @NonNull AdSdkListenerKey adUnitType) {
        this(adUnitType);
        if (json != null) {
            configJson = json;
        }
        parse();
    }

    @Nullable
    public String resolveCidData(Object adViewRef, AdSdk sdk, AdFormat format) {
        // The lock keeps concurrent searches from interleaving their writes to cidDetails and its
        // raw data.
        synchronized (this) {
            if (cidDetails != null) {
                // Clears the raw text from the previous search, so a miss doesn't leave stale data
                // on the remembered entry.
                cidDetails.setCidRawData(null);
                AdResponse<String> cid = ObjectTextSearch.findFirstText(adUnitType, adViewRef, cidDetails.getKey(), false, cidDetails.getMl(), cidDetails.getActualMd(sdk, format));
                // A hit needs a non-empty text that contains the key. For example, the key "cid"
                // matches the text "x?cid=42".
                if (cid != null && !TextUtils.isEmpty(cid.getText()) && cid.getText().contains(cidDetails.getKey())) {
                    cidDetails.setCidRawData(cid.getText());
                    return cid.getText();
                }

            }
            // The fallback walks every entry in order, including the one just tried, and sets
            // cidDetails to each entry as it goes. With [A, B] and no match, cidDetails ends as B
            // and the method returns null.
            for (RefStringConfigAdNetworksDetails tempDetails : cidDetailsList) {
                cidDetails = tempDetails;
                AdResponse<String> cid = ObjectTextSearch.findFirstText(adUnitType, adViewRef, tempDetails.getKey(), false, tempDetails.getMl(), tempDetails.getActualMd(sdk, format));
                if (cid != null && !TextUtils.isEmpty(cid.getText()) && cid.getText().contains(tempDetails.getKey())) {
                    tempDetails.setCidRawData(cid.getText());
                    return cid.getText();
                }
            }
        }
        // Also reached when the list is empty; in that case cidDetails keeps its previous value.
        return null;
    }


    @Nullable
    public RefStringConfigAdNetworksDetails getCidDetails() {
        return cidDetails;
    }

    @Nullable
    public RefJsonConfigAdNetworksDetails getJsonConfig() {
        return jsonDetails;
    }

    public void parseGenericConfig() {
        // A missing "wv" object gives default-constructed details, so getGenericDetails returns
        // non-null after parse.
        JSONObject genericJson = configJson.optJSONObject("wv");
        if (genericJson == null) {
            genericDetails = new RefGenericConfigAdNetworksDetails();
        } else {
            genericDetails = gson.fromJson(genericJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getGenericDetails() {
        return genericDetails;
    }

    public void parse() {
        parseCidConfigs();
        parseGenericConfig();
    }

    public void parseCidConfigs() {

        // The list is replaced on every parse, so parsing again doesn't append duplicates.
        cidDetailsList = new ArrayList<>();
        JSONArray cidJsonArray = configJson.optJSONArray("cid");

        if (cidJsonArray == null) {
            return;
        }
        try {
            for (int i = 0; i < cidJsonArray.length(); i++) {
                cidDetailsList.add(gson.fromJson(cidJsonArray.getJSONObject(i).toString(), RefStringConfigAdNetworksDetails.class));
            }
        } catch (JSONException e) {
            // Entries parsed before the failure stay. For example, the array [obj, 5, obj] keeps
            // only the first entry, because getJSONObject(1) throws.
            return;
        }
    }

    /**
     * The details under key in this config's section; without them, the defaults.
     */
    @NonNull
    public <T> T parseDetails(@NonNull String key, @NonNull Class<T> type) {
        JSONObject part = configJson.optJSONObject(key);
        // A missing key parses "{}", which gives an instance with no fields set from JSON.
        return gson.fromJson(part != null ? part.toString() : "{}", type);
    }
}
