package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Holds a banner only weakly, so the wrapper does not keep a discarded banner view alive.
 */
public class BannerWrapper extends UnknownStatusSource {

    public final BannerAdHelper adHelper;
    public final WeakReference<Object> adRef;
    public final AdInfo adInfo;

    public BannerWrapper(Object banner, AdInfo adInfo, BannerContext bannerContext) {
        this.adRef = new WeakReference<>(banner);
        this.adInfo = adInfo;
        this.adHelper = new BannerAdHelper(
                bannerContext,
                adInfo.getAdSdk(),
                AdFormat.BANNER,
                adInfo.getAdUnitId()
        );
    }

    @Nullable @Override public Object getAd() {
        return adRef.get();
    }

    @Nullable @Override public ViewGroup getAdView() {
        // Returns null when the banner has been collected or is not a ViewGroup.
        return adRef.get() instanceof ViewGroup ? (ViewGroup) adRef.get() : null;
    }

    @Nullable @Override
    public AdDataSource getRenderer() {
        return adHelper;
    }

    @Override public void onActivityAttached(Activity activity) {

    }

    @Override public void onViewAttached() {

    }

    @Override public void bindView(@Nullable Object activity) {
        adHelper.setViewRef(adRef);
    }

    @Override public void resumeAd() {
        adHelper.resume();
    }

    @Override public void release() {
        // Removes the hierarchy listener before the reference is cleared, since afterwards the
        // view can no longer be reached.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }
        adRef.clear();
        adHelper.release();
        adInfo.release();
    }

    @Nullable @Override public String getAdIdentifier(@Nullable Object activity) {
        return adHelper.getAdIdentifier();
    }

    @Nullable @Override public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @NonNull @Override public AdSize createFormatInfo() {
        return new AdSize(AdFormat.BANNER);
    }

    @Nullable @Override public String getAdSource() {
        return null;
    }

    @NonNull @Override public AdSdk getAdSdk() {
        // Returns IRONSOURCE no matter which network is in adInfo; getAdSdkFromInfo gives that
        // network.
        return AdSdk.IRONSOURCE;
    }

    @Nullable @Override public String getAdMarkup() {
        return null;
    }

    @Nullable @Override public AdSdk getAdSdkFromInfo() {
        return adInfo.getAdSdk();
    }

    @Nullable @Override public String getAdPlacement() {
        return adInfo.getAdPlacement();
    }
}
