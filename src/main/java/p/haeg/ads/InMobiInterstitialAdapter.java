/*
 * Adapts an InMobi interstitial for tracking, holding the ad object weakly through setViewRef. An
 * InterstitialHelper, built from the config, the mediating SDK and the INMOBI_INTERSTITIAL_JSON
 * key, supplies the ad unit id, creative id and tag. It draws them from the response it loads on
 * attachView. stop closes the ad's activity, and release runs the base release, resets the helper
 * and frees adInfo.
 */
package p.haeg.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiInterstitialAdapter extends AdViewHolder {

    public final AdInfo adInfo;

    public final InterstitialHelper helper;

    public InMobiInterstitialAdapter(Object adObject, AdInfo adInfo, InterstitialAdConfig config) {
        setViewRef(new WeakReference<>(adObject));
        this.adInfo = adInfo;
        this.helper = new InterstitialHelper(config, adInfo.getSdk(), AdFormat.INTERSTITIAL, AdSdkListenerKey.INMOBI_INTERSTITIAL_JSON);
    }

    @Nullable
    @Override
    public ViewGroup getAdView() {
        // Reads adInfo's ad object and returns it only if it is a ViewGroup.
        return (adInfo.getAdObject() instanceof ViewGroup) ? (ViewGroup) adInfo.getAdObject() : null;
    }

    @Nullable
    @Override
    public AdDataSource<Object> getAdSourceInfo() {
        return helper;
    }

    @Override
    public void attachView(@Nullable Object adObject) {
        helper.loadResponse(new WeakReference<>(adObject));
    }

    @Override
    public void stop() {
        // The activity from getActivity is passed to the close call by weak reference.
        ClassUtils.closeActivity(new WeakReference<>(getActivity()));
    }

    @Override
    public void release() {
        super.release();
        helper.reset();
        adInfo.release();
    }

    @Nullable
    @Override
    public String getAdLabel(@Nullable Object adObject) {
        // A non-empty resolved unit id wins; otherwise the helper's placement id from the response
        // is used, which may be null.
        return !TextUtils.isEmpty(adInfo.resolveAdUnitId(getMediationSdk(), getAdSdk())) ? adInfo.resolveAdUnitId(getMediationSdk(), getAdSdk()) : helper.getAsPlcId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return helper.getAsPlcId();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        // Built on each call from the current orientation, so the result can change after a
        // rotation.
        return new AdSize(AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return helper.getCreativeId();
    }

    @Nullable
    @Override
    public String getTag() {
        return helper.getPubContent();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.INMOBI;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }


}
