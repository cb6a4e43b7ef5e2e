/*
 * Presents a Facebook native banner to the monitoring layer. attachView has the
 * FacebookNativeLoader extract the ad's JSON, and the label and creative id are read from that
 * JSON. Ad unit, placement and mediation SDK come from AdInfo. No view is kept, so getView and
 * getViewGroup return null.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class NativeAdController extends BaseNativeAdapter {

    public final FacebookNativeLoader nativeBannerLoader;
    public final AdInfo adWrapper;

    public NativeAdController(AdInfo adWrapper) {
        this.adWrapper = adWrapper;
        // The loader is keyed for native banner JSON and is given the wrapper's mediation SDK.
        nativeBannerLoader = new FacebookNativeLoader(adWrapper.getSdk(), AdFormat.NATIVE, AdSdkListenerKey.FACEBOOK_NATIVE_BANNER_JSON);
    }


    @Override
    public void startTracking() {
    }

    @Nullable
    @Override
    public Object getView() {
        return null;
    }

    @Nullable
    @Override
    public ViewGroup getViewGroup() {
        return null;
    }

    @Nullable
    @Override
    public AdDataSource getAdSourceInfo() {
        return nativeBannerLoader;
    }

    @Override
    public void attachView(@Nullable Object adObject) {
        // Each attach extracts the JSON again from the given object. A null object leaves the
        // earlier JSON as it was.
        nativeBannerLoader.loadAd(new WeakReference<>(adObject));
    }

    @Override
    public void stop() {
        // Stop only reloads the loader's config; the extracted JSON stays until release.
        nativeBannerLoader.reset();
    }


    @Override
    public void release() {
        // Clears the extracted JSON first, then releases the wrapper.
        nativeBannerLoader.clear();
        adWrapper.release();
    }

    @Override
    public void setActivity(Activity activity) {
    }

    @NonNull
    @Override
    public String getAdLabel(@Nullable Object adViewReference) {
        // The label is the "ct" value from the extracted JSON.
        return nativeBannerLoader.getCreativeType();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adWrapper.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adWrapper.getSdk();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        // Reports a banner size even though the loader works on the native format.
        return new AdSize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getTag() {
        return null;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // The creative id is the JSON's "request_id": "" when the key is missing and null before
        // any load.
        return nativeBannerLoader.getRequestId();
    }

    @Nullable
    public String getAsPlcId() {
        return null;
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adWrapper.getPlacementId();
    }

    @Override
    public AdHtmlType getAdType() {
        return AdHtmlType.NATIVE_BANNER_AD;
    }
}
