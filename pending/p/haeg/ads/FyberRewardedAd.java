package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

/**
 * Fyber rewarded adapter that finds the ad's WebView and reports the displayed activity for the
 * timeout watch.
 */
public class FyberRewardedAd extends BaseBannerAdapter {

    public FyberRewardedConfig adapter;

    public FyberRewardedAd(@NonNull AdWrapper wrapper) {
        super(wrapper, new AdHandlerParams(wrapper.getEventBus(), wrapper.getScope(), AdSdk.FYBER, AdFormat.REWARDED, null,
                new AudioTrackPlayback(
                        new MraidPlaybackHost(AdSdk.FYBER, AdFormat.REWARDED, wrapper.getScope(), AdSdkListenerKey.FYBER_REWARDED_MRAID_AUDIO_TRACK, null)
                )), false);
        // The config must be set before initialize, which may call back into onAdLoaded.
        loadAdapter();
        initialize(wrapper.getAdView(), wrapper.getMediatorExtraData(), AdHtmlType.REWARDED_AD_MRAID, null);
    }

    @Override
    public void createAd(Object adView, AdInfo adInfo) {
        adData = new FyberRewardedAdData(adView, adInfo, (FyberAdWrapper) adSession.getAd());
    }

    @Override
    public void onAdLoaded(@Nullable Object adView) {
        super.onAdLoaded(adView);
        FyberAdWrapper wrapper = (FyberAdWrapper) adSession.getAd();
        // Without an ad spot there is nothing to search for the WebView.
        if (wrapper.getAdSpot() == null) return;
        AdSdkListenerKey oid = AdSdkListenerKey.FYBER_REWARDED_WEBVIEW;
        InneractiveAdSpot spot = wrapper.getAdSpot();
        Integer md = adapter.getWebViewDetails().getActualMd(adData.getNetworkSdk(), AdFormat.REWARDED);
        Callback<WebView> callback = WebViewInspector::inspect;
        AdViewFactory.findView(oid, WebView.class, spot, md, callback);
    }

    @Override
    public void onAdImpression(@Nullable Object listener) {
        super.onAdImpression(listener);
        Activity currentActivity = ReflectionUtils.getCurrentActivity();
        adData.onActivityAttached(currentActivity);
        // Publishing this starts the full-screen timeout in FullScreenAdMonitor; the activity may
        // be null.
        getParams().getEventBus().publish(AdEvent.onAdActivityDisplayed, currentActivity);
    }

    @Override
    public void onRefresh() {
        // Unlike the Unity adapter, a refresh here detaches the ad data instead of reloading the
        // config.
        adData.onDetach();
    }

    public final void loadAdapter(){
        adapter = (FyberRewardedConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.FYBER,AdFormat.REWARDED);
    }
}
