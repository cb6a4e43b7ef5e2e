package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * The "interstitial" section of the AdColony network config: the depths of the AdColonyInterstitial
 * in the displayed ad ("ad") and of its WebView ("wv"), how to poll for that WebView ("poll"), and
 * where the ad's bid lies ("tag").
 */
public class AdColonyConfig extends AdConfigProvider {

    public AdColonyConfig(@Nullable JSONObject json) {
        super(json, "interstitial");
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getInterstitialConfig() {
        // The AdColonyInterstitial's depth comes from its own "ad" key, apart from the WebView's
        // generic details.
        return parseDetails("ad", RefGenericConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return getGenericDetails();
    }

    @NonNull
    public RefDynamicPollerConfigAdNetworksDetails getPollerConfig() {
        // How to keep looking for a WebView that is not there yet.
        return parseDetails("poll", RefDynamicPollerConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getTagConfig() {
        // Read by AdColonyAdTracker to find the ad's JSON and its bid.
        return parseDetails("tag", RefJsonConfigAdNetworksDetails.class);
    }
}
