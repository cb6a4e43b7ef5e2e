package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * The data of an AppLovin banner ad: its JSON, found within the banner config's data depth of the
 * object it was last given; the creative id under the configured key, the zone id as placement.
 */
public class AppLovinBannerDataSource implements AdDataSource<JSONObject> {

    @NonNull
    private final AdConfigHolder config;
    @Nullable
    private final AdSdk mediationSdk;
    @NonNull
    private WeakReference<Object> adView = new WeakReference<>(null);
    @Nullable
    private JSONObject adJson;

    public AppLovinBannerDataSource(@NonNull AdConfigHolder config, @Nullable AdSdk mediationSdk) {
        this.config = config;
        this.mediationSdk = mediationSdk;
    }

    public void setAdView(@NonNull WeakReference<Object> adView) {
        this.adView = adView;
        // A new view drops the cached JSON, so the next getData reads it from this view.
        adJson = null;
    }

    /** The ad is read again on the next request. */
    public void onResume() {
        adJson = null;
    }

    public void release() {
        // Only this reference is dropped; the view itself is left untouched.
        adView.clear();
        adJson = null;
    }

    @Nullable
    @Override
    public JSONObject getData() {
        RefJsonConfigAdNetworksDetails details = config.getDataConfig();
        // Read lazily and cached until setAdView, onResume or release. With no mediation SDK, the
        // AppLovin depth applies.
        if (adJson == null && details.getMe() != null) {
            adJson = JsonBuilder.build(AdSdkListenerKey.UNCACHEABLE, adView.get(), details.getMe(), details.getKeys(),
                    details.getActualMd(mediationSdk != null ? mediationSdk : AdSdk.APPLOVIN, AdFormat.BANNER));
        }
        return adJson;
    }

    @Nullable
    public String getPlacementId() {
        JSONObject json = getData();
        return json != null ? MaxAdHelper.INSTANCE.getZoneId(json) : null;
    }

    @Nullable
    public String getCreativeId() {
        JSONObject json = getData();
        String key = config.getDataConfig().getValue();
        // Null when no JSON is found, no key is configured, or the JSON lacks that key.
        return json != null && key != null ? json.optString(key, null) : null;
    }
}
