/*
 * Connects an IronSource rewarded ad to the shared pipeline. The subscriptions watch for
 * IronSource's ControllerActivity, the rewarded config comes from the registry, and the ad view is
 * attached. Each display reports the ad as not verified with reason validated-on-display, and
 * verification does not wait. When the activity appears, it (or the foreground activity as a
 * fallback) goes to the holder and is searched for a WebView that reaches the state tracker; the
 * result is published as onAdActivityDisplayed.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.ironsource.sdk.controller.ControllerActivity;

import org.json.JSONObject;

public class IronSourceRewardedAdapter extends BaseBannerAdapter {

    public IronSourceInterstitialConfig rewardedConfig;

    public IronSourceRewardedAdapter(@NonNull AdAdapterParams params) {
        super(params,
                new AdEventSubscriptions(
                        params.getEventBus(),
                        params.getScope(),
                        AdSdk.IRONSOURCE,
                        AdFormat.REWARDED,
                        "com.ironsource.sdk.controller.ControllerActivity", null
                ), false);
        // bindAdView hands rewardedConfig to the holder and attachWebView reads its details, so it
        // is loaded here before the ad is attached.
        initHelper();

        attachAd(params.getAdView(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdView(Object ad, AdInfo adInfo) {
        adHolder = new IronSourceRewardedAdHolder(ad, adInfo, rewardedConfig);
    }

    @Override
    public void onAdDisplayed(@Nullable Object shownActivity) {
        super.onAdDisplayed(shownActivity);
        // Every display sends this not-verified report through the events bridge, using the
        // mediator's ad object and the mediation event.
        adParams.getEventsBridge().reportAdNotVerified(adParams.getMediatorExtraData().getAdObject(), AdFormat.REWARDED, DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, AdSdk.IRONSOURCE, adParams.getMediationEvent());
    }

    /** The loaded ad's markup gives the holder its creative id and video flag. */
    @Override
    public void onAdLoaded(@Nullable Object view) {
        super.onAdLoaded(view);
        adHolder.attachView(view);
    }

    /**
     * The ad shows in IronSource's ControllerActivity: it is handed to the holder, its WebView is
     * looked for, and its display starts the full-screen watchdog.
     */
    @Override
    public void onAdActivityShown(@Nullable Object view) {
        // When no ControllerActivity is found, the event is published with null.
        getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, handleShownActivity(view));
    }

    @Nullable
    public Object extractAdObject(@Nullable Object ad, @Nullable String param) {
        // Returns the ad unchanged; param is not read.
        return ad;
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Nullable
    public Object handleShownActivity(@Nullable Object shownActivity) {
        // Checking class availability first keeps the instanceof and the casts from running when
        // the IronSource class is not on the classpath.
        if (ClassUtils.isClassAvailable("com.ironsource.sdk.controller.ControllerActivity")) {
            if (shownActivity instanceof ControllerActivity) {
                adHolder.setActivity((ControllerActivity) shownActivity);
                attachWebView((ControllerActivity) shownActivity);
                return shownActivity;
            } else {
                // Fall back to the activity currently in the foreground
                try {
                    // If the foreground activity is of another type the cast throws, the error is
                    // logged and null is returned.
                    ControllerActivity activity = (ControllerActivity) ReflectionUtils.getCurrentActivity();
                    adHolder.setActivity(activity);
                    attachWebView(activity);
                    return activity;
                } catch (ClassCastException e) {
                    Logger2.log(e);
                }
            }
        }
        return null;
    }

    @Nullable
    public JSONObject getAdJson(@NonNull Object shownActivity) {
        // The shown activity is not read; the JSON comes from the holder's source data, and a
        // non-JSON value there would throw ClassCastException.
        Object defaultFailback = ((AdDataSource<?>) adHolder.getAdSourceInfo()).getData();
        return defaultFailback != null ? (JSONObject) defaultFailback : null;
    }

    public final void initHelper() {
        rewardedConfig = (IronSourceInterstitialConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }

    public final void attachWebView(Activity shownActivity) {
        AdSdkListenerKey adSdkListenerKey = AdSdkListenerKey.IRONSOURCE_REWARDED_WEBVIEW;
        Integer actualMd = rewardedConfig.getGenericDetails().getActualMd(AdSdk.IRONSOURCE, AdFormat.REWARDED);
        Callback<WebView> callback = webView -> {
            if (webView != null) {
                stateTracker.onWebViewReady(webView);
            }
        };
        // The search depth comes from the helper config's WebView details ("wv"); null WebViews are
        // ignored.
        AdViewFactory.findView(adSdkListenerKey, WebView.class, shownActivity, actualMd, callback);
    }
}
