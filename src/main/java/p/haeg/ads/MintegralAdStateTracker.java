package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

import java.lang.ref.WeakReference;

/**
 * Holder of a Mintegral full-screen ad (interstitial, interstitial video or rewarded): the ad, what
 * the host told of it, and the MBRewardVideoActivity that shows it, which stopping the ad finishes.
 */
public class MintegralAdStateTracker extends AdViewHolder {

    @NonNull
    public final AdInfo adInfo;

    public MintegralAdStateTracker(@Nullable Object ad, @NonNull AdInfo adInfo) {
        this.adInfo = adInfo;
        setViewRef(new WeakReference<>(ad));
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return getView();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adInfo.getMediationCid();
    }

    /** Closes the ad: its activity is finished. */
    @Override
    public void stop() {
        Activity activity = getActivity();
        if (activity != null) {
            ClassUtils.runOnMainThread(activity::finish);
        }
    }

    @Override
    public void release() {
        super.release();
        adInfo.release();
    }
}
