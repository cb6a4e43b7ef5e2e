package p.haeg.ads;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Banner ad info read from JSON under the "banner" key.
 */
public class BannerAdInfo extends AdConfigProvider {

    public BannerAdInfo(@Nullable JSONObject json) {
        super(json, "banner");
    }

    /** Also reads where the ad's JSON lies ("tag"); without it the details are empty. */
    @Override
    public void parse() {
        super.parse();
        JSONObject tagJson = configJson.optJSONObject("tag");
        jsonDetails = tagJson == null ? new RefJsonConfigAdNetworksDetails() : gson.fromJson(tagJson.toString(), RefJsonConfigAdNetworksDetails.class);
    }
}
