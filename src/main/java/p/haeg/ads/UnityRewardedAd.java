/*
 * Verifies Unity rewarded ads using the banner-adapter base. The constructor loads the Unity
 * rewarded config from AdapterRegistry before attaching the ad. On load, the ad is reported as not
 * verified, with validation deferred to display, and getVerificationStatus tells the engine not to
 * wait. On display, it publishes the current activity; if there is one, it hands the activity to
 * the holder, finds the ad's WebView in it, and attaches a native view scan that finishes the
 * activity when shouldCloseAd accepts the scan result. onPause reloads the config and has the
 * holder do the same.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

public class UnityRewardedAd extends BaseBannerAdapter {
    public UnityRewardedAd(@NonNull AdAdapterParams params) {
        super(params, new AdEventSubscriptions(params.getEventBus(), params.getScope(), AdSdk.UNITY, AdFormat.REWARDED, null, null), false);
        loadConfig();
        attachAd(params.getAdView(), params.getMediatorExtraData(), AdHtmlType.REWARDED_AD_HTML, null);
    }

    /**
     * Replaced by loadConfig; onAdDisplayed reads its WebView and view-scan settings.
     */
    public UnityRewardedConfig adConfig;

    @Override
    public void bindAdView(Object adIdentifier, AdInfo adInfo) {
        // The holder wraps the ad identifier and its AdInfo; later callbacks read the mediation
        // SDK through it and pass it the activity.
        adHolder = new UnityRewardedWrapper(adIdentifier, adInfo);
    }

    @Override
    public void onAdLoaded(Object listener) {
        super.onAdLoaded(listener);
        adParams.getEventsBridge().reportAdNotVerified(adParams.getMediatorExtraData().getAdObject(), AdFormat.REWARDED, DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, AdSdk.UNITY, adParams.getMediationEvent());
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void onAdDisplayed(Object listener) {
        super.onAdDisplayed(listener);
        // The activity may be null; the event is published either way, but the WebView search and
        // the scan need it.
        Activity activity = ReflectionUtils.getCurrentActivity();
        getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, activity);
        if (activity != null) {
            adHolder.setActivity(activity);
            stateTracker.onWebViewReady(AdViewFactory.findObject(AdSdkListenerKey.UNITY_REWARDED_WEBVIEW, WebView.class, activity, adConfig.getWebViewConfig().getActualMd(adHolder.getMediationSdk(), AdFormat.REWARDED)));
            // Close the ad activity when the scan reports views that must not be shown
            NativeHook.attach(activity, adConfig.getViewScanConfig().getActualMd(adHolder.getMediationSdk(), AdFormat.REWARDED), set -> {
                if (shouldCloseAd(set)) {
                    // runOnMainThread moves finish onto the main thread, as Activity calls
                    // require.
                    ClassUtils.runOnMainThread(activity::finish);
                }
            });


        }
    }


    @Override
    public void onPause() {
        loadConfig();
        adHolder.reloadConfig();
    }

    public final void loadConfig() {
        adConfig = (UnityRewardedConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.UNITY, AdFormat.REWARDED);
    }

}
