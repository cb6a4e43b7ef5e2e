/*
 * Monitors a Mintegral interstitial. The constructor subscribes to Mintegral interstitial events
 * with an ExoPlayer muter around its MRAID playback host, loads the interstitial config and
 * attaches the ad, which bindAdView wraps in a MintegralAdHolder. On display, the display event
 * and then the current activity are published. If that activity is Mintegral's reward video
 * activity, it is stored in the holder and searched for its WebView, which goes to the state
 * tracker.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

public class MintegralInterstitialWrapper extends BaseBannerAdapter {
    public InterstitialConfig adConfig;

    public MintegralInterstitialWrapper(@NonNull AdAdapterParams adapterParams) {
        super(
                adapterParams,
                new AdEventSubscriptions(
                        adapterParams.getEventBus(),
                        adapterParams.getScope(),
                        AdSdk.MINTEGRAL,
                        AdFormat.INTERSTITIAL,
                        "com.mbridge.msdk.reward.player.MBRewardVideoActivity",
                        new MintegralExoPlayerMuter(
                                new MraidPlaybackHost(
                                        AdSdk.MINTEGRAL,
                                        AdFormat.INTERSTITIAL,
                                        adapterParams.getScope(),
                                        AdSdkListenerKey.MINTEGRAL_INTERSTITIAL_PLAYER,
                                        null
                                )
                        )
                ),
                false
        );
        // The config is read before attaching because initWebView reads adConfig's WebView
        // settings.
        initConfig();
        attachAd(adapterParams.getAdView(), adapterParams.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdView(Object ad, AdInfo adInfo) {
        this.adHolder = new MintegralAdHolder(ad, adInfo);
    }

    /**
     * The given object is searched using the JSON path from adConfig, and only a non-null WebView
     * is passed to the state tracker. The same object is returned unchanged.
     */
    @Nullable public Object initWebView(@Nullable Object e, @Nullable String url) {
        AdViewFactory.findView(
                AdSdkListenerKey.MINTEGRAL_INTERSTITIAL_JSON_WEBVIEW,
                WebView.class,
                e,
                adConfig.getWebViewConfig().getJsonMD(),
                w -> {
                    if (w != null) {
                        stateTracker.onWebViewReady(w);
                    }
                }
        );
        return e;
    }

    @Override
    public void onAdDisplayed(@Nullable Object adObject) {
        // The display event goes out before the class check, so it is published even when
        // Mintegral's activity class is absent.
        getFeatures().getEventBus().publish(AdEvent.onAdDisplayed, adObject);
        if (!ClassUtils.isClassAvailable("com.mbridge.msdk.reward.player.MBRewardVideoActivity")) {
            return;
        }
        Activity current = ReflectionUtils.getCurrentActivity();
        // The current activity is published whatever it is, but only a Mintegral reward video
        // activity is bound and searched.
        getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, current);

        if (current instanceof MBRewardVideoActivity) {
            adHolder.setActivity(current);
            initWebView(current, null);
        }
    }

    public final void initConfig() {
        adConfig = (InterstitialConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL);
    }
}
