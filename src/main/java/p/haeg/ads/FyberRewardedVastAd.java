package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Fyber VAST adapter (rewarded, and interstitial: the format is the one its FyberAdWrapper was
 * built for). The ad's tag is the VAST document its spot plays; on load the WebView the spot shows
 * it with is verified with that tag, and on display the activity is reported for the timeout watch.
 */
public class FyberRewardedVastAd extends BaseBannerAdapter {

    public FyberAdapter config;

    public FyberRewardedVastAd(@NonNull AdAdapterParams params) {
        super(params, new AdEventSubscriptions(params.getEventBus(), params.getScope(), AdSdk.FYBER, FyberRewardedAd.formatOf(params), null, null), false);
        // The registry entry for this format must be a FyberAdapter, or the cast throws
        // ClassCastException.
        config = (FyberAdapter) AdapterRegistry.getInstance().getAdapter(AdSdk.FYBER, format);
        // Only REWARDED maps to the rewarded VAST type; any other format is treated as
        // interstitial VAST.
        attachAd(params.getAdView(), params.getMediatorExtraData(), format == AdFormat.REWARDED ? AdHtmlType.REWARDED_AD_VAST : AdHtmlType.INTERSTITIAL_VAST, null);
    }

    @Override
    public void bindAdView(Object adView, AdInfo adInfo) {
        // The extractor must be the FyberAdWrapper that FyberRewardedAdFactory sets, or this cast
        // throws.
        adHolder = new FyberRewardedAdData(adView, adInfo, (FyberAdWrapper) adParams.getMetaDataExtractor());
    }

    @Override
    public void onAdLoaded(@Nullable Object adView) {
        super.onAdLoaded(adView);
        FyberAdWrapper fyberAd = (FyberAdWrapper) adParams.getMetaDataExtractor();
        // Without an ad spot there is nothing to search, and onWebViewReady is not called from
        // here.
        if (fyberAd.getAdSpot() != null) {
            AdViewFactory.findView(fyberAd.ids.getHtmlViewTag(), WebView.class, fyberAd.getAdSpot(),
                    config.getGenericDetails().getActualMd(adHolder.getMediationSdk(), format), stateTracker::onWebViewReady);
        }
    }

    @Override
    public void onAdActivityShown(@Nullable Object view) {
        super.onAdActivityShown(view);
        Activity currentActivity = ReflectionUtils.getCurrentActivity();
        // The activity is stored on the holder before the display event is published.
        adHolder.setActivity(currentActivity);
        getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, currentActivity);
    }
}
