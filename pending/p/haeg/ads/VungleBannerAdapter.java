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
    public VungleConfig config;

    public VungleBannerAdapter(@NonNull AdAdapterParams adapterRequest) {
        super(adapterRequest, new AdEventSubscriptions(adapterRequest.getEventBus(), adapterRequest.getScope(), AdSdk.VUNGLE, AdFormat.BANNER, null, null), true);

        // The config must be loaded before setUp, since attachView and createAdWrapper read it.
        loadConfig();
        setUp(adapterRequest.getAdView(), adapterRequest.getMediatorExtraData(), null, new VungleCallbacks());
    }

    @Override
    public void createAdWrapper(Object adObject, AdInfo adInfo) {
        this.adData = new VungleBannerAd(adObject, adInfo, config);
    }

    @Override
    public void attachView(Object adObject) {
        super.attachView(adObject);

        // A VungleBannerView is used as is; any other object is searched for a WebView, which is
        // found asynchronously.
        if (!(adObject instanceof VungleBannerView)) {
            // Not a native banner view: look for the WebView inside the ad object
            AdViewFactory.findView(
                    AdSdkListenerKey.VUNGLE_BANNER_WEBVIEW,
                    WebView.class,
                    adObject,
                    config.getWebViewLookup().getActualMd(adData.getSdk(), AdFormat.BANNER),
                    webViewHook -> {
                        viewHolder.setView(webViewHook);
                        // Once the WebView is found, the native hook calls attachView again with
                        // what it finds.
                        NativeHook.attach(adObject, config.getNativeLookup().getActualMd(adData.getSdk(), AdFormat.BANNER), this::attachView);
                    }
            );
        } else {
            viewHolder.setView((VungleBannerView) adObject);
        }
    }

    @Override
    public void onReload() {
        // Re-reads the config so changes to the registry apply from the next reload on.
        loadConfig();
    }

    public final void loadConfig() {
        config = (VungleConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.BANNER);
    }

}
