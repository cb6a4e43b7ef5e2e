/*
 * Follows a GAM banner. The banner config is loaded before the ad is attached and reloaded on
 * refresh. After each load, the view is searched for a WebView, and the result goes to
 * stateTracker.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

public class GamBannerAdapter extends BaseBannerAdapter {

    public GamBannerConfig gamAdapter;

    public GamBannerAdapter(@NonNull AdAdapterParams wrapper) {
        super(wrapper, new AdEventSubscriptions(wrapper.getEventBus(), wrapper.getScope(), AdSdk.GAM, AdFormat.BANNER, null, null), false);
        initGamAdapter();
        // The config must be set before attachAd, because bindAdView passes it to GamBannerAd.
        attachAd(wrapper.getAdView(), wrapper.getMediatorExtraData(), null, new MobileFileUrlEnricher());
    }

    @Override
    public void bindAdView(Object ad, AdInfo adInfo) {
        this.adHolder = new GamBannerAd(ad, adInfo, gamAdapter);
    }
    @Override
    public void onAdLoaded(Object view) {
        super.onAdLoaded(view);
        // md comes from the generic details, chosen by mediation SDK and BANNER.
        // stateTracker.onWebViewReady receives the WebView that is found.
        AdViewFactory.findView(AdSdkListenerKey.GAM_BANNER_WEBVIEW, WebView.class, view, gamAdapter
                .getGenericDetails().getActualMd(adHolder.getMediationSdk(), AdFormat.BANNER), stateTracker::onWebViewReady);
    }

    public void onRefresh() {
        initGamAdapter();
    }

    public final void initGamAdapter() {
        this.gamAdapter = (GamBannerConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.GAM, AdFormat.BANNER);
    }
}
