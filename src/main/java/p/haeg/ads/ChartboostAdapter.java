package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Chartboost's config of a full-screen format (its section of the "chartboost" config): how deep
 * the ad's WebView lies ("wv": "vastMD" for a VAST ad, "jsonMD" for a JSON ad, "md" for the
 * impression activity) and where the ad's JSON and its creative id lie ("tag").
 */
public class ChartboostAdapter extends AdConfigProvider {

    public ChartboostAdapter(@Nullable JSONObject config, @NonNull String section) {
        super(config, section);
    }

    @Override
    public void parse() {
        super.parse();
        JSONObject tagJson = configJson.optJSONObject("tag");
        // Without a "tag" section, jsonDetails is an empty details object, never null, so readers
        // need no null check.
        jsonDetails = tagJson == null ? new RefJsonConfigAdNetworksDetails() : gson.fromJson(tagJson.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getConfig() {
        return genericDetails;
    }
}
