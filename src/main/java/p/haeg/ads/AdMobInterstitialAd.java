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

        super(params, new AdEventSubscriptions(params.getEventBus(),
                params.getScope(),
                AdSdk.ADMOB,
                AdFormat.INTERSTITIAL,
                "com.google.android.gms.ads.AdActivity",
                null), false);

        // createAd, run from initAd, passes adMobConfig, so this call must come first.
        initConfig();
        attachAd(params.getAdView(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdView(Object ad, AdInfo adInfo) {
        this.adHolder = new AdMobAd(ad, adInfo, adMobConfig);
    }


    /**
     * Callback notifying the publisher has shown an ad.
     *
     * @param ad The ad object.
     */
    @Override
    public void onAdDisplayed(Object ad) {
        super.onAdDisplayed(ad);
        AdViewFactory.findView(AdSdkListenerKey.ADMOB_INTERSTITIAL_WEBVIEW, WebView.class, ad,
                adMobConfig.getWebViewDetails().getActualMd(this.adHolder.getMediationSdk(), AdFormat.INTERSTITIAL), stateTracker::onWebViewReady);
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
            this.adHolder.setActivity(currentActivity);
        }
        getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, currentActivity);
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
        this.adHolder.stop();
    }
}
