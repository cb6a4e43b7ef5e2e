package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * AdMob's config of a full-screen format (its section of the "admob" config): where the ad's
 * WebView lies ("wv") and where its JSON with the creative id lies ("tag").
 */
public class AdMobConfig extends AdConfigProvider {

    public AdMobConfig(@Nullable JSONObject config, @NonNull String section) {
        super(config, section);
    }

    @Override
    public void parseConfigs() {
        super.parseConfigs();
        JSONObject tagJson = configJson.optJSONObject("tag");
        jsonDetails = tagJson == null ? new RefJsonConfigAdNetworksDetails() : gson.fromJson(tagJson.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return genericDetails;
    }
}
