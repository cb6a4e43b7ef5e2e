/*
 * Wraps an AppLovin interstitial for the SDK. The constructor fetches the registered interstitial
 * config and attaches the ad, and bindAdView then creates the ad's holder together with its JSON
 * reader. On load, the holder takes the ad before the base class runs its own load handling. Once
 * the ad's activity shows, an AppLovin full-screen activity gets its WebView looked up within the
 * configured depth and handed to the state tracker.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.adview.AppLovinFullscreenActivity;

/**
 * The handler of an AppLovin interstitial: the ad's JSON is read when it loads; once shown, the
 * full-screen activity it shows in is followed and the ad's WebView found there.
 */
public class AppLovinInterstitialAdapter extends BaseBannerAdapter {

    public AppLovinConfig config;
    public AppLovinInterstitialAd appLovinAd;

    public AppLovinInterstitialAdapter(@NonNull AdAdapterParams params) {
        super(params, new AdEventSubscriptions(params.getEventBus(), params.getScope(), AdSdk.APPLOVIN, AdFormat.INTERSTITIAL,
                "com.applovin.adview.AppLovinFullscreenActivity", null), false);
        // bindAdView, run from attachAd, reads the config.
        config = (AppLovinConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.INTERSTITIAL);
        attachAd(params.getAdView(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdView(Object ad, AdInfo adInfo) {
        adHolder = appLovinAd = new AppLovinInterstitialAd(ad, adInfo, null,
                new AppLovinAdHelper(config.getTagDetails(), adInfo.getMediationSdk(), AdFormat.INTERSTITIAL));
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        appLovinAd.onAdLoaded(ad);
        super.onAdLoaded(ad);
    }

    @Override
    public void onAdActivityShown(@Nullable Object ad) {
        // The class check has to come before the instanceof test, which needs
        // AppLovinFullscreenActivity loadable; without the class no event is published either.
        if (!ClassUtils.isClassAvailable("com.applovin.adview.AppLovinFullscreenActivity")) {
            return;
        }
        Activity activity = ReflectionUtils.getCurrentActivity();
        if (activity instanceof AppLovinFullscreenActivity) {
            appLovinAd.setActivity(activity);
            AdViewFactory.findView(AdSdkListenerKey.UNCACHEABLE, WebView.class, activity,
                    config.getWebViewDetails().getActualMd(appLovinAd.getMediationSdk(), AdFormat.INTERSTITIAL), stateTracker::onWebViewReady);
        }
        // Published even when the current activity is not AppLovin's, carrying whichever activity
        // is current.
        getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, activity);
    }
}
