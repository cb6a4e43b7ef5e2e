package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Holder of an Audience Network interstitial: the ad, what the host told of it, and the
 * AudienceNetworkActivity that shows it, which stopping the ad finishes.
 */
public class FacebookInterstitialHandler extends AdViewHolder {

    @NonNull
    public final AdInfo adInfo;

    public FacebookInterstitialHandler(@Nullable Object ad, @NonNull AdInfo adInfo) {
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
        return AdSdk.FACEBOOK;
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
    public String getCreativeId() {
        return adInfo.getMediationCid();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return new AdSize(AdFormat.INTERSTITIAL);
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
