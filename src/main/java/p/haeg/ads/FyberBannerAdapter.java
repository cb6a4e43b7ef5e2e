package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;

/**
 * Fyber banner handler: the banner shown in its container is found there and verified; the holder
 * gives the container as the ad's view and the placement as its ad unit.
 */
public class FyberBannerAdapter extends BaseBannerAdapter {

    public AdConfigHolder config;

    public FyberBannerAdapter(@NonNull AdAdapterParams params) {
        super(params, new AdEventSubscriptions(params.getEventBus(), params.getScope(), AdSdk.FYBER, AdFormat.BANNER, null, null), false);
        // Read once here. The cast fails if the registry's Fyber banner adapter is not an
        // AdConfigHolder.
        config = (AdConfigHolder) AdapterRegistry.getInstance().getAdapter(AdSdk.FYBER, AdFormat.BANNER);
        attachAd(params.getAdView(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdView(Object ad, AdInfo adInfo) {
        adHolder = new AdViewContainer() {
            @Override public Object getAdObject() { return adInfo.getAdObject(); }
            // Only a FyberBannerWrapper gives a view, its container; any other ad object gives
            // null.
            @Override public Object getAdView() { return ad instanceof FyberBannerWrapper ? ((FyberBannerWrapper) ad).getContainer() : null; }
            @NonNull @Override public AdSdk getAdSdk() { return AdSdk.FYBER; }
            @Override public AdSdk getMediationSdk() { return adInfo.getMediationSdk(); }
            @Override public String getAdUnitId() { return adInfo.getAdUnitId(); }
            // Release frees only adInfo.
            @Override public void release() { adInfo.release(); }
        };
    }

    /** The banner is shown in container: its WebView is searched there. */
    @Override
    public void onAdLoaded(@Nullable Object container) {
        super.onAdLoaded(container);
        // The WebView is searched inside the container given here, as deep as the mediation SDK's
        // WebView config says. stateTracker::onWebViewReady takes what the search yields.
        AdViewFactory.findView(AdSdkListenerKey.UNCACHEABLE, WebView.class, container,
                config.getWvConfig().getActualMd(adHolder.getMediationSdk(), AdFormat.BANNER), stateTracker::onWebViewReady);
    }
}
