package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * AdMob's config of a full-screen format (its section of the "admob" config; Vungle's interstitial
 * reads its own the same way): where the ad's WebView lies ("wv") and where its JSON with the
 * creative id lies ("tag").
 */
public class AdMobConfig extends AdConfigProvider implements VungleDataAdapter {

    public AdMobConfig(@Nullable JSONObject config, @NonNull String section) {
        super(config, section);
    }

    @Override
    public void parse() {
        // The base parse runs first and fills the generic details that both getters return.
        super.parse();
        JSONObject tagJson = configJson.optJSONObject("tag");
        // A section without "tag" still gets details, empty ones, so getJsonConfig has a value
        // after parse.
        jsonDetails = tagJson == null ? new RefJsonConfigAdNetworksDetails() : gson.fromJson(tagJson.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return genericDetails;
    }

    /** A Vungle ad's Advertisement is searched from its activity as deep as its WebView. */
    @NonNull
    @Override
    public RefGenericConfigAdNetworksDetails getConfig() {
        return genericDetails;
    }
}
