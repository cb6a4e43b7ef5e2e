/*
 * Adapts an AdColony interstitial for ad monitoring. The constructor subscribes to events tied to
 * the AdColony interstitial activity, loads the AdColony config from the registry and attaches the
 * ad. bindAdView wraps the ad in the holder that later callbacks use. On load the ad is reported
 * as not verified, because checking waits until display. On display the holder gets the current
 * activity, which is also published on the event bus. The code then finds the AdColonyInterstitial
 * object inside the ad and polls it for a WebView, which it passes to the state tracker.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColonyInterstitial;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class AdColonyInterstitialAd2 extends BaseBannerAdapter {

    public AdColonyConfig adColonyConfig;

    public AdColonyInterstitialAd2(@NonNull AdAdapterParams adWrapper) {
        super(
                adWrapper,
                new AdEventSubscriptions(
                        adWrapper.getEventBus(),
                        adWrapper.getScope(),
                        AdSdk.ADCOLONY,
                        AdFormat.INTERSTITIAL,
                        "com.adcolony.sdk.AdColonyInterstitialActivity",
                        null),
                false);
        // The config is loaded before attaching, because bindAdView and onAdDisplayed both read
        // adColonyConfig.
        initConfig();
        attachAd(adWrapper.getAdView(), adWrapper.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdView(Object adWrapper, AdInfo data) {
        adHolder = new AdColonyInterstitialAd(AdSdkListenerKey.ADCOLONY_INTERSTITIAL_CID, adWrapper, data, AdFormat.INTERSTITIAL, adColonyConfig);
    }

    @Override
    public void onAdLoaded(Object adObject) {
        super.onAdLoaded(adObject);
        // The ad object from the mediator extra data is reported with the reason
        // AD_VALIDATED_ON_DISPLAY, so at load time it is marked as checked later, on display.
        adParams.getEventsBridge().reportAdNotVerified(
                adParams.getMediatorExtraData().getAdObject(),
                AdFormat.INTERSTITIAL,
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                AdSdk.ADCOLONY,
                adParams.getMediationEvent());
    }

    @Override
    public void onAdDisplayed(Object adObject) {
        super.onAdDisplayed(adObject);
        Activity currentActivity = ReflectionUtils.getCurrentActivity();
        // The holder keeps the activity that is in front when the display callback fires.
        adHolder.setActivity(currentActivity);

        getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, currentActivity);

        // Searches the displayed ad object for an AdColonyInterstitial, using the interstitial
        // config's md, under the UNCACHEABLE key.
        Object adView = AdViewFactory.findObject(AdSdkListenerKey.UNCACHEABLE, AdColonyInterstitial.class, adObject, adColonyConfig.getInterstitialConfig().getMd());
        // With no interstitial object there is nothing to poll, so the method logs and returns
        // before any WebView search starts.
        if (adView == null) {
            Logger2.log("AdColonyInterstitial object is null, so we need to check MD...", true);
            return;
        }
        // Taken before polling, so the missing-WebView log can report how long the search ran. For
        // example, a start at 1000 ms and a callback at 3500 ms logs 2500 ms.
        long pollingStartTimeStamp = System.currentTimeMillis();

        RefDynamicPollerConfigAdNetworksDetails pollerConfig = adColonyConfig.getPollerConfig();

        // Initial delay, timeout and delay multiplier come from the remote poller config. The
        // search runs on the ad network coroutine scope, tagged with this class's simple name.
        DynamicPoller.Companion.startPolling(
                new PollerConfig(
                        pollerConfig.getInitialDelayMS(),
                        pollerConfig.getTimeoutMS(),
                        pollerConfig.getDelayMultiplayer(),
                        getAdNetworkCoroutineScope(),
                        AdColonyInterstitialAd2.class.getSimpleName()
                ),
                () -> AdViewFactory.findObject(
                        AdSdkListenerKey.ADCOLONY_REWARDED_WEBVIEW,
                        WebView.class,
                        adView,
                        adColonyConfig.getWebViewConfig().getMd()),
                webView -> {
                    // A found WebView goes to the state tracker. A null result is only logged,
                    // with the object searched, its md and the elapsed time.
                    if (webView != null) {
                        stateTracker.onWebViewReady(webView);
                    } else {
                        WebViewExtractor.logMissingWebView(adView, adColonyConfig.getWebViewConfig().getMd(),
                                AdColonyInterstitialAd2.class, "onAdDisplayed", System.currentTimeMillis() - pollingStartTimeStamp);
                    }
                    // The callback is a Kotlin function type, so from Java it must return
                    // Unit.INSTANCE.
                    return Unit.INSTANCE;
                }
        );
    }


    @Override
    public void onDestroy() {
        adHolder.stop();
    }


    public final void initConfig() {

        // Casts whatever the registry holds for ADCOLONY and INTERSTITIAL, so a different adapter
        // type there throws ClassCastException.
        adColonyConfig = (AdColonyConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.ADCOLONY, AdFormat.INTERSTITIAL);
    }


}
