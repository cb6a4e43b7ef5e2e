/*
 * Banner verifier. It subscribes to banner events with no activity class, takes the registered
 * network adapter, and attaches the ad view with a file URL enricher. When the ad loads, it
 * searches the ad view for a WebView using a value chosen for the held ad's mediation SDK, and
 * hands any view it finds to the state tracker.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

public class MesonBannerAdapter extends BaseBannerAdapter {

    public MesonSdkAdapter mesonSdkAdapter;

    public MesonBannerAdapter(@NonNull AdAdapterParams adAdapterParams) {
        super(adAdapterParams, new AdEventSubscriptions(adAdapterParams.getEventBus(), adAdapterParams.getScope(), AdSdk.MESON, AdFormat.BANNER, null, null), false);
        initSdkAdapter();
        attachAd(adAdapterParams.getAdView(), adAdapterParams.getMediatorExtraData(), null, new MobileFileUrlEnricher());
    }


    @Override
    public void bindAdView(Object adView, AdInfo adInfo) {
        adHolder = new MesonAdObject(adView, adInfo, mesonSdkAdapter);
    }

    @Override
    public void onAdLoaded(Object adView) {
        super.onAdLoaded(adView);
        // The value is chosen per mediation SDK of the held ad for the banner format, and it
        // bounds the WebView search below.
        Integer actualMd = mesonSdkAdapter.getWebViewDetails().getActualMd(adHolder.getMediationSdk(), AdFormat.BANNER);
        AdViewFactory.findView(AdSdkListenerKey.UNCACHEABLE, WebView.class, adView, actualMd, stateTracker::onWebViewReady);
    }

    public void onRefresh() {
        // Fetches the adapter from the registry again, so later loads use the one the registry
        // holds now.
        initSdkAdapter();
    }

    public final void initSdkAdapter() {
        this.mesonSdkAdapter = (MesonSdkAdapter) AdapterRegistry.getInstance().getAdapter(AdSdk.MESON, AdFormat.BANNER);
    }

}
