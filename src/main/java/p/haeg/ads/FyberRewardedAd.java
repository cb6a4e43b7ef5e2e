/*
 * Tracks an MRAID ad whose format is taken from the FyberAdWrapper in the params. It wires event
 * subscriptions with audio-track playback watching. The constructor loads the FyberAdapter
 * configuration that onAdLoaded later reads to get the value passed to AdViewFactory.findView.
 * findView hands the WebView it finds to stateTracker.onWebViewReady. A shown activity is stored
 * on the holder and published on the event bus; onPause clears it from the holder.
 */
package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

/**
 * Fyber MRAID adapter (rewarded, and interstitial: the format is the one its FyberAdWrapper was
 * built for) that finds the ad's WebView and reports the displayed activity for the timeout watch.
 */
public class FyberRewardedAd extends BaseBannerAdapter {

    public FyberAdapter config;

    public FyberRewardedAd(@NonNull AdAdapterParams params) {
        // formatOf is static because it has to run inside the super(...) call, before any instance
        // field exists.
        super(params, new AdEventSubscriptions(params.getEventBus(), params.getScope(), AdSdk.FYBER, formatOf(params), null,
                new AudioTrackPlayback(
                        new MraidPlaybackHost(AdSdk.FYBER, formatOf(params), params.getScope(), AdSdkListenerKey.FYBER_REWARDED_MRAID_AUDIO_TRACK, null)
                )), false);
        loadAdapter();
        attachAd(params.getAdView(), params.getMediatorExtraData(), AdHtmlType.REWARDED_AD_MRAID, null);
    }

    @Override
    public void bindAdView(Object adView, AdInfo adInfo) {
        adHolder = new FyberRewardedAdData(adView, adInfo, (FyberAdWrapper) adParams.getMetaDataExtractor());
    }

    @Override
    public void onAdLoaded(@Nullable Object adView) {
        super.onAdLoaded(adView);
        FyberAdWrapper wrapper = (FyberAdWrapper) adParams.getMetaDataExtractor();
        // Without an ad spot there is nothing to search, so the WebView lookup is skipped.
        if (wrapper.getAdSpot() == null) return;
        AdSdkListenerKey oid = AdSdkListenerKey.FYBER_REWARDED_WEBVIEW;
        InneractiveAdSpot spot = wrapper.getAdSpot();
        // Reads, from the adapter's generic details, the value for the holder's mediation SDK and
        // this format, and passes it to findView.
        Integer md = config.getGenericDetails().getActualMd(adHolder.getMediationSdk(), format);
        Callback<WebView> callback = stateTracker::onWebViewReady;
        AdViewFactory.findView(oid, WebView.class, spot, md, callback);
    }

    @Override
    public void onAdActivityShown(@Nullable Object listener) {
        super.onAdActivityShown(listener);
        Activity currentActivity = ReflectionUtils.getCurrentActivity();
        adHolder.setActivity(currentActivity);
        getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, currentActivity);
    }

    @Override
    public void onPause() {
        // The override does not call super, so all it does is clear the holder's activity.
        adHolder.setActivity(null);
    }

    public final void loadAdapter(){
        config = (FyberAdapter) AdapterRegistry.getInstance().getAdapter(AdSdk.FYBER,format);
    }

    @NonNull
    public static AdFormat formatOf(@NonNull AdAdapterParams params) {
        // Throws ClassCastException if the params' metadata extractor is not a FyberAdWrapper.
        return ((FyberAdWrapper) params.getMetaDataExtractor()).getAdFormat();
    }
}
