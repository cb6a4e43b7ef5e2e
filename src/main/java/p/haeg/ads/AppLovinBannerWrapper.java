/*
 * Adapts an AppLovin banner for monitoring: the constructor registers APPLOVIN banner event
 * subscriptions, fetches the registered config and then attaches the ad view with a
 * MobileFileUrlEnricher. On load it searches the banner's views for its WebView, to the depth the
 * config gives for the mediating SDK, and hands the result to stateTracker.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

public class AppLovinBannerWrapper extends BaseBannerAdapter {

    public AdConfigHolder adapter;

    public AppLovinBannerWrapper(@NonNull AdAdapterParams adWrapper) {
        super(
                adWrapper,
                new AdEventSubscriptions(
                        adWrapper.getEventBus(),
                        adWrapper.getScope(),
                        AdSdk.APPLOVIN,
                        AdFormat.BANNER,
                        null,
                        null
                ),
                adWrapper.getMediationEvent() != null
        );
        // adapter is read by bindAdView and onAdLoaded, so it is fetched before the ad is
        // attached.
        initAdapter();
        attachAd(
                adWrapper.getAdView(),
                adWrapper.getMediatorExtraData(),
                null,
                new MobileFileUrlEnricher()
        );
    }

    @Override
    public void bindAdView(@NonNull Object adMobView, @NonNull AdInfo adInfo) {
        adHolder = new AppLovinBannerHolder(
                adMobView,
                adInfo,
                adapter);
    }

    @Override
    public void onAdLoaded(@NonNull Object adView) {
        super.onAdLoaded(adView);
        AdViewFactory.findView(
                AdSdkListenerKey.APPLOVIN_BANNER_WEBVIEW,
                WebView.class,
                adView,
                adapter.getWvConfig().getActualMd(adHolder.getMediationSdk(), AdFormat.BANNER),
                stateTracker::onWebViewReady);
    }

    /**
     * A refresh reads the config from the registry again, so a refreshed banner uses whatever
     * config is registered at that moment.
     */
    public void onRefresh() {
        initAdapter();
    }

    public final void initAdapter() {
        adapter = (AdConfigHolder) AdapterRegistry.getInstance()
                .getAdapter(AdSdk.APPLOVIN, AdFormat.BANNER);
    }

}
