/*
 * Holds a Unity rewarded ad by weak reference, with its AdInfo and a UnityAdHelper keyed by the
 * mediation SDK. attachView loads the helper from the held reference. The ad source is the
 * placement id the helper finds in the view, and the label comes from loading the helper with the
 * given identifier object. stop finishes the ad's activity on the main thread; release frees the
 * base holder, the helper and AdInfo, in that order.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class UnityRewardedWrapper extends AdViewHolder {

    public final UnityAdHelper unityHelper;
    public final AdInfo adInfo;

    public UnityRewardedWrapper(Object rewardedAd, AdInfo adInfo) {
        setViewRef(new WeakReference<>(rewardedAd));
        this.adInfo = adInfo;
        unityHelper = new UnityAdHelper(adInfo.getSdk());
    }

    @Nullable public String getAdSource() {
        return this.unityHelper.findPlacementId(getView());
    }

    @Nullable @Override public AdDataSource getAdSourceInfo() {
        return unityHelper;
    }

    @Override public void attachView(@Nullable Object ad) {
        unityHelper.load(getViewRef());
    }

    @Override public void reloadConfig() {
        // Reloading the config means resuming the helper; nothing is re-read from a registry here.
        unityHelper.resume();
    }

    /** Stops the ad: its activity is finished. */
    @Override public void stop() {
        Activity activity = getActivity();
        if (activity != null) {
            // Activity.finish is posted to the main thread so stop can be called from any thread.
            // Without a current activity, nothing happens.
            ClassUtils.runOnMainThread(activity::finish);
        }
    }

    @Override public void release() {
        super.release();
        unityHelper.release();
        adInfo.release();
    }

    @NonNull @Override public String getAdLabel(@Nullable Object adIdentifierObject) {
        // This reloads the helper from the identifier object, replacing what attachView loaded, so
        // later helper reads reflect this object.
        unityHelper.load(new WeakReference<>(adIdentifierObject));
        return unityHelper.getAdUnitName();
    }

    @Nullable @Override public String getTag() {
        return null;
    }

    @Nullable @Override public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @NonNull @Override public AdSdk getAdSdk() {
        return AdSdk.UNITY;
    }

    @Nullable @Override public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Nullable @Override public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @NonNull @Override public AdSize getAdSize() {
        return new AdSize(AdFormat.REWARDED);
    }
}
