/*
 * Wraps a Unity banner for the ad engine. The banner view is held through a weak reference, so
 * getAdObject and getAdView both return the same view, or null once it has been collected. The
 * network is fixed to Unity, the size to the banner format, and the mediation network and unit id
 * come from the AdInfo.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Holds a Unity banner: its view, held weakly, and what the host told of it.
 */
public class UnityBannerAdData extends UnknownStatusSource {

    @NonNull
    public final WeakReference<Object> adViewRef;
    @NonNull
    public final AdInfo adInfo;

    public UnityBannerAdData(@Nullable Object adView, @NonNull AdInfo adInfo, @Nullable UnityBannerConfig config) {
        this.adViewRef = new WeakReference<>(adView);
        this.adInfo = adInfo;
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adViewRef.get();
    }

    @Nullable
    @Override
    public Object getAdView() {
        return adViewRef.get();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.UNITY;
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

    @NonNull
    @Override
    public AdSize getAdSize() {
        // Returns the banner format whatever the view measures.
        return new AdSize(AdFormat.BANNER);
    }

    @Override
    public void release() {
        // Clearing the reference first makes both view getters return null from here on; the
        // AdInfo is then released as well.
        adViewRef.clear();
        adInfo.release();
    }
}
