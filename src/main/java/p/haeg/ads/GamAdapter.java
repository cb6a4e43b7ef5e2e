/*
 * Presents a GAM native custom template ad for tracking. It pairs the AdInfo, which supplies the
 * identifiers, with a NativeAdHelper, which supplies the markup label, the source info and the
 * video check. Several getters return null and setActivity and startTracking do nothing.
 * attachView registers the view with the helper. stop and release forward to the helper, and
 * release also frees adInfo.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class GamAdapter extends BaseNativeAdapter {


    public final AdSdk sdk;
    public final AdInfo adInfo;
    /**
     * Built for the NATIVE format with the events bridge; getAdLabel, getAdSourceInfo and
     * getAdType all read from it.
     */
    public final NativeAdHelper adHelper;

    public GamAdapter(AdSdk sdk, AdInfo adInfo, EventsBridge eventsBridge) {
        this.sdk = sdk;
        this.adInfo = adInfo;
        this.adHelper = new NativeAdHelper(sdk, AdFormat.NATIVE, eventsBridge);
    }

    @Override
    public void setActivity(Activity activity) {

    }

    @Override
    public void startTracking() {

    }

    @Nullable
    @Override
    public String getTag() {
        return null;
    }

    @NonNull
    @Override
    public String getAdLabel(@Nullable Object adObject) {
        // The label is the markup the helper makes from the passed object.
        return adHelper.toAdMarkup(adObject);
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // The reported SDK is fixed as GAM, while the mediation SDK comes from adInfo.
        return AdSdk.GAM;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return null;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adInfo.getCreativeId();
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
        return adHelper;
    }

    @Override
    public void attachView(@Nullable Object adObject) {
        // Only a weak reference to the view reaches the helper.
        adHelper.registerView(new WeakReference<>(adObject));
    }

    @Override
    public void stop() {
        adHelper.stop();
    }

    @Override
    public void release() {
        adHelper.release();
        adInfo.release();
    }

    @Nullable
    public String getHeadline() {
        return null;
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Override
    public AdHtmlType getAdType() {
        // Picks the video template type when the helper reports video, else the plain one.
        return adHelper.hasVideo() ? AdHtmlType.NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO : AdHtmlType.NATIVE_CUSTOM_TEMPLATE_AD;
    }
}
