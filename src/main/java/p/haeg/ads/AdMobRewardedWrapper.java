/*
 * Monitors an AdMob rewarded ad. The constructor subscribes to AdMob rewarded events, loads the
 * rewarded config from the adapter registry and attaches the ad. bindAdView then wraps the ad in a
 * JSON-based holder that uses that config. When the ad loads, the ad object is searched for its
 * WebView, which goes to the state tracker. When it is shown, the current activity is recorded if
 * it is AdMob's AdActivity and is also published on the event bus. onPause re-reads the config and
 * makes the holder reload it.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdActivity;

public class AdMobRewardedWrapper extends BaseBannerAdapter {
    public AdMobRewardedConfig adMobConfig;

    public AdMobRewardedWrapper(@NonNull final AdAdapterParams adAdapterParams) {
        super(
                adAdapterParams,
                new AdEventSubscriptions(
                        adAdapterParams.getEventBus(),
                        adAdapterParams.getScope(),
                        AdSdk.ADMOB,
                        AdFormat.REWARDED,
                        "com.google.android.gms.ads.AdActivity",
                        null
                ), false
        );
        // The config is read before the ad is attached, so bindAdView and onAdLoaded find
        // adMobConfig set when they read it.
        initConfig();
        attachAd(adAdapterParams.getAdView(), adAdapterParams.getMediatorExtraData(), AdHtmlType.REWARDED_AD_HTML, null);
    }

    @Override
    public void bindAdView(final Object adObject, AdInfo adInfo) {
        adHolder = new AdJsonWrapper(adObject, adInfo, adMobConfig, AdSdkListenerKey.ADMOB_REWARDED_JSON);
    }

    @Override public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // The search path comes from the generic details for the ad's mediation SDK and the
        // rewarded format, so adHolder must already be bound here. A WebView that is found is
        // passed straight to stateTracker.onWebViewReady.
        AdViewFactory.findView(
                AdSdkListenerKey.ADMOB_REWARDED_WEBVIEW,
                WebView.class,
                adObject,

                adMobConfig.getGenericDetails().getActualMd(adHolder.getMediationSdk(), AdFormat.REWARDED),
                stateTracker::onWebViewReady
        );
    }

    @Override public void onAdDisplayed(Object adObject) {
        super.onAdDisplayed(adObject);
        // The class check avoids touching AdActivity when the Google Mobile Ads library is absent
        // at runtime; in that case no activity event is published at all.
        if (ClassUtils.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            Activity current = ReflectionUtils.getCurrentActivity();
            if (current instanceof AdActivity) {
                adHolder.setActivity(current);
            }
            // This is published for whatever activity is current, including one that is not
            // AdActivity or is null; only an AdActivity is stored in the holder.
            getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, current);

        }
    }

    /**
     * Pausing does not stop the ad: it re-reads the registry config and makes the holder reload
     * it.
     */
    @Override public void onPause() {
        initConfig();
        adHolder.reloadConfig();
    }

    public final void initConfig() {
        adMobConfig = (AdMobRewardedConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.REWARDED);
    }
}
