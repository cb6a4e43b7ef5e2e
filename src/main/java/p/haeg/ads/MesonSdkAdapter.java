package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * The "banner" section of the Meson network config: the depth of the banner's WebView ("wv").
 */
public class MesonSdkAdapter extends AdConfigProvider {

    public MesonSdkAdapter(@Nullable JSONObject json) {
        super(json, "banner");
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        // The same details as getGenericDetails, read from the "banner" section.
        return getGenericDetails();
    }
}
