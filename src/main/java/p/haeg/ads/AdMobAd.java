package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

/**
 * Holds a full-screen ad that Google Mobile Ads served: its ids, its creative id (from the ad's
 * JSON, where the config says it lies) and the activity it shows in, which stop() closes.
 */
public class AdMobAd extends ActivityAdHolder {

    @NonNull
    public final AdMobConfig config;
    @Nullable
    public String creativeId;

    public AdMobAd(@Nullable Object ad, @NonNull AdInfo adInfo, @NonNull AdMobConfig config) {
        super(ad, adInfo);
        this.config = config;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADMOB;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // Cached: the ad's JSON is searched only while no creative id is known.
        if (creativeId == null && config.getJsonConfig() != null) {
            // An uncacheable key, so the path is searched afresh for each ad.
            JSONObject json = JsonBuilder.build(AdSdkListenerKey.UNCACHEABLE, adObjectRef.get(), config.getJsonConfig().getMe(),
                    config.getJsonConfig().getKeys(), config.getJsonConfig().getActualMd(getMediationSdk(), AdFormat.INTERSTITIAL));
            // optString falls back to null when the value key is absent, so a missing id is
            // searched for again.
            creativeId = json != null ? json.optString(config.getJsonConfig().getValue(), null) : null;
        }
        return creativeId;
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return new AdSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public void release() {
        creativeId = null;
        super.release();
    }
}
