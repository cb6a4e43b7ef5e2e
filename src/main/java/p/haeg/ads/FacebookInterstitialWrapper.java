/*
 * Tracks an Audience Network interstitial. The constructor subscribes to ad events for the
 * Audience Network activity, with audio playback tracking on the main looper. It then loads the
 * interstitial config from the registry and attaches the ad. On display it publishes the events.
 * When the foreground activity is the Audience Network one, it searches that activity for the ad
 * WebView and passes any WebView found to the state tracker.
 */
package p.haeg.ads;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.AudienceNetworkActivity;

public class FacebookInterstitialWrapper extends BaseBannerAdapter {
    public InterstitialConfig config;

    public FacebookInterstitialWrapper(@NonNull AdAdapterParams adWrapper) {
        super(adWrapper, new AdEventSubscriptions(adWrapper.getEventBus(), adWrapper.getScope(), AdSdk.FACEBOOK, AdFormat.INTERSTITIAL,
                "com.facebook.ads.AudienceNetworkActivity",
                new AudioTrackPlayback(new MraidPlaybackHost(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL, adWrapper.getScope(), AdSdkListenerKey.UNCACHEABLE, Looper.getMainLooper())
                )), false);

        // config has to be set before onAdDisplayed, which reads its WebView settings.
        bindConfig();
        attachAd(adWrapper.getAdView(), adWrapper.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdView(Object ad, AdInfo adInfo) {
        adHolder = new FacebookInterstitialHandler(ad, adInfo);
    }

    @Override
    public void onAdDisplayed(@Nullable Object ad) {
        getFeatures().getEventBus().publish(AdEvent.onAdDisplayed, ad);
        // Checked first, so the AudienceNetworkActivity instanceof tests never run when that class
        // is absent at runtime; in that case only onAdDisplayed is published.
        if (ClassUtils.isClassAvailable("com.facebook.ads.AudienceNetworkActivity")) {
            Activity activity;
            // The handler is told and the view looked up only when the foreground activity really
            // is the Audience Network one, yet the event still goes out with whatever activity it
            // is (the watchdog closes only an activity of the ad's class).
            if ((activity = ReflectionUtils.getCurrentActivity()) instanceof AudienceNetworkActivity) {
                adHolder.setActivity(activity);
            }

            getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, activity);
            if (!(activity instanceof AudienceNetworkActivity)) {
                return;
            }
            AdViewFactory.findView(AdSdkListenerKey.FACEBOOK_INTERSTITIAL_WEBVIEW, WebView.class, activity, config.getWebViewConfig().getJsonMD(), view -> {
                // A search that finds nothing reports null, and the result is dropped.
                if (view != null) {
                    stateTracker.onWebViewReady(view);
                }
            });
        }
    }

    public final void bindConfig() {
        config = (InterstitialConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL);
    }
}
