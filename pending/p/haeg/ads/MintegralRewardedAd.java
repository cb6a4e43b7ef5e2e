package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

import org.json.JSONObject;

/**
 * Mintegral rewarded ad, tracked through MBRewardVideoActivity and its JSON WebView. Player events
 * pass through the Mintegral muter given to the subscriptions.
 */
public class MintegralRewardedAd extends FullScreenAdWrapper {

    public MintegralRewardedConfig mintegralConfig;

    public MintegralRewardedAd(@NonNull AdWrapper adWrapper) {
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
        // Loaded before attachAd so mintegralConfig is ready when bindAdView builds the tracker.
        initConfig();
        attachAd(adWrapper.getAdView(), adWrapper.getMediatorExtraData(), null);
    }


    @Override
    public void bindAdView(Object adWrapper, AdInfo data) {
        // Replaces stateTracker with one reading Mintegral state under the current config.
        this.stateTracker = new MintegralAdStateTracker(adWrapper, data, mintegralConfig);
    }

    @Nullable
    @Override
    public Object resolveAdObject(@Nullable Object adObject, @Nullable String data) {
        // Returns the object unchanged; data is not used.
        return adObject;
    }


    @Override
    public void onAdDisplayed(@Nullable Object adObject) {
        // Published on every display, before any activity check.
        getAdUnit().getEventBus().publish(AdEvent.onAdDisplayed, adObject);
        // Stops when the Mintegral activity class is absent, so the instanceof below cannot fail
        // to load.
        if (!ClassUtils.isClassAvailable("com.mbridge.msdk.reward.player.MBRewardVideoActivity")) {
            return;
        }
        Activity currentActivity = ReflectionUtils.getCurrentActivity();
        getAdUnit().getEventBus().publish(AdEvent.onAdActivityDisplayed, currentActivity);
        // Only the reward video activity is searched for a WebView. Any other activity is
        // published but not tracked.
        if (currentActivity instanceof MBRewardVideoActivity) {
            stateTracker.onActivityReady(currentActivity);
            AdViewFactory.findView(
                    AdSdkListenerKey.MINTEGRAL_REWARDED_JSON_WEBVIEW,
                    WebView.class,
                    currentActivity,
                    mintegralConfig.getSettings().getJsonMD(),
                    webView -> {
                        // A missing WebView is ignored.
                        if (webView != null) {
                            adHolder.onWebViewReady(webView);
                        }
                    });
        }
    }

    @Nullable
    @Override
    public Object getAdData(@Nullable Object adObject) {
        return adParams.getAdMetaData().getStateData();
    }

    @Nullable
    @Override
    public JSONObject getJsonData(@NonNull Object adObject) {
        Object dataResult = stateTracker.getStateResult().getData();
        // The cast requires the tracker's data to be a JSONObject; any other type throws
        // ClassCastException.
        return dataResult != null ? (JSONObject) dataResult : null;
    }


    public final void initConfig() {
        mintegralConfig = (MintegralRewardedConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.REWARDED);
    }


}
