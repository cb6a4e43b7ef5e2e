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
 * Mintegral-specific banner wrapper that keeps a reference to the Mintegral payload while handling
 * lifecycle and forwards all the hooks required for enrichment/validation.
 */
public class MintegralBannerWrapper implements AdViewContainer {

    public final BannerAdLoader bannerLoader;
    public final WeakReference<Object> adRef;
    public final AdInfo adHost;

    /**
     * @param ad      The Mintegral ad object stored within the wrapper.
     * @param adHost  Information about the integrating SDK/mediation layer.
     * @param adCallback Listener for AppHarbr validation callbacks.
     */
    public MintegralBannerWrapper(Object ad, AdInfo adHost, EventsBridge adCallback) {
        // Only a weak reference is held, so the wrapper does not keep the ad alive; getAd() may
        // return null once it is collected.
        adRef = new WeakReference<>(ad);
        this.adHost = adHost;

        // The loader is built with the host's mediating SDK and always the BANNER format, whatever
        // the ad's real size.
        this.bannerLoader = new BannerAdLoader(
                adCallback,
                adHost.getSdk(),
                AdFormat.BANNER,
                AdSdkListenerKey.MINTEGRAL_BANNER_OBJECT
        );
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable Object getAdObject() {
        return adRef.get();
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable ViewGroup getAdView() {
        // The host view is returned only when it is a ViewGroup; any other view type gives null.
        return adHost.getAdObject() instanceof ViewGroup ? (ViewGroup) adHost.getAdObject() : null;
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable AdDataSource getAdSourceInfo() {
        return bannerLoader;
    }

    /**
     * Binds the wrapper to a fresh ad instance so the loader can attach enrichment/result listeners.
     * @param ad Newly created Mintegral banner ad.
     */
    public void load(@Nullable Object ad) {
        // The loader gets a weak reference of its own, so binding a new ad leaves adRef on the ad
        // given at construction.
        bannerLoader.load(new WeakReference<>(ad));
    }

    /** {@inheritDoc} */
    @Override
    public void stop() {
        bannerLoader.stop();
    }

    /** {@inheritDoc} */
    @Override
    public void setActivity(Activity activity) {
        // No Activity specific handling for Mintegral banners at the moment.
    }

    /** {@inheritDoc} */
    @Override
    public void startTracking() {
        // not implemented
    }

    /**
     * Clears listeners and releases weak references when the wrapper is discarded.
     */
    @Override
    public void release() {
        // A ViewGroup ad has its hierarchy listener removed before the reference is cleared, since
        // after clear() the ad can no longer be reached.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
        }
        // From here getAdObject() returns null; the loader and the host info are released after
        // it.
        adRef.clear();
        bannerLoader.release();
        adHost.release();
    }

    /**
     * Returns the ad unit identifier associated with the banner layout.
     * @param ad Ad instance; not inspected here.
     * @return The host's ad unit, or the loader's ad markup when the host has none.
     */
    public @Nullable String resolveAdUnit(@Nullable Object ad) {
        // The host's ad unit takes precedence; the loader's ad markup is the fallback only when
        // the host lookup is null or empty.
        return !TextUtils.isEmpty(adHost.resolveAdUnitId(getMediationSdk(), getAdSdk())) ? adHost.resolveAdUnitId(getMediationSdk(), getAdSdk()) : bannerLoader.getAdMarkup();
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable String getAdUnitId() {
        // This is the loader's ad unit; getHostAdUnit() gives the one the host named.
        return bannerLoader.getAdUnitId();
    }

    /** {@inheritDoc} */
    @Override
    public @NonNull
    AdSize getAdSize() {
        // Always the BANNER format's size, whatever the view's actual dimensions.
        return new AdSize(AdFormat.BANNER);
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable String getPlacementId() {
        return bannerLoader.getPlacement();
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable String getCreativeId() {
        return bannerLoader.getAdId();
    }

    /** {@inheritDoc} */
    @Override
    public @NonNull
    AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    /** {@inheritDoc} */
    @Override
    public @Nullable AdSdk getMediationSdk() {
        // The mediating SDK is whatever the host reports, while getAdSdk() is always Mintegral.
        return adHost.getSdk();
    }

    /** The ad unit the host named. */
    public @Nullable String getHostAdUnit() {
        return adHost.getAdUnitId();
    }
}
