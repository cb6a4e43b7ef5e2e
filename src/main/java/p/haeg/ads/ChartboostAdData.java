package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Holds a Chartboost full-screen ad: its ids, its content (the VAST document it plays is its tag,
 * its JSON goes along with its reports and names its creative id, as the config's "tag" says) and
 * the impression activity it shows in, which stop() closes.
 */
public class ChartboostAdData implements AdViewContainer {

    @NonNull
    public final WeakReference<Object> adObjectRef;
    @NonNull
    public final AdInfo adInfo;
    @NonNull
    public final AdHtmlType htmlType;
    @NonNull
    public final ChartboostSdkHandle wrapper;
    @Nullable
    public WeakReference<Activity> activityRef;

    public ChartboostAdData(@Nullable Object ad, @NonNull AdInfo adInfo, @NonNull AdHtmlType htmlType, @NonNull ChartboostSdkHandle wrapper) {
        this.adObjectRef = new WeakReference<>(ad);
        this.adInfo = adInfo;
        this.htmlType = htmlType;
        this.wrapper = wrapper;
    }

    @NonNull
    public ChartboostSdkHandle getWrapper() {
        return wrapper;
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
        return AdSdk.CHARTBOOST;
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
        Object json = wrapper.getData();
        String value = wrapper.config.jsonDetails.getValue();
        if (json instanceof JSONObject && value != null && ((JSONObject) json).has(value)) {
            return ((JSONObject) json).optString(value);
        }
        return adInfo.getMediationCid();
    }

    @Nullable
    @Override
    public String getTag() {
        return wrapper.getVast();
    }

    @Nullable
    @Override
    public Object getAdSourceInfo() {
        return wrapper.getData();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return new AdSize(wrapper.format);
    }

    @Override
    public void setActivity(@Nullable Activity activity) {
        activityRef = activity != null ? new WeakReference<>(activity) : null;
    }

    /** Closes the impression activity the ad shows in. */
    @Override
    public void stop() {
        ClassUtils.closeActivity(activityRef);
    }

    @Override
    public void release() {
        adObjectRef.clear();
        activityRef = null;
        adInfo.release();
    }
}
