package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Holds a full-screen ad that Google Mobile Ads served: its ids, its creative id (from the ad's
 * JSON, where the config says it lies) and the activity it shows in, which stop() closes.
 */
public class AdMobAd implements AdViewContainer {

    @NonNull
    public final WeakReference<Object> adObjectRef;
    @NonNull
    public final AdInfo adInfo;
    @NonNull
    public final AdMobConfig config;
    @Nullable
    public WeakReference<Activity> activityRef;
    @Nullable
    public String creativeId;

    public AdMobAd(@Nullable Object ad, @NonNull AdInfo adInfo, @NonNull AdMobConfig config) {
        this.adObjectRef = new WeakReference<>(ad);
        this.adInfo = adInfo;
        this.config = config;
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adObjectRef.get();
    }

    @Nullable
    @Override
    public Object getAdView() {
        return activityRef != null ? activityRef.get() : null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADMOB;
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getMediationSdk();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        if (creativeId == null && config.getJsonDetails() != null) {
            JSONObject json = JsonBuilder.build(AdSdkListenerKey.UNCACHEABLE, adObjectRef.get(), config.getJsonDetails().getMe(),
                    config.getJsonDetails().getKeys(), config.getJsonDetails().getActualMd(getMediationSdk(), AdFormat.INTERSTITIAL));
            creativeId = json != null ? json.optString(config.getJsonDetails().getValue(), null) : null;
        }
        return creativeId;
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return new AdSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public void setActivity(@Nullable Activity activity) {
        activityRef = activity != null ? new WeakReference<>(activity) : null;
    }

    /** Closes the activity the ad shows in. */
    @Override
    public void stop() {
        ClassUtils.closeActivity(activityRef);
    }

    @Override
    public void release() {
        adObjectRef.clear();
        activityRef = null;
        creativeId = null;
        adInfo.release();
    }
}
