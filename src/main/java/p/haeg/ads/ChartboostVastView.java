/*
 * Tracks a Chartboost interstitial that is rendered as VAST. The constructor subscribes to ad
 * events for the Chartboost impression activity, binds the registered interstitial adapter and
 * then attaches the ad. The load and display callbacks each publish their event and start a
 * WebView search through trackEvent.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

public class ChartboostVastView extends BaseBannerAdapter {

    public ChartboostAdapter adapter;

    public ChartboostVastView(@NonNull AdAdapterParams builder) {
        super(builder,
                new AdEventSubscriptions(builder.getEventBus(), builder.getScope(), AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL,
                        "com.chartboost.sdk.view.CBImpressionActivity",
                        null), false);

        // The adapter must be bound before attachAd, because trackEvent reads adapter.getConfig().
        bindAdapter();
        attachAd(builder.getAdView(), builder.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdView(Object ad, AdInfo adInfo) {
        // The holder is created as an interstitial VAST ad and given the params' metadata
        // extractor, cast to ChartboostSdkHandle.
        adHolder = new ChartboostAdData(ad, adInfo, AdHtmlType.INTERSTITIAL_VAST, (ChartboostSdkHandle) adParams.getMetaDataExtractor());
    }

    @Override
    public void onAdLoaded(@Nullable Object view) {
        super.onAdLoaded(view);
        trackEvent(view,"onAdLoaded");
    }

    @Override
    public void onAdDisplayed(@Nullable Object ad) {
        getFeatures().getEventBus().publish(AdEvent.onAdDisplayed, ad);
        Activity activity;
        // The displayed object serves as the activity when it is one; otherwise the current
        // foreground activity is looked up through reflection.
        if (ad instanceof Activity) {
            activity = (Activity) ad;
        } else {
            activity = ReflectionUtils.getCurrentActivity();
        }

        getFeatures().getEventBus().publish(AdEvent.onAdActivityDisplayed, activity);
        // The holder gets the same activity that was just published and that the WebView search
        // starts from.
        adHolder.setActivity(activity);
        trackEvent(activity,"onAdDisplayed");
    }

    public final void bindAdapter() {
        // The registry result is cast, so it has to be a ChartboostAdapter for this SDK and
        // format.
        adapter = (ChartboostAdapter) AdapterRegistry.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    public final void trackEvent(Object obj, String s) {
        // Each lifecycle step starts a search for the VAST WebView, as deep as the config's VAST
        // depth; the WebView found is verified.
        getWebViewExtractor().startExtraction(new WebViewExtractionRequest(getAdNetworkCoroutineScope(), AdSdkListenerKey.CHARTBOOST_INTERSTITIAL_VAST_WEBVIEW, obj, adapter.getConfig().getVastMD(), stateTracker::onWebViewReady, ChartboostVastView.class,s));
    }
}
