/*
 * Holds an InMobi banner so it can be inspected. The ad object is kept weakly. Creative,
 * impression and placement lookups go to an InterstitialHelper created for banners with the InMobi
 * banner JSON key. attachView makes the helper load its response from the given object, and
 * release resets the helper and frees the ad info.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class InMobiBannerWrapper extends UnknownStatusSource {

    public final WeakReference<Object> adRef;
    public final AdInfo adInfo;
    public final InterstitialHelper helper;

    public InMobiBannerWrapper(Object adRef, AdInfo adInfo, BannerAdInfo bannerInfo) {
        this.adRef = new WeakReference<>(adRef);
        this.adInfo = adInfo;
        // The banner info passed to the constructor goes only to the helper and is not kept here.
        this.helper = new InterstitialHelper(bannerInfo, adInfo.getSdk(), AdFormat.BANNER, AdSdkListenerKey.INMOBI_BANNER_JSON);
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getAdView() {
        // Taken from adInfo's ad object rather than from the weak adRef.
        return (adInfo.getAdObject() instanceof ViewGroup) ? (ViewGroup) adInfo.getAdObject() : null;
    }

    @Override
    public @Nullable AdDataSource<Object> getAdSourceInfo() {
        return this.helper;
    }

    @Override
    public void attachView(@Nullable Object adObject) {
        this.helper.loadResponse(new WeakReference<>(adObject));
    }

    @Override
    public void reloadConfig() {

    }

    @Override
    public void release() {
        if (adRef.get() != null) {
            // Drops any hierarchy listener on the banner view before the reference is cleared.
            if (adRef.get() instanceof ViewGroup) {
                ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            }
        }
        adRef.clear();

        helper.reset();
        adInfo.release();
    }

    @Override
    public void setActivity(Activity activity) {

    }

    @Override
    public void stop() {

    }

    @Nullable
    @Override
    public String getAdLabel(@Nullable Object adObject) {
        // Prefers the ad unit id resolved for the mediation SDK and InMobi pair. When that is null
        // or empty, it falls back to the helper's placement id, which getAdUnitId also returns.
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
        return new AdSize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return helper.getCreativeId();
    }

    /** The impression the ad was served for. */
    @Nullable
    public String getSubPlacementId() {
        return helper.getImpressionId();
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
