/*
 * Parses the native section of a configuration response. The constructor uses the response's
 * native object when there is one and then runs parse. parse reads the data details, the md value
 * under nt_obj and the type, and each falls back to a default when missing.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class NativeAdConfig extends AdConfigProvider {

    /**
     * Remains 2 unless nt_obj supplies an md value.
     */
    public int mediationMode = 2;
    public int placementType = 1;
    public RefJsonConfigAdNetworksDetails nativeDetails;


    public NativeAdConfig(@Nullable JSONObject response) {
        super(AdSdkListenerKey.GAM_NATIVE_CID);

        // Without a native object, configJson stays as the super constructor left it.
        if (response != null && response.optJSONObject("native") != null) {
            configJson = response.optJSONObject("native");
        }
        // Parsed only after configJson has been chosen.
        parse();
    }


    @Override
    public void parse() {
        super.parse();
        parseDataConfig();
        parseNtObj();
        parseType();
    }

    public int getMediationMode() {
        return mediationMode;
    }

    public int getPlacementType() {
        return placementType;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getConfig() {
        return nativeDetails;
    }

    public final void parseDataConfig() {
        JSONObject dataJson = configJson.optJSONObject("data");
        if (dataJson == null) {
            // An empty details object when data is absent, so getConfig does not return null.
            nativeDetails = new RefJsonConfigAdNetworksDetails();
        } else {
            nativeDetails = gson.fromJson(dataJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void parseNtObj() {
        JSONObject ntObjJson = configJson.optJSONObject("nt_obj");
        if (ntObjJson != null) {
            // A missing md inside nt_obj also gives 2.
            mediationMode = ntObjJson.optInt("md", 2);
        }
    }

    public final void parseType() {
        if (configJson != null) {
            placementType = configJson.optInt("type", 1);
        }
    }
}
