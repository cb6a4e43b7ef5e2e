/*
 * Holds one format section of the IronSource config and the ad network details parsed from that
 * section's raw object.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * Reads a format's section of the IronSource config ("interstitial", "rewarded", "banner"), and ad
 * network details from its "raw" object.
 */
public class IronSourceInterstitialConfig extends AdConfigProvider {
    public RefStringConfigAdNetworksDetails adNetworkDetails;

    public IronSourceInterstitialConfig(@Nullable JSONObject config, @NonNull String section) {
        super(AdSdkListenerKey.IRONSOURCE_INTERSTITIAL_CID);
        // configJson is replaced only when the section key exists. parse runs in both cases.
        if (config != null && config.has(section))
            configJson = config.optJSONObject(section);
        parse();
    }

    @Override
    public void parse() {
        super.parse();
        parseAdNetworkDetails();
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getAdNetworkDetails() {
        return adNetworkDetails;
    }

    public final void parseAdNetworkDetails() {
        JSONObject configRaw = configJson.optJSONObject("raw");
        // A missing or non-object raw entry gives an empty details object instead of null.
        if (configRaw == null) {
            adNetworkDetails = new RefStringConfigAdNetworksDetails();
        } else {
            adNetworkDetails = gson.fromJson(configRaw.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }
}
