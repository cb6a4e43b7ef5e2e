/*
 * Generic native-ad holder used when no network-specific handler exists. It keeps the ad info and
 * a NativeAdHelper, and routes markup, view registration, video detection, stopping and release
 * through that helper. Placement, creative id, size, tag, ad object and ad view all return null.
 * The ad unit id, network ad id and mediation SDK come from the ad info, and the ad SDK from the
 * constructor argument.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class NativeAdWrapper extends BaseNativeAdapter {

    public final AdInfo adData;
    public final NativeAdHelper adHandler;

    public final AdSdk adSdk;

    public NativeAdWrapper(AdSdk adSdk, AdInfo adData, EventsBridge nativeAdListener) {
        this.adSdk = adSdk;
        this.adData = adData;
        // The helper is built for the ad info's SDK, not for the adSdk argument, so getAdSdk and
        // getMediationSdk can differ.
        this.adHandler = new NativeAdHelper(adData.getSdk(), AdFormat.NATIVE, nativeAdListener);
    }

    @Override
    @NonNull
    public String getAdLabel(@Nullable Object ad) {
        return adHandler.toAdMarkup(ad);
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return null;
    }

    @Nullable
    public String getNetworkAdId() {
        // The creative id is exposed here as the network ad id, while getCreativeId returns null.
        return adData.getCreativeId();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return adSdk;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adData.getSdk();
    }

    @Nullable
    @Override
    public AdSize getAdSize() {
        return null;
    }

    @Nullable
    @Override
    public String getTag() {
        return null;
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return null;
    }

    @Nullable
    @Override
    public ViewGroup getAdView() {
        return null;
    }

    @Nullable
    @Override
    public AdDataSource getAdSourceInfo() {
        return adHandler;
    }

    @Override
    public void attachView(@Nullable Object adObject) {
        // The view is held only through a WeakReference, so the helper does not keep it alive.
        adHandler.registerView(new WeakReference<>(adObject));
    }

    @Override
    public void release() {
        adHandler.release();
    }

    @Override
    public AdHtmlType getAdType() {
        // The HTML type depends only on whether the helper reports video.
        return adHandler.hasVideo() ? AdHtmlType.UNIFIED_NATIVE_AD_WITH_VIDEO : AdHtmlType.UNIFIED_NATIVE_AD;
    }

    @Override
    public void setActivity(Activity activity) {

    }

    @Override
    public void startTracking() {

    }

    @Override
    public void stop() {
        // stop also releases the ad info, while release only releases the helper.
        adHandler.stop();
        adData.release();
    }
}
