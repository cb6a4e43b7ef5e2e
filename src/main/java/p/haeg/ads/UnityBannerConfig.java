package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * The "banner" section of the Unity network config: the depths of the banner's WebView ("wv") and
 * of its native views ("adview").
 */
public class UnityBannerConfig extends AdConfigProvider {

    public UnityBannerConfig(@Nullable JSONObject json) {
        super(json, "banner");
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        // The WebView depth is the section's generic details; only the native-view depth is looked
        // up by its own key.
        return getGenericDetails();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getAdViewDetails() {
        // Parsed again on every call.
        return parseDetails("adview", RefGenericConfigAdNetworksDetails.class);
    }
}
