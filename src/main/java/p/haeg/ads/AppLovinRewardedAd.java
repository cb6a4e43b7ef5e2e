/*
 * Tracks an AppLovin rewarded ad through its display and its fullscreen activity, and hands the
 * ad's data keys to its MRAID page. onAdDisplayed loads the ad and parses mraidKeys from its JSON.
 * onAdActivityShown then injects those keys into a WebView found on the ad directly or, failing
 * that, inside the fullscreen activity found by polling. The config is read from AdapterRegistry
 * at construction and again on every pause.
 */
package p.haeg.ads;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.sdk.AppLovinSdk;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.Set;

import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adapter for AppLovin rewarded ads.
 */
public class AppLovinRewardedAd extends BaseBannerAdapter {

    /**
     * Every reflective lookup here takes its key details from this config, which onPause re-reads.
     */
    public AppLovinConfig appLovinConfig;
    /**
     * Filled by onAdDisplayed, read by onAdActivityShown and emptied by reset; null before the
     * first display.
     */
    public Set<String> mraidKeys;
    /**
     * The same object as adHolder, kept with its concrete type for onAdLoaded, getDataSource and
     * setActivity.
     */
    public AppLovinInterstitialAd ad;

    /**
     * Constructor for AppLovinRewardedAd.
     *
     * @param params The ad adapter parameters.
     */
    public AppLovinRewardedAd(@NonNull AdAdapterParams params) {
        // The playback requester is a super argument, so it comes from static factories that need
        // only the scope.
        super(params, new AdEventSubscriptions(params.getEventBus(),
                params.getScope(),
                AdSdk.APPLOVIN,
                AdFormat.REWARDED,
                "com.applovin.adview.AppLovinFullscreenActivity",
                createPlayback(params.getScope())), false);
        // appLovinConfig is null until this runs, and bindAdView dereferences it.
        initConfig();


        attachAd(params.getAdView(), params.getMediatorExtraData(), null, null);
    }

    /**
     * Creates a playback object.
     *
     * @param scope The coroutine scope.
     * @return The playback info requester.
     */
    public static PlayerInfoRequester createPlayback(CoroutineScope scope) {
        // Uses AudioTrackPlayback when MaxAdHelper accepts the AppLovin version from
        // SdkVersionRegistry, otherwise MediaPlayerPlayback, each with its own listener key.
        if (MaxAdHelper.INSTANCE.isVersionSupported(SdkVersionRegistry.INSTANCE.getAppLovinVersion())) {
            return new AudioTrackPlayback(createPlaybackHandler(scope, AdSdkListenerKey.APPLOVIN_REWARDED_MRAID_AUDIO_TRACK));
        } else {
            return new MediaPlayerPlayback(createPlaybackHandler(scope, AdSdkListenerKey.APPLOVIN_REWARDED_MRAID_MEDIA_PLAYER));
        }
    }

    /**
     * Creates a playback host.
     *
     * @param scope       The coroutine scope.
     * @param playbackKey The playback key.
     * @return The playback host.
     */
    public static MraidPlaybackHost createPlaybackHandler(CoroutineScope scope, AdSdkListenerKey playbackKey) {
        return new MraidPlaybackHost(AdSdk.APPLOVIN, AdFormat.REWARDED, scope, playbackKey, null);
    }


    @Override
    public void bindAdView(Object ad, AdInfo adInfo) {
        // The loader reads the ad's JSON where the rewarded config says it lies.
        this.adHolder = this.ad = new AppLovinInterstitialAd(ad, adInfo, null, new AppLovinAdHelper(appLovinConfig.getTagDetails(), adInfo.getMediationSdk(), AdFormat.REWARDED));
    }


    /**
     * Callback notifying the publisher has shown an ad.
     *
     * @param ad The ad object.
     */
    @Override
    public void onAdDisplayed(Object ad) {
        // The ad is loaded first so its data source holds JSON before keys are parsed; with no
        // data, parseKeys receives null.
        this.ad.onAdLoaded(ad);
        mraidKeys = ClassUtils.parseKeys(this.ad.getDataSource().getData() != null ? (JSONObject) this.ad.getDataSource().getData() : null);
        // Reported with AD_VALIDATED_ON_DISPLAY before super.onAdDisplayed runs.
        adParams.getEventsBridge().reportAdNotVerified(adParams.getMediatorExtraData().getAdObject(),
                AdFormat.REWARDED,
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                AdSdk.APPLOVIN,
                adParams.getMediationEvent());
        super.onAdDisplayed(ad);
    }


