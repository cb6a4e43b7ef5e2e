/*
 * Monitors a Chartboost interstitial through the banner adapter base, with event subscriptions
 * tied to the CBImpressionActivity class name. The registry config is loaded before the ad is
 * attached, because event handling reads its depths. Load and display each start a WebView search
 * tagged with the event's name. The ad's data comes from the params' metadata extractor, which
 * bindAdView requires to be a ChartboostSdkHandle.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

public class ChartboostInterstitialWrapper extends BaseBannerAdapter {

    public ChartboostAdapter adapter;

    public ChartboostInterstitialWrapper(@NonNull AdAdapterParams adWrapper) {
        super(
                adWrapper,
                new AdEventSubscriptions(
                        adWrapper.getEventBus(),
                        adWrapper.getScope(),
                        AdSdk.CHARTBOOST,
                        AdFormat.INTERSTITIAL,
                        "com.chartboost.sdk.view.CBImpressionActivity",
                        null
                ),
                false
        );
        loadAdapter();
        attachAd(
                adWrapper.getAdView(),
                adWrapper.getMediatorExtraData(),
                null,
                null
        );
    }

    @Override
    public void bindAdView(@NonNull Object ad, @NonNull AdInfo adInfo) {
        // The extractor is cast to ChartboostSdkHandle, and the holder keeps it as the handle that
        // getAdJson reads later.
        adHolder = new ChartboostAdData(ad, adInfo, AdHtmlType.INTERSTITIAL_AD_JSON, (ChartboostSdkHandle) adParams.getMetaDataExtractor());
    }

    @Nullable
    public Object getLoadedAd(@Nullable Object ad) {
        // Returns null for any argument.
        return null;
    }

    @Nullable
    public Object getAdData(@Nullable Object object, @Nullable String data) {
        // Both arguments are ignored; the result is whatever the params' extractor holds, or null
        // when there is no extractor.
        AdDataSource adDataSource = adParams.getMetaDataExtractor();
        if (adDataSource != null){
            return adDataSource.getData();
        }
        return null;
    }

    @Override
    public void onAdLoaded(@Nullable Object object) {
        super.onAdLoaded(object);
        sendEvent(object, "onAdLoaded");
    }

    @Override
    public void onAdDisplayed(@Nullable Object object) {
        super.onAdDisplayed(object);
        sendEvent(object, "onAdDisplayed");
    }

    /**
     * The ad shows in Chartboost's impression activity: it is looked for from the activity on
     * screen (else from the ad), handed to the ad and announced.
     */
    @Override
    public void onAdActivityShown(@Nullable Object object) {
        Activity current = ReflectionUtils.getCurrentActivity();
        ChartboostActivityExtractor.extractChartboostActivity(current != null ? current : object,
                AdSdkListenerKey.UNCACHEABLE, adapter.getConfig().getMd(), adHolder, getFeatures().getEventBus());
    }

    @Nullable
    public JSONObject getAdJson(@NonNull Object ad) {
        // Reads the handle through the holder rather than the params, so bindAdView must have run
        // first.
        AdDataSource adDataSource = ((ChartboostAdData) adHolder).getHandle();
        if (adDataSource == null) {
            return null;
        }
        Object data = adDataSource.getData();
        // The data must be a JSONObject or null; any other type makes the cast throw.
        return data != null ? (JSONObject) data : null;
    }

    public final void loadAdapter() {
        adapter = (ChartboostAdapter) AdapterRegistry.getInstance()
                .getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    public final void sendEvent(Object ad, String sessionEvent) {
        // Each lifecycle step starts a search of the ad for its WebView, as deep as the config's
        // JSON depth; the WebView found is verified.
        getWebViewExtractor().startExtraction(new WebViewExtractionRequest(
                getAdNetworkCoroutineScope(),
                AdSdkListenerKey.CHARTBOOST_INTERSTITIAL_VAST_WEBVIEW,
                ad,
                adapter.getConfig().getJsonMD(),
                stateTracker::onWebViewReady,
                ChartboostInterstitialWrapper.class,
                sessionEvent));
    }


}
