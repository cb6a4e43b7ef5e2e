package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.ui.VungleActivity;

/**
 * Adapter for Vungle Ads interstitial ads.
 */
public class VungleInterstitialAd2 extends BaseBannerAdapter {

    public VungleConfig2 vungleConfig;

    /**
     * Constructor for VungleInterstitialAd2.
     *
     * @param params The ad adapter parameters.
     */
    public VungleInterstitialAd2(@NonNull AdAdapterParams params) {
        super(params, new AdEventSubscriptions(params.getEventListener(),
                params.getCoroutineScope(),
                AdSdk.VUNGLE,
                AdFormat.INTERSTITIAL,
                "com.vungle.warren.ui.VungleActivity",
                null), false);
        // The config must be fetched before initAd, whose ad creation and later callbacks read
        // vungleConfig.
        initConfig();

        initAd(params.getAd(), params.getAdInfo(), null, null);
    }

    @Override
    public void createAd(Object ad, AdInfo adInfo) {
        this.ad = new VungleAd(ad, adInfo, (VungleOptions) this.adInfo.getOptions());
    }

    /**
     * Callback notifying the publisher has shown an ad activity.
     *
     * @param ad The ad object.
     */
    @Override
    public void onAdActivityShown(Object ad) {
        super.onAdActivityShown(ad);
        if (!ClassUtils.isClassAvailable("com.vungle.warren.ui.VungleActivity")) {
            return;
        }

        try {
            // getCurrentActivity may return another Activity; the resulting ClassCastException is
            // caught and only logged.
            VungleActivity activity = (VungleActivity) ReflectionUtils.getCurrentActivity();
            // The event is sent even when no activity was found, with null as the activity.
            getAdWrapper().getLoader().onEvent(AdEvent.onAdActivityDisplayed, activity);

            if (activity == null) {
                return;
            }

            this.ad.onActivity(activity);

            AdViewFactory.findView(AdSdkListenerKey.VUNGLE_INTERSTITIAL_WEBVIEW, WebView.class, activity,
                    vungleConfig.getWebViewDetails().getMd(), webViewHandler::setWebView);

        } catch (ClassCastException e) {
            Logger2.logException(e);
        }
    }

    /**
     * Initializes the Vungle config.
     */
    public final void initConfig() {
        vungleConfig = (VungleConfig2) AdapterRegistry.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onPause() {
        // Pausing refetches the config from the registry, so later callbacks use the current one.
        initConfig();
    }
}