    /**
     * Callback notifying the publisher has shown an ad activity.
     *
     * @param ad The ad object.
     */
    @Override
    public void onAdActivityShown(Object ad) {
        super.onAdActivityShown(ad);
        // When the WebView is found directly on the ad, tracking and key injection happen at once,
        // and the poll's callback skips its own WebView lookup.
        WebView view = AdViewFactory.findObject(AdSdkListenerKey.APPLOVIN_REWARDED_WEBVIEW, WebView.class, ad,
                appLovinConfig.getWebViewDetails().getActualMd(this.ad.getMediationSdk(), AdFormat.REWARDED));
        if (view != null) {
            stateTracker.onWebViewReady(view);
            if (mraidKeys != null) {
                injectMraidKeys(new WeakReference<>(view), mraidKeys);
            }
        }

        // Without the fullscreen activity class the poll could not find the activity, so it is not
        // started.
        if (!ClassUtils.isClassAvailable("com.applovin.adview.AppLovinFullscreenActivity")) {
            return;
        }

        // Timing comes from the config's polling details. Each attempt finds the AppLovinSdk
        // inside the ad and then the fullscreen activity inside that SDK object.
        DynamicPoller.Companion.startPolling(new PollerConfig(
                        appLovinConfig.getPollingDetails().getInitialDelayMS(),
                        appLovinConfig.getPollingDetails().getTimeoutMS(),
                        appLovinConfig.getPollingDetails().getDelayMultiplayer(),
                        getAdNetworkCoroutineScope(),
                        Dispatchers.getMain(),
                        Dispatchers.getDefault(),
                        AppLovinRewardedAd.class.getSimpleName()),
                () -> {
                    Object applovinSdk = AdViewFactory.findObject(AdSdkListenerKey.APPLOVIN_REWARDED_SDK, AppLovinSdk.class, ad,
                            appLovinConfig.getSdkDetails().getActualMd(this.ad.getMediationSdk(), AdFormat.REWARDED));
                    return AdViewFactory.findObject(AdSdkListenerKey.APPLOVIN_REWARDED_ACTIVITY, AppLovinFullscreenActivity.class, applovinSdk,
                            appLovinConfig.getActivityDetails().getMd());
                }, applovinFullscreenActivity -> {
                    if (applovinFullscreenActivity != null) {
                        this.ad.setActivity(applovinFullscreenActivity);
                        getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, applovinFullscreenActivity);

                        // Fallback lookup inside the activity, used only when the ad itself gave
                        // no WebView.
                        if (view == null) {
                            WebView webView = AdViewFactory.findObject(AdSdkListenerKey.APPLOVIN_REWARDED_WEBVIEW_POLLING, WebView.class, applovinFullscreenActivity,
                                    appLovinConfig.getWebViewPollingDetails().getMd());
                            stateTracker.onWebViewReady(webView);
                            if (mraidKeys != null) {
                                injectMraidKeys(new WeakReference<>(webView), mraidKeys);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                });
    }

    /**
     * Tells the MRAID ad's page the keys of the ad's data, as window.mraidKeys.
     */
    public void injectMraidKeys(@NonNull WeakReference<WebView> webView, @NonNull Set<String> keys) {
        // WebView calls belong on the main thread. The weak reference lets the page be collected
        // before the task runs, in which case nothing is sent. For keys a and b, the script is
        // window.mraidKeys=["a","b"]; in the set's iteration order.
        ClassUtils.runOnMainThread(() -> {
            WebView page = webView.get();
            if (page != null) {
                page.evaluateJavascript("window.mraidKeys=" + new JSONArray(keys) + ";", null);
            }
        });
    }

    /**
     * Initializes the AppLovin config.
     */
    public final void initConfig() {
        appLovinConfig = (AppLovinConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.REWARDED);
    }

    /**
     * Pausing only re-reads the config; the ad holder is not stopped here.
     */
    @Override
    public void onPause() {
        initConfig();
    }

    @Override
    public void reset() {
        super.reset();
        // Empties the set in place and skips it when no display has filled it yet.
        if (mraidKeys != null) {
            mraidKeys.clear();
        }
    }
}
