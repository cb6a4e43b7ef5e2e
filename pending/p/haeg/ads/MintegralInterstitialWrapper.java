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
 * Mintegral interstitial handler; it watches for MBRewardVideoActivity, which Mintegral also uses
 * to show interstitials.
 */
public class MintegralInterstitialWrapper extends BaseRewardedAdapter {
    public MintegralConfig adConfig;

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
                )
        );
        // Config must be loaded before setupAdapter, because createView passes adConfig to the ad
        // it builds.
        initConfig();
        setupAdapter(adapterParams.getAdView(), adapterParams.getMediatorExtraData(), null);
    }

    @Override
    public void createView(Object ad, AdInfo adInfo) {
        this.currentAd = new MintegralInterstitialAd(ad, adInfo, adConfig);
    }

    @Override
    @Nullable public Object initWebView(@Nullable Object e, @Nullable String url) {
        // The lookup reports its result through the callback, so this method returns its input
        // unchanged and does not wait for a WebView.
        AdViewFactory.findView(
                AdSdkListenerKey.MINTEGRAL_INTERSTITIAL_JSON_WEBVIEW,
                WebView.class,
                e,
                adConfig.getSettings().getJsonMD(),
                (Callback<WebView>) w -> {
                    if (w != null) {
                        viewHandler.handleView(w);
                    }
                }
        );
        return e;
    }

    @Override
    public void handleDisplay(@Nullable Object adObject) {
        getAdWrapper().getEventsBridge().publish(AdEvent.onAdDisplayed, adObject);
        // onAdDisplayed is always published, but the activity event is sent only when the
        // Mintegral activity class is present.
        if (!ClassUtils.isClassAvailable("com.mbridge.msdk.reward.player.MBRewardVideoActivity")) {
            return;
        }
        Activity current = ReflectionUtils.getCurrentActivity();
        getAdWrapper().getEventsBridge().publish(AdEvent.onAdActivityDisplayed, current);

        // Only the Mintegral player activity is attached to the ad; any other current activity is
        // just published.
        if (current instanceof MBRewardVideoActivity) {
            currentAd.onActivityAttached(current);
        }
    }

    @Nullable @Override public Object getAdData(@Nullable final Object e) {
        return adParams.getMediatorExtraData().getAdData();
    }

    @Nullable @Override public JSONObject getJsonData(@NonNull final Object e) {
        Object json = currentAd.getRenderer().getJson();
        // Assumes the renderer's JSON is a JSONObject; any other type would fail the cast.
        return json != null ? (JSONObject) json : null;
    }

    public final void initConfig() {
        adConfig = (MintegralConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL);
    }
}
