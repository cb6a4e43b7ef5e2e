package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * The "interstitial" section of the Unity network config: the depth of the SDK's views in the ad's
 * activity ("sdk").
 */
public class UnityAdapter extends AdConfigProvider {

    public UnityAdapter(@Nullable JSONObject json) {
        super(json, "interstitial");
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getSdkConfig() {
        // Parsed on each call; this class keeps no copy, so a changed config is seen by the next
        // call.
        return parseDetails("sdk", RefGenericConfigAdNetworksDetails.class);
    }
}
