package p.haeg.ads;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Interstitial config; the base class reads the "interstitial" section of the given JSON.
 */
public class InterstitialAdConfig extends AdConfigProvider {


    public InterstitialAdConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
    }

    /** Also reads where the ad's JSON lies ("tag"); without it the details are empty. */
    @Override
    public void parse() {
        super.parse();
        JSONObject tagJson = configJson.optJSONObject("tag");
        jsonDetails = tagJson == null ? new RefJsonConfigAdNetworksDetails() : gson.fromJson(tagJson.toString(), RefJsonConfigAdNetworksDetails.class);
    }
}
