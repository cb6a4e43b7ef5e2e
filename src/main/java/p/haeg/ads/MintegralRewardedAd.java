/*
 * Adapts a Mintegral rewarded video. Its subscriptions watch the Mintegral reward video activity
 * and carry a MintegralExoPlayerMuter built on a MraidPlaybackHost. On display it publishes the ad
 * and the current activity. When that activity is the Mintegral one, it stores the activity in the
 * holder and searches it for the JSON WebView, which goes to the state tracker.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

public class MintegralRewardedAd extends BaseBannerAdapter {

    public RewardedConfig mintegralConfig;

    public MintegralRewardedAd(@NonNull AdAdapterParams adWrapper) {
        super(
                adWrapper,
                new AdEventSubscriptions(
                        adWrapper.getEventBus(),
                        adWrapper.getScope(),
                        AdSdk.MINTEGRAL,
                        AdFormat.REWARDED,
                        "com.mbridge.msdk.reward.player.MBRewardVideoActivity",
                        new MintegralExoPlayerMuter(
                                new MraidPlaybackHost(
                                        AdSdk.MINTEGRAL,
                                        AdFormat.REWARDED,
                                        adWrapper.getScope(),
                                        AdSdkListenerKey.MINTEGRAL_REWARDED_PLAYER,
                                        null))));
        // The config is loaded before attaching, because onAdDisplayed reads mintegralConfig.
        initConfig();
        attachAd(adWrapper.getAdView(), adWrapper.getMediatorExtraData(), null, null);
    }


    @Override
    public void bindAdView(Object adWrapper, AdInfo data) {
        this.adHolder = new MintegralAdHolder(adWrapper, data);
    }

    @Nullable
    public Object resolveAdObject(@Nullable Object adObject, @Nullable String data) {
        // Returns the object unchanged and ignores the string.
        return adObject;
    }


    @Override
    public void onAdDisplayed(@Nullable Object adObject) {
        // Publishes the display event directly instead of calling the base onAdDisplayed.
        getFeatures().getEventBus().publish(AdEvent.onAdDisplayed, adObject);
        // Without the Mintegral activity class, only the display event goes out and no activity is
        // published.
        if (!ClassUtils.isClassAvailable("com.mbridge.msdk.reward.player.MBRewardVideoActivity")) {
            return;
        }
        Activity currentActivity = ReflectionUtils.getCurrentActivity();
        // Published before the type check, so any current activity goes out, even one that isn't
        // Mintegral's or is null.
        getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, currentActivity);
        if (currentActivity instanceof MBRewardVideoActivity) {
            adHolder.setActivity(currentActivity);
            // The search starts from the activity itself, using the config's JSON md.
            AdViewFactory.findView(
                    AdSdkListenerKey.MINTEGRAL_REWARDED_JSON_WEBVIEW,
                    WebView.class,
                    currentActivity,
                    mintegralConfig.getConfig().getJsonMD(),
                    webView -> {
                        // A null result is dropped without logging.
                        if (webView != null) {
                            stateTracker.onWebViewReady(webView);
                        }
                    });
        }
    }


    public final void initConfig() {
        mintegralConfig = (RewardedConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.REWARDED);
    }


}
