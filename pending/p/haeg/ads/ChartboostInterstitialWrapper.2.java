package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Chartboost interstitial, watched through its impression activity and handled as VAST content.
 */
public class ChartboostInterstitialWrapper extends BaseRewardedAdapter {

    public ChartboostAdapter adapter;

    public ChartboostInterstitialWrapper(@NonNull AdWrapper builder) {
        super(builder,
                new AdEventSubscriptions(builder.getEventBus(), builder.getScope(), AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL,
                        "com.chartboost.sdk.view.CBImpressionActivity",
                        null));

        // The adapter must be bound before initAd, because trackEvent reads adapter.getConfig().
        bindAdapter();
        initAd(builder.getAdView(), builder.getMediatorExtraData(), null);
    }

    @Override
    public void createAdHandler(Object ad, AdInfo adInfo) {
        adHandler = new ChartboostVastHandler(ad, adInfo, AdHtmlType.INTERSTITIAL_VAST, (ChartboostSdkHandle) subscriptions.getSdkHandle());
    }

    @Override
    public void onAdLoaded(@Nullable Object view) {
        super.onAdLoaded(view);
        trackEvent(view,"onAdLoaded");
    }

    @Override
    public void onAdDisplayed(@Nullable Object ad) {
        getEventsBridge().getEventBus().publish(AdEvent.onAdDisplayed, ad);
        Activity activity;
        if (ad instanceof Activity) {
            activity = (Activity) ad;
        } else {
            // When the callback's ad is not an Activity, the foreground activity is used, and it
            // may be null.
            activity = ReflectionUtils.getCurrentActivity();
        }

        getEventsBridge().getEventBus().publish(AdEvent.onAdActivityDisplayed, activity);
        adHandler.onActivityDisplayed(activity);
        trackEvent(activity,"onAdDisplayed");
    }

    public final void bindAdapter() {
        adapter = (ChartboostAdapter) AdapterRegistry.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    public final void trackEvent(Object obj, String s) {
        // Each lifecycle step is published with the VAST metadata from the adapter config so the
        // listener can tie it to this ad.
        getEventBus().publish(new AdEvent2(getAdInstance(), AdSdkListenerKey.CHARTBOOST_INTERSTITIAL_VAST_WEBVIEW, obj, adapter.getConfig().getVastMD(), viewHolder, ChartboostInterstitialWrapper.class,s));
    }
}
