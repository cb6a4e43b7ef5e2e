/*
 * Follows an AppLovin rewarded ad for WebView and media checks. The constructor builds event
 * subscriptions tied to the fullscreen activity class name and to a playback session chosen by SDK
 * version. It then loads the rewarded config and attaches the ad. bindAdView wraps the ad in an
 * AppLovinInterstitialAd, which reads the ad's JSON using the config's tag details. On load and on
 * display, the ad object is handed to WebView extraction. On display, the current activity is
 * handed over as well.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.adview.AppLovinFullscreenActivity;

import java.util.Objects;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

public class AppLovinRewardedAdapter extends BaseBannerAdapter {

    public AppLovinConfig rewardedAd;
    public AppLovinInterstitialAd appLovinAd;

    public AppLovinRewardedAdapter(@NonNull AdAdapterParams wrapper) {
        super(wrapper, new AdEventSubscriptions(wrapper.getEventBus(), wrapper.getScope(), AdSdk.APPLOVIN, AdFormat.REWARDED, "com.applovin.adview.AppLovinFullscreenActivity", createRewardedSession(wrapper.getScope())));
        // The config must be loaded before attachAd. bindAdView and reportWebView both read
        // rewardedAd.
        initRewardedAd();
        attachAd(wrapper.getAdView(), wrapper.getMediatorExtraData(), null, null);
    }

    public static PlayerInfoRequester createRewardedSession(CoroutineScope scope) {
        PlayerInfoRequester playerInfoRequester;
        // A supported SDK version gets audio-track playback under the audio-track key. Any other
        // version gets media-player playback under the media-player key.
        if (MaxAdHelper.INSTANCE.isVersionSupported(SdkVersionRegistry.INSTANCE.getAppLovinVersion())) {
            playerInfoRequester = new AudioTrackPlayback(createMediaSession(scope, AdSdkListenerKey.APPLOVIN_REWARDED_JSON_AUDIO_TRACK));
        } else {
            playerInfoRequester = new MediaPlayerPlayback(createMediaSession(scope, AdSdkListenerKey.APPLOVIN_REWARDED_JSON_MEDIA_PLAYER));
        }
        return playerInfoRequester;
    }

    public static MraidPlaybackHost createMediaSession(CoroutineScope scope, AdSdkListenerKey mediaKey) {
        return new MraidPlaybackHost(AdSdk.APPLOVIN, AdFormat.REWARDED, scope, mediaKey, null);
    }

    @Override
    public void bindAdView(Object ad, AdInfo info) {
        // The loader reads the ad's JSON where the rewarded config says it lies.
        adHolder = appLovinAd = new AppLovinInterstitialAd(ad, info, AdHtmlType.REWARDED_AD_JSON, new AppLovinAdHelper(rewardedAd.getTagDetails(), info.getMediationSdk(), AdFormat.REWARDED));
    }


    /**
     * The ad's JSON is read from the loaded ad, and its WebView reported.
     */
    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // appLovinAd must already be set by bindAdView. It sees the load before the base class
        // does.
        appLovinAd.onAdLoaded(adObject);
        super.onAdLoaded(processLoadedAd(adObject, null));
    }

    @androidx.annotation.Nullable
    public Object processLoadedAd(@androidx.annotation.Nullable Object adObject, @Nullable String jsonResponse) {
        // Always returns adObject unchanged. jsonResponse is not used.
        reportWebView(adObject, "onAdLoadedExcludeData");
        return adObject;
    }

    @Override
    public void onAdDisplayed(@Nullable Object adObject) {
        // The displayed event is published before any WebView lookup.
        getFeatures().getEventBus().publish(AdEvent.onAdDisplayed, adObject);
        String sessionName = "onAdDisplayed";

        // The class check comes before AppLovinFullscreenActivity is referenced, so this block is
        // skipped when that SDK is absent.
        if (ClassUtils.isClassAvailable("com.applovin.adview.AppLovinFullscreenActivity")) {
            Activity currentActivity = ReflectionUtils.getCurrentActivity();
            // The activity is stored only when it is the fullscreen activity. The activity event
            // and the WebView search still run for whatever activity is current.
            if (currentActivity instanceof AppLovinFullscreenActivity) {
                appLovinAd.setActivity(currentActivity);
            }
            getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, currentActivity);
            reportWebView(currentActivity, sessionName);
        }

        // The ad object is searched too, so both the activity and the ad are tried.
        reportWebView(adObject, sessionName);
    }

    public @Nullable Object findAdView(@Nullable Object adObject) {
        return null;
    }

    @Nullable
    public JSONObject getAdJson(@NonNull Object adObject) {
        Object object = appLovinAd.getDataSource().getData();
        // adObject is not used. The cast means the data source must hold a JSONObject.
        return object != null ? (JSONObject) object : null;
    }

    public final void initRewardedAd() {
        rewardedAd = (AppLovinConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    public final void reportWebView(Object adObject, String sessionName) {
        // The search uses the JSON md from the rewarded config's WebView details, and its results
        // go to stateTracker.
        WebViewExtractor.extractWebView(AdSdkListenerKey.APPLOVIN_REWARDED_JSON_WEBVIEW, adObject, rewardedAd
                .getWebViewDetails().getJsonMD(), stateTracker, AppLovinRewardedAdapter.class, sessionName);
    }
}
