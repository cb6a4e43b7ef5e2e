package p.haeg.ads;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.AudienceNetworkActivity;

import org.json.JSONObject;

/**
 * Audience Network interstitial, whose content is captured from its WebView in the full-screen
 * activity.
 */
public class FacebookInterstitialWrapper extends FullScreenAdWrapper{
    public InterstitialConfig config;

    public FacebookInterstitialWrapper(@NonNull AdWrapper adWrapper) {
        super(adWrapper, new AdEventSubscriptions(adWrapper.getEventBus(), adWrapper.getScope(), AdSdk.FACEBOOK, AdFormat.INTERSTITIAL,
                "com.facebook.ads.AudienceNetworkActivity",
                new AudioTrackPlayback(new MraidPlaybackHost(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL, adWrapper.getScope(), AdSdkListenerKey.UNCACHEABLE, Looper.getMainLooper())
                )));

        // The config must be bound before initAd, because onAdDisplayed reads its WebView
        // settings.
        bindConfig();
        initAd(adWrapper.getAdView(), adWrapper.getMediatorExtraData(), null);
    }

    @Override
    public void createAdHandler(Object o, AdInfo adInfo) {
        adHandler = new FacebookInterstitialHandler(o, adInfo);
    }

    @Nullable
    @Override
    public Object resolveAd(@Nullable Object originalAd, @Nullable String ownerClassName) {
        return originalAd;
    }

    @Override
    public void onAdDisplayed(@Nullable Object ad) {
        getEventsBridge().getEventBus().publish(AdEvent.onAdDisplayed, ad);
        // This is skipped entirely when the Audience Network classes are not on the classpath.
        if (ClassUtils.isClassAvailable("com.facebook.ads.AudienceNetworkActivity")) {
            Activity activity;
            // The handler is told only when the foreground activity really is the Audience Network
            // one, yet the event and view lookup still run with whatever activity it is.
            if ((activity = ReflectionUtils.getCurrentActivity()) instanceof AudienceNetworkActivity) {
                adHandler.onActivityDisplayed(activity);
            }

            getEventsBridge().getEventBus().publish(AdEvent.onAdActivityDisplayed, activity);
            AdViewFactory.findView(AdSdkListenerKey.FACEBOOK_INTERSTITIAL_WEBVIEW, WebView.class, activity, config.getWebViewConfig().getJsonMD(), (Callback<WebView>) view -> {
                if (view != null) {
                    // A null view leaves the held view unchanged.
                    viewHolder.setView(view);
                }
            });
        }
    }

    @Nullable
    @Override
    public Object resolveView(@Nullable Object originalAd) {
        return subscriptions.getPlayback().getView();
    }

    @Nullable
    @Override
    public JSONObject getJsonConfig(@NonNull Object adObject) {
        Object json = adHandler.getAdData().getJson();
        // The cast throws if the handler stores something other than a JSONObject.
        return json != null ? (JSONObject) json : null;
    }

    public final void bindConfig() {
        config = (InterstitialConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.INTERSTITIAL);
    }
}
