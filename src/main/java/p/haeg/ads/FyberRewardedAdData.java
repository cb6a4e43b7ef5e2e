package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;

/**
 * Holds a Fyber full-screen ad: its ids, the VAST document its spot plays (its tag; none for an
 * MRAID ad, whose page gives it) and the activity it shows in, which stop() closes.
 */
public class FyberRewardedAdData implements AdViewContainer {

    @NonNull
    public final WeakReference<Object> adObjectRef;
    @NonNull
    public final AdInfo adInfo;
    @NonNull
    public final FyberAdWrapper fyberAd;
    @Nullable
    public WeakReference<Activity> activityRef;

    public FyberRewardedAdData(@Nullable Object adView, @NonNull AdInfo adInfo, @NonNull FyberAdWrapper fyberAd) {
        this.adObjectRef = new WeakReference<>(adView);
        this.adInfo = adInfo;
        this.fyberAd = fyberAd;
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
        return AdSdk.FYBER;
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
    public String getPlacementId() {
        return fyberAd.placement;
    }

    @Nullable
    @Override
    public String getTag() {
        return fyberAd.getVastTag();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return new AdSize(fyberAd.getAdFormat());
    }

    /** A null activity detaches the ad from the one it showed in. */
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
        adInfo.release();
    }
}
