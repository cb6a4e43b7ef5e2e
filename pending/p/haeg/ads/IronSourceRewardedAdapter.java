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

/**
 * Rewarded adapter for IronSource that watches its controller activity for the ad WebView.
 */
public class IronSourceRewardedAdapter extends BaseRewardedAdapter {

    public IronSourceRewardedHelper rewardedHelper;

    public IronSourceRewardedAdapter(@NonNull AdAdapterParams params) {
        super(params,
                new AdEventSubscriptions(
                        params.getEventSource(),
                        params.getEventListener(),
                        AdSdk.IRONSOURCE,
                        AdFormat.REWARDED,
                        "com.ironsource.sdk.controller.ControllerActivity", null
                ));
        // The helper must be loaded before setupAd, because attachWebView reads its config.
        initHelper();

        setupAd(params.getAdObject(), params.getMediation(), null);
    }

    @Override
    public void createAdHandler(Object ad, AdInfo adInfo) {
        adWrapper = new IronSourceRewardedAdapter2(ad, adInfo, rewardedHelper);
    }

    @Override
    public void onAdDisplayed(@Nullable Object shownActivity) {
        super.onAdDisplayed(shownActivity);
        // Every display is reported as not verified, with the reason that it was validated on
        // display.
        eventSubscriptions.getVerificationListener().onAdNotVerified(eventSubscriptions.getAdReference().getAdObject(), AdFormat.REWARDED, DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, AdSdk.IRONSOURCE, eventSubscriptions.getMediationInfo());
    }

    @Nullable
    @Override
    public Object extractAdObject(@Nullable Object ad, @Nullable String param) {
        return ad;
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        // Verification is not awaited, which fits the report sent in onAdDisplayed.
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Nullable
    @Override
    public Object handleShownActivity(@Nullable Object shownActivity) {
        // The ControllerActivity cast is attempted only when that class can be loaded, so apps
        // without it never touch the type.
        if (ClassUtils.isClassAvailable("com.ironsource.sdk.controller.ControllerActivity")) {
            if (shownActivity instanceof ControllerActivity) {
                adWrapper.onActivityAttached((ControllerActivity) shownActivity);
                attachWebView((ControllerActivity) shownActivity);
                return shownActivity;
            } else {
                // Fall back to the activity currently in the foreground
                try {
                    // If the foreground activity is some other class, the cast throws, it is
                    // logged and null is returned.
                    ControllerActivity activity = (ControllerActivity) ReflectionUtils.getCurrentActivity();
                    adWrapper.onActivityAttached(activity);
                    attachWebView((ControllerActivity) activity);
                    return activity;
                } catch (ClassCastException e) {
                    Logger2.logException(e);
                }
            }
        }
        return null;
    }

    @Nullable
    @Override
    public JSONObject getAdJson(@NonNull Object shownActivity) {
        Object defaultFailback = adWrapper.getAdHandler().getData();
        // The helper's stored data must be a JSONObject, otherwise this cast throws.
        return defaultFailback != null ? (JSONObject) defaultFailback : null;
    }

    public final void initHelper() {
        rewardedHelper = (IronSourceRewardedHelper) AdapterRegistry.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }

    public final void attachWebView(Activity shownActivity) {
        AdSdkListenerKey adSdkListenerKey = AdSdkListenerKey.IRONSOURCE_REWARDED_WEBVIEW;
        Integer actualMd = rewardedHelper.getConfig().getJsonMD();
        Callback<WebView> callback = webView -> {
            if (webView != null) {
                webViewHandler.onWebViewFound(webView);
            }
        };
        // The search depth comes from the helper config's JSON MD value; null WebViews are
        // ignored.
        AdViewFactory.findView(adSdkListenerKey, WebView.class, shownActivity, actualMd, callback);
    }
}
