/*
 * Reads the rewarded-ad section of an AdMob network config. The constructor narrows the JSON to
 * its "rewarded" object when one is present. parse then runs the base parsing, followed by the
 * "tag" and "obj" sections, and Gson turns each section into a details object.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdMobRewardedConfig extends AdConfigProvider {

    public RefGenericConfigAdNetworksDetails genericDetails;

    public AdMobRewardedConfig(@Nullable JSONObject config) {
        super(AdSdkListenerKey.ADMOB_REWARDED_CID);
        if (config != null) {
            // Without a "rewarded" object, configJson is left as the base constructor set it.
            if (config.optJSONObject("rewarded") != null) {
                this.configJson = config.optJSONObject("rewarded");
            }
        }
        parse();
    }

    @Override
    public void parse() {
        super.parse();

        parseTagDetails();
        parseGenericDetails();
    }

    public RefGenericConfigAdNetworksDetails getGenericDetails() {
        return genericDetails;
    }

    public final void parseTagDetails() {
        JSONObject jsonObject = configJson.optJSONObject("tag");
        // A missing section yields default-constructed details rather than null, so both fields
        // are set after parse even when their section is absent.
        if (jsonObject == null) {
            jsonDetails = new RefJsonConfigAdNetworksDetails();
        } else {
            jsonDetails = gson.fromJson(jsonObject.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void parseGenericDetails() {
        JSONObject jsonObject = configJson.optJSONObject("obj");
        if (jsonObject == null) {
            genericDetails = new RefGenericConfigAdNetworksDetails();
        } else {
            genericDetails = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }
}
