package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdActivity;

/**
 * Adapter for AdMob interstitial ads.
 */
public class AdMobInterstitialAd extends BaseBannerAdapter {

    public AdMobConfig adMobConfig;

    /**
     * Constructor for AdMobInterstitialAd.
     *
     * @param params The ad adapter parameters.
     */
    public AdMobInterstitialAd(@NonNull AdAdapterParams params) {

        super(params, new AdEventSubscriptions(params.getEventListener(),
                params.getCoroutineScope(),
                AdSdk.ADMOB,
                AdFormat.INTERSTITIAL,
                "com.google.android.gms.ads.AdActivity",
                null), false);

        // createAd, run from initAd, passes adMobConfig, so this call must come first.
        initConfig();
        initAd(params.getAd(), params.getAdInfo(), null, null);
    }

    @Override
    public void createAd(Object ad, AdInfo adInfo) {
        this.ad = new AdMobAd(ad, adInfo, adMobConfig);
    }


    /**
     * Callback notifying the publisher has shown an ad.
     *
     * @param ad The ad object.
     */
    @Override
    public void onAdShown(Object ad) {
        super.onAdShown(ad);
        AdViewFactory.findView(AdSdkListenerKey.ADMOB_INTERSTITIAL_WEBVIEW, WebView.class, ad,
                adMobConfig.getWebViewDetails().getActualMd(this.ad.getHostSdk(), AdFormat.INTERSTITIAL), webViewHandler::setWebView);
    }


    /**
     * Callback notifying the publisher has shown an ad activity.
     *
     * @param ad The ad object.
     */
    @Override
    public void onAdActivityShown(Object ad) {
        super.onAdActivityShown(ad);
        if (!ClassUtils.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            return;
        }

        Activity currentActivity = ReflectionUtils.getCurrentActivity();
        // Only an AdActivity is handed to the ad; the event below still fires with whatever was
        // found, including null.
        if (currentActivity instanceof AdActivity) {
            this.ad.onActivity(currentActivity);
        }
        getAdWrapper().getLoader().onEvent(AdEvent.onAdActivityDisplayed, currentActivity);
    }


    /**
     * Initializes the AdMob config.
     */
    public final void initConfig() {
        adMobConfig = (AdMobConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onPause() {
        initConfig();
        // Unlike the other adapters, pausing also stops the ad.
        this.ad.stop();
    }
}
