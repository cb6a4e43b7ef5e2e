/*
 * Adapts a Google Ad Manager rewarded ad. Its subscriptions watch the Google AdActivity, it
 * attaches the ad as rewarded HTML and it wraps the ad in a holder that extracts JSON. After load
 * it looks for a WebView in the ad object for the state tracker. On display it publishes the
 * current activity and keeps it in the holder when it is an AdActivity. The config is fetched
 * again from the registry on pause.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdActivity;

public class GamRewardedAd extends BaseBannerAdapter {
    
    public AdMobRewardedConfig gamRewardedConfig;
    
    public GamRewardedAd(@NonNull AdAdapterParams adWrapper) {
        super(
                adWrapper,
                new AdEventSubscriptions(
                        adWrapper.getEventBus(),
                        adWrapper.getScope(),
                        AdSdk.GAM,
                        AdFormat.REWARDED,
                        "com.google.android.gms.ads.AdActivity",
                        null),
                false);
        // The config must be set before attaching, because bindAdView passes it to the holder.
        initConfig();
        attachAd(adWrapper.getAdView(), adWrapper.getMediatorExtraData(), AdHtmlType.REWARDED_AD_HTML, null);
    }
    
    @Override
    public void bindAdView(Object adObject, AdInfo adWrapper) {
        adHolder = new AdJsonWrapper(adObject, adWrapper, gamRewardedConfig, AdSdkListenerKey.GAM_REWARDED_JSON);
    }
    
    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // The search uses the generic details' md for the holder's mediation SDK and the rewarded
        // format. A found WebView goes straight to the state tracker.
        AdViewFactory.findView(
                AdSdkListenerKey.GAM_REWARDED_WEBVIEW,
                WebView.class,
                adObject,
                gamRewardedConfig.getGenericDetails().getActualMd(adHolder.getMediationSdk(), AdFormat.REWARDED),
                stateTracker::onWebViewReady);
    }
    
    @Override
    public void onAdDisplayed(Object adObject) {
        super.onAdDisplayed(adObject);
        // This guard keeps the AdActivity type check from running when that class can't be found.
        if (ClassUtils.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            Activity currentActivity = ReflectionUtils.getCurrentActivity();
            // Only a Google AdActivity is stored in the holder.
            if (currentActivity instanceof AdActivity) {
                adHolder.setActivity(currentActivity);
            }
            // Published whether or not the activity is an AdActivity, and even when it is null.
            getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, currentActivity);
        }
    }
    
    @Override
    public void onPause() {
        // Pausing reloads the config, so later searches use whatever the registry holds at that
        // moment.
        initConfig();
    }
    
    public final void initConfig() {
        gamRewardedConfig = (AdMobRewardedConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.GAM, AdFormat.REWARDED);
    }
    
}
