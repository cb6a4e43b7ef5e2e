package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.ui.VungleActivity;

/**
 * Handler of a Vungle rewarded ad: once shown, its VungleActivity is followed (and closed when the
 * ad is stopped), its WebView verified, and its Advertisement read for the ad's ids.
 */
public class VungleRewardedAdapter extends BaseBannerAdapter {

    public RewardedConfig config;

    public VungleRewardedAdapter(@NonNull AdAdapterParams params) {
        super(params, new AdEventSubscriptions(params.getEventBus(), params.getScope(), AdSdk.VUNGLE, AdFormat.REWARDED,
                "com.vungle.warren.ui.VungleActivity", null), false);
        // Reads config first; bindAdView and onAdActivityShown both use it.
        onPause();
        attachAd(params.getAdView(), params.getMediatorExtraData(), AdHtmlType.REWARDED_AD_JSON, null);
    }

    @Override
    public void bindAdView(Object ad, AdInfo adInfo) {
        adHolder = new VungleRewardedWrapper(ad, adInfo, config);
    }

    @Override
    public void onAdActivityShown(@Nullable Object ad) {
        Activity activity = ReflectionUtils.getCurrentActivity();
        // The class check runs first so VungleActivity is only referenced when it is present at
        // runtime.
        if (ClassUtils.isClassAvailable("com.vungle.warren.ui.VungleActivity") && activity instanceof VungleActivity) {
            adHolder.setActivity(activity);
            // The rewarded ad shows in the same activity as the interstitial.
            AdViewFactory.findView(AdSdkListenerKey.VUNGLE_INTERSTITIAL_WEBVIEW, WebView.class, activity,
                    config.getConfig().getMd(), stateTracker::onWebViewReady);
        }
        // Published even when the activity is not Vungle's, or is null.
        getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, activity);
    }

    /** Reads the config again, as each ad does. */
    @Override
    public void onPause() {
        // Cast unchecked: the registry must hold a RewardedConfig for Vungle rewarded ads.
        config = (RewardedConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.REWARDED);
    }
}
