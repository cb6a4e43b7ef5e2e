/*
 * Tracks a Vungle interstitial. When its activity shows, it finds the foreground VungleActivity by
 * reflection, publishes it, stores it on the wrapper and hands its WebView to the state tracker.
 * The config comes from AdapterRegistry at construction and again on every pause.
 */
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

    /**
     * Read from the registry for VUNGLE and INTERSTITIAL; null until initConfig runs.
     */
    public AdMobConfig vungleConfig;

    /**
     * Constructor for VungleInterstitialAd2.
     *
     * @param params The ad adapter parameters.
     */
    public VungleInterstitialAd2(@NonNull AdAdapterParams params) {
        super(params, new AdEventSubscriptions(params.getEventBus(),
                params.getScope(),
                AdSdk.VUNGLE,
                AdFormat.INTERSTITIAL,
                "com.vungle.warren.ui.VungleActivity",
                null), false);
        initConfig();

        attachAd(params.getAdView(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdView(Object ad, AdInfo adInfo) {
        this.adHolder = new VungleRewardedWrapper(ad, adInfo, vungleConfig);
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
            // Throws ClassCastException when the foreground activity is another class; the catch
            // logs it and skips publishing and the WebView search.
            VungleActivity activity = (VungleActivity) ReflectionUtils.getCurrentActivity();
            // Published before the null check, so subscribers also hear of a display when no
            // activity is in the foreground.
            getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, activity);

            if (activity == null) {
                return;
            }

            this.adHolder.setActivity(activity);

            // The WebView is looked up inside the activity, and stateTracker.onWebViewReady
            // receives it through the callback.
            AdViewFactory.findView(AdSdkListenerKey.VUNGLE_INTERSTITIAL_WEBVIEW, WebView.class, activity,
                    vungleConfig.getWebViewDetails().getMd(), stateTracker::onWebViewReady);

        } catch (ClassCastException e) {
            Logger2.log(e);
        }
    }

    /**
     * Initializes the Vungle config.
     */
    public final void initConfig() {
        vungleConfig = (AdMobConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.INTERSTITIAL);
    }

    @Override
    public void onPause() {
        // Pausing only re-reads the config.
        initConfig();
    }
}
