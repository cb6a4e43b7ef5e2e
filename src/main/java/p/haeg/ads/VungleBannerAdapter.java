package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.ui.view.VungleBannerView;

/**
 * Banner adapter for Vungle that finds the view to track through config-driven lookups.
 */
public class VungleBannerAdapter extends BaseBannerAdapter {
    public AdConfigHolder config;

    public VungleBannerAdapter(@NonNull AdAdapterParams adapterRequest) {
        super(adapterRequest, new AdEventSubscriptions(adapterRequest.getEventBus(), adapterRequest.getScope(), AdSdk.VUNGLE, AdFormat.BANNER, null, null), true);

        // The config must be loaded before setUp, since attachView and createAdWrapper read it.
        loadConfig();
        attachAd(adapterRequest.getAdView(), adapterRequest.getMediatorExtraData(), null, new VungleDataEnricher());
    }

    @Override
    public void bindAdView(Object adObject, AdInfo adInfo) {
        this.adHolder = new VungleBannerAd(adObject, adInfo, config);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);

        // A VungleBannerView is searched for its WebView as it is; any other object is searched for
        // a WebView and the views that draw natively. Both are found asynchronously.
        if (!(adObject instanceof VungleBannerView)) {
            // Not a native banner view: look for the WebView inside the ad object
            AdViewFactory.findView(
                    AdSdkListenerKey.VUNGLE_BANNER_WEBVIEW,
                    WebView.class,
                    adObject,
                    config.getWvConfig().getActualMd(adHolder.getMediationSdk(), AdFormat.BANNER),
                    webViewHook -> {
                        // Without a WebView there is nothing to follow, and a search of the native
                        // views that the hook hands back ends here.
                        if (webViewHook == null) return;
                        stateTracker.onWebViewReady(webViewHook);
                        // Once the WebView is found, the native hook calls attachView again with
                        // what it finds.
                        NativeHook.attach(adObject, config.getFviewConfig().getActualMd(adHolder.getMediationSdk(), AdFormat.BANNER), this::onAdLoaded);
                    }
            );
        } else {
            AdViewFactory.findView(AdSdkListenerKey.VUNGLE_BANNER_WEBVIEW, WebView.class, (VungleBannerView) adObject,
                    config.getWvConfig().getActualMd(adHolder.getMediationSdk(), AdFormat.BANNER), stateTracker::onWebViewReady);
        }
    }

    @Override
    public void onPause() {
        // Re-reads the config so changes to the registry apply from the next reload on.
        loadConfig();
    }

    public final void loadConfig() {
        config = (AdConfigHolder) AdapterRegistry.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.BANNER);
    }

}
