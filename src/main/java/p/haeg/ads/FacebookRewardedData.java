/*
 * Holds JSON extracted from a rewarded ad object. initAd fetches the rewarded config from
 * AdapterRegistry, and loadAdvertisement builds adJson from the live ad using that config's JSON
 * settings. The getters read fields from adJson and return null or UNKNOWN until it is built, or
 * after release.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookRewardedData implements AdDataSource {

    public JSONObject adJson;
    public final AdSdk sdk;
    public AdMobRewardedConfig config;

    public FacebookRewardedData(AdSdk sdk) {
        this.sdk = sdk;
        initAd();
    }

    @Nullable
    public String getRequestId() {
        if (adJson != null) {
            // Without a fallback, optString yields an empty string for a missing key;
            // getContentType passes null as its fallback instead.
            return adJson.optString("request_id");
        }
        return null;
    }

    public String getContentType() {
        if (adJson != null) {
            return adJson.optString("ct", null);
        }
        return null;
    }

    public void loadAdvertisement(@NonNull WeakReference<Object> ad) {
        // If the ad has been collected, any previously built adJson is kept.
        if (ad.get() == null) {
            return;
        }
        adJson = JsonBuilder.build(AdSdkListenerKey.FACEBOOK_REWARDED_JSON, ad.get(), config.getJsonConfig().getMe(), config.getJsonConfig().getKeys(), config.getJsonConfig().getActualMd(sdk, AdFormat.REWARDED));

    }

    @Override
    public Object getData() {
        return adJson;
    }

    /**
     * Only the config is fetched again; adJson stays as it was.
     */
    public void reload() {
        initAd();
    }

    public void release() {
        this.adJson = null;
    }

    @NonNull
    public AdSourceType getAdType() {
        if (adJson == null) {
            return AdSourceType.UNKNOWN;
        }
        // A missing or empty video_url gives UNKNOWN, and any non-empty value gives VIDEO.
        if (adJson.optString("video_url", "").isEmpty()) {
            return AdSourceType.UNKNOWN;
        } else {
            return AdSourceType.VIDEO;
        }
    }

    public final void initAd() {
        config = (AdMobRewardedConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.REWARDED);
    }


}
