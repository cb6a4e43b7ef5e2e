package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * The "rewarded" section of the Unity network config: the depths of the ad's WebView ("wv") and of
 * its native views ("scan") in the ad's activity.
 */
public class UnityRewardedConfig extends AdConfigProvider {

    public UnityRewardedConfig(@Nullable JSONObject json) {
        super(json, "rewarded");
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        // The WebView depth is the section's generic details; only the native-view depth is looked
        // up by its own key.
        return getGenericDetails();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getViewScanConfig() {
        // Parsed again on every call.
        return parseDetails("scan", RefGenericConfigAdNetworksDetails.class);
    }
}
