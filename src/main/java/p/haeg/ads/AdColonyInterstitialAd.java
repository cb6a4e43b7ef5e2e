/*
 * Wraps an interstitial ad object for the AdViewHolder base. The view is held only through a weak
 * reference, and identity data comes from the AdInfo. The bid and source info come from an
 * AdColonyAdTracker built from the given key, format and config. attachView starts the tracker
 * with a weak reference to the listener, and stop finishes the ad's activity through
 * ClassUtils.runOnMainThread. release lets the base release first and then releases the AdInfo.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AdColonyInterstitialAd extends AdViewHolder {

    public final AdInfo adData;

    public final AdColonyAdTracker tracker;

    public AdColonyInterstitialAd(AdSdkListenerKey key, Object adView, AdInfo adData, AdFormat adFormat, AdColonyConfig config) {
        this.setViewRef(new WeakReference<>(adView));
        this.adData = adData;
        this.tracker = new AdColonyAdTracker(adFormat, config, key);
    }

    @NonNull
    @Override
    public String getTag() {
        String extractedBid = tracker.getBid();
        // A missing bid becomes an empty string, so the @NonNull contract of getTag holds.
        if (extractedBid == null) return "";
        return extractedBid;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adData.getSdk();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADCOLONY;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        String adUnitId = adData.getAdUnitId();
        if (adUnitId == null) return "";
        return adUnitId;
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        // The size is always the interstitial format, whatever format the tracker was built with.
        return new AdSize(AdFormat.INTERSTITIAL);
    }

    @Nullable
    public String getInstanceId() {
        return null;
    }

    @Nullable
    @Override
    public AdDataSource getAdSourceInfo() {
        return tracker;
    }

    @Override
    public void attachView(@Nullable Object listener) {
        tracker.start(new WeakReference<>(listener));
    }

    @Override
    public void stop() {
        // Stopping the ad finishes its activity.
        Activity activity = getActivity();
        // With no activity recorded, stop does nothing.
        if (activity != null) {
            ClassUtils.runOnMainThread(activity::finish);
        }
    }

    @Override
    public void release() {
        super.release();
        adData.release();
    }

    @Nullable
    public String getAdNetworkName() {
        return adData.getSdk().getName();
    }
}
