/*
 * Holds a banner ad by weak reference, along with its AdInfo and a CreativeIdLoader built for the
 * banner format. attachView starts creative-id loading on the held reference, and reloadConfig and
 * release forward to that loader. The ad SDK is always reported as IronSource, while the mediation
 * SDK, unit id and placement id come from AdInfo. The activity and tracking hooks do nothing.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class BannerWrapper extends UnknownStatusSource {

    public final CreativeIdLoader adHelper;
    /**
     * A weak reference keeps the wrapper from holding the banner in memory; once the banner is
     * collected or released, getAdObject and getAdView return null.
     */
    public final WeakReference<Object> adRef;
    public final AdInfo adInfo;

    public BannerWrapper(Object banner, AdInfo adInfo, IronSourceInterstitialConfig bannerContext) {
        this.adRef = new WeakReference<>(banner);
        this.adInfo = adInfo;
        this.adHelper = new CreativeIdLoader(
                bannerContext,
                adInfo.getSdk(),
                AdFormat.BANNER,
                adInfo.getAdUnitId()
        );
    }

    @Nullable @Override public Object getAdObject() {
        return adRef.get();
    }

    @Nullable @Override public ViewGroup getAdView() {
        // Only a banner that is itself a ViewGroup yields a view; any other ad object, or a
        // cleared reference, gives null.
        return adRef.get() instanceof ViewGroup ? (ViewGroup) adRef.get() : null;
    }

    @Nullable @Override
    public AdDataSource getAdSourceInfo() {
        return adHelper;
    }

    @Override public void setActivity(Activity activity) {

    }

    @Override public void startTracking() {

    }

    @Override public void attachView(@Nullable Object activity) {
        // The argument is ignored; the creative id is always loaded from the held banner
        // reference.
        adHelper.loadCreativeId(adRef);
    }

    @Override public void reloadConfig() {
        adHelper.reload();
    }

    @Override public void release() {
        // The hierarchy listener is removed while the view is still reachable, before the
        // reference is cleared. The loader and AdInfo are freed after that.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }
        adRef.clear();
        adHelper.reset();
        adInfo.release();
    }

    @Nullable @Override public String getCreativeId() {
        return adHelper.getCreativeId();
    }

    @Nullable @Override public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @NonNull @Override public AdSize getAdSize() {
        return new AdSize(AdFormat.BANNER);
    }

    @Nullable public String getAdSource() {
        return null;
    }

    @NonNull @Override public AdSdk getAdSdk() {
        return AdSdk.IRONSOURCE;
    }

    @Nullable @Override public String getTag() {
        return null;
    }

    @Nullable @Override public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Nullable @Override public String getPlacementId() {
        return adInfo.getPlacementId();
    }
}
