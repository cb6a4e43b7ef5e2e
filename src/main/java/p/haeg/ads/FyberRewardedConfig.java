/*
 * Reads the "rewarded" section of the Fyber config. On top of what FyberAdapter parses, it turns
 * the section's "data" object into JSON details, using defaults when the object is absent.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class FyberRewardedConfig extends FyberAdapter {

    public RefJsonConfigAdNetworksDetails dataDetails;


    public FyberRewardedConfig(@Nullable JSONObject config) {
        // Passing the section name makes the base class read configJson from json's "rewarded"
        // object.
        super(config, "rewarded");
    }

    @Override
    public void parse() {
        super.parse();
        // This runs during the super constructor, so dataDetails is set before this constructor's
        // body runs. An explicit field initializer would overwrite the parsed value.
        parseDataConfig();
    }

    public final void parseDataConfig() {
        JSONObject jsonObject = configJson.optJSONObject("data");
        if (jsonObject == null) {
            dataDetails = new RefJsonConfigAdNetworksDetails();
            return;
        }
        dataDetails = gson.fromJson(jsonObject.toString(), RefJsonConfigAdNetworksDetails.class);
    }

}
