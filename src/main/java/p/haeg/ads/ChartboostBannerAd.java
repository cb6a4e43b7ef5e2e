/*
 * Holds a Chartboost banner and reads its creative id lazily. On request, the ad's JSON is built
 * from the banner config's data details, within the depth set for the mediating network, and the
 * configured key's value is cached. attachView and release drop the cached id, so the next request
 * reads the ad again.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

/**
 * Holds a Chartboost banner: its ids and its creative id, read from the ad's JSON where the
 * banner config's "data" says it lies.
 */
public class ChartboostBannerAd extends AdInfoHolder {

    @NonNull
    public final AdConfigHolder config;
    @Nullable
    public String creativeId;

    public ChartboostBannerAd(@Nullable Object ad, @NonNull AdInfo adInfo, @NonNull AdConfigHolder config) {
        super(ad, adInfo);
        this.config = config;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // A null id is retried on every call, so an ad whose JSON was not found yet can be read
        // later; without a data path in the config it stays null.
        if (creativeId == null && config.getDataConfig().getMe() != null) {
            JSONObject json = JsonBuilder.build(AdSdkListenerKey.UNCACHEABLE, adObjectRef.get(), config.getDataConfig().getMe(),
                    config.getDataConfig().getKeys(), config.getDataConfig().getActualMd(getMediationSdk(), AdFormat.BANNER));
            // A missing key gives null rather than an empty string.
            creativeId = json != null ? json.optString(config.getDataConfig().getValue(), null) : null;
        }
        return creativeId;
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return new AdSize(AdFormat.BANNER);
    }

    /** A refreshed banner shows another creative. */
    @Override
    public void attachView(@Nullable Object ad) {
        creativeId = null;
    }

    @Override
    public void release() {
        creativeId = null;
        super.release();
    }
}
