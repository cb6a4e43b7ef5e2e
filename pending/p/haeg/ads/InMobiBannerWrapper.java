package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Holds an InMobi banner only weakly; its data comes from the JSON interstitial helper.
 */
public class InMobiBannerWrapper extends UnknownStatusSource {

    public final WeakReference<Object> adRef;
    public final AdInfo adInfo;
    public final InterstitialHelper helper;

    public InMobiBannerWrapper(Object adRef, AdInfo adInfo, BannerAdInfo bannerInfo) {
        this.adRef = new WeakReference<>(adRef);
        this.adInfo = adInfo;
        this.helper = new InterstitialHelper(bannerInfo, adInfo.getSdk(), AdFormat.BANNER, AdSdkListenerKey.INMOBI_BANNER_JSON);
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return adRef.get();
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        // The container comes from adInfo, not from adRef as in the other banner wrappers.
        return (adInfo.getAdView() instanceof ViewGroup) ? (ViewGroup) adInfo.getAdView() : null;
    }

    @Override
    public @Nullable AdDataSource getDataSource() {
        return this.helper;
    }

    @Override
    public void setAdObject(@Nullable Object adObject) {
        this.helper.setAdView(new WeakReference<>(adObject));
    }

    @Override
    public void onResume() {

    }

    @Override
    public void release() {
        if (adRef.get() != null) {
            if (adRef.get() instanceof ViewGroup) {
                ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            }
        }
        adRef.clear();

        helper.release();
        adInfo.release();
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityStopped() {

    }

    @Nullable
    @Override
    public String resolvePlacementId(@Nullable Object adObject) {
        // The placement resolved from adInfo wins; the helper's default is used only when that is
        // empty or null.
        return !TextUtils.isEmpty(adInfo.resolvePlacement(getMediatorSdk(), getSdk())) ? adInfo.resolvePlacement(getMediatorSdk(), getSdk()) : helper.getDefaultPlacementId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return helper.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return new AdSize(AdFormat.BANNER);
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // Creative id maps to the helper's instance id, and sub-placement maps to the helper's
        // creative id.
        return helper.getInstanceId();
    }

    @Nullable
    @Override
    public String getSubPlacementId() {
        return helper.getCreativeId();
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.INMOBI;
    }

    @Nullable
    @Override
    public AdSdk getMediatorSdk() {
        return adInfo.getSdk();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

}
