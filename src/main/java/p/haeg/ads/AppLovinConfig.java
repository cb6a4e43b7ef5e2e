package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * A full-screen section ("rewarded", "interstitial") of the AppLovin network config: where the ad's WebView ("wv", also when
 * polled for: "wvp"), the SDK ("sdk"), its full-screen activity ("activity") and the ad's JSON
 * ("tag") lie, how to poll for the activity ("poll"), and the player. A missing part keeps its
 * defaults.
 */
public class AppLovinConfig extends PlayerAdConfig {

    /**
     * One Gson for all details calls of this section.
     */
    private final Gson gson = new Gson();
    @NonNull
    private final JSONObject section;

    public AppLovinConfig(@Nullable JSONObject json) {
        // Without a section name, the "rewarded" section is read.
        this(json, "rewarded");
    }

    public AppLovinConfig(@Nullable JSONObject json, @NonNull String sectionName) {
        // The player settings come from the same section. A missing json or section hands null to
        // the parent.
        super(json != null ? json.optJSONObject(sectionName) : null);
        JSONObject found = json != null ? json.optJSONObject(sectionName) : null;
        // An empty section makes every details call parse defaults instead of failing on null.
        section = found != null ? found : new JSONObject();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return details("wv", RefGenericConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewPollingDetails() {
        return details("wvp", RefGenericConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getSdkDetails() {
        return details("sdk", RefGenericConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getActivityDetails() {
        return details("activity", RefGenericConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefDynamicPollerConfigAdNetworksDetails getPollingDetails() {
        return details("poll", RefDynamicPollerConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getTagDetails() {
        return details("tag", RefJsonConfigAdNetworksDetails.class);
    }

    @NonNull
    private <T> T details(@NonNull String key, @NonNull Class<T> type) {
        JSONObject part = section.optJSONObject(key);
        // A missing key is parsed from an empty object, so no field is set from the config.
        return gson.fromJson(part != null ? part.toString() : "{}", type);
    }
}
