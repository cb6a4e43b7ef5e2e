package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * The data of an AppLovin full-screen ad: its JSON, found within the configured depth of the ad
 * where the config's tag details say; the impression id under the configured key, the zone id as
 * placement, the JSON itself as the ad's content. Once found, it is kept until cleared.
 */
public class AppLovinAdHelper implements AdDataSource<JSONObject> {

    @NonNull
    private final RefJsonConfigAdNetworksDetails details;
    @NonNull
    private final AdSdk mediationSdk;
    @NonNull
    private final AdFormat format;
    @Nullable
    private JSONObject adJson;

    public AppLovinAdHelper(@NonNull RefJsonConfigAdNetworksDetails details, @NonNull AdSdk mediationSdk, @NonNull AdFormat format) {
        this.details = details;
        this.mediationSdk = mediationSdk;
        this.format = format;
    }

    public void loadAd(@NonNull WeakReference<Object> ad) {
        // Built once: later calls keep the first JSON until clear or reset. Without a configured
        // "me" nothing is read.
        if (adJson == null && details.getMe() != null) {
            adJson = JsonBuilder.build(AdSdkListenerKey.UNCACHEABLE, ad.get(), details.getMe(), details.getKeys(),
                    details.getActualMd(mediationSdk, format));
        }
    }

    @Nullable
    @Override
    public JSONObject getData() {
        return adJson;
    }

    @Nullable
    public String getImpressionId() {
        // Null when no JSON was found, no key is configured, or the JSON lacks that key.
        return adJson != null && details.getValue() != null ? adJson.optString(details.getValue(), null) : null;
    }

    @Nullable
    public String getPubContent() {
        return adJson != null ? adJson.toString() : null;
    }

    @Nullable
    public String getAsPlcId() {
        // The zone id stands in for the placement id.
        return adJson != null ? MaxAdHelper.INSTANCE.getZoneId(adJson) : null;
    }

    @NonNull
    public AdSourceType getSourceType() {
        return AdSourceType.UNKNOWN;
    }

    public void clear() {
        adJson = null;
    }

    /**
     * Same effect as clear: the next loadAd reads the ad again.
     */
    public void reset() {
        adJson = null;
    }
}
