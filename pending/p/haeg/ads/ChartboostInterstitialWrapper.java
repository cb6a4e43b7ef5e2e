package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

/**
 * Chartboost interstitial wrapper; its events are published on the event bus tied to the
 * Chartboost impression activity.
 */
public class ChartboostInterstitialWrapper extends FullScreenAdWrapper {

    public ChartboostAdapter adapter;

    public ChartboostInterstitialWrapper(@NonNull AdWrapper adWrapper) {
        super(
                adWrapper,
                new AdEventSubscriptions(
                        adWrapper.getEventBus(),
                        adWrapper.getScope(),
                        AdSdk.CHARTBOOST,
                        AdFormat.INTERSTITIAL,
                        "com.chartboost.sdk.view.CBImpressionActivity",
                        null
                )
        );
        // The adapter must be loaded before init(), as sendEvent reads its metadata.
        loadAdapter();
        init(
                adWrapper.getAdView(),
                adWrapper.getMediatorExtraData(),
                null
        );
    }

    @Override
    public void createView(@NonNull Object adMobView, @NonNull AdInfo adInfo) {
        // The cast fails if the current data source is not a ChartboostSdkHandle.
        adResult = new ChartboostAdResult(adMobView, adInfo, AdHtmlType.INTERSTITIAL_AD_JSON, (ChartboostSdkHandle) AdDataStore.getAdDataSource());
    }

    @Nullable
    @Override
    public Object getLoadedAd(@Nullable Object ad) {
        // Always null; ad data comes from AdDataStore instead.
        return null;
    }

    @Nullable
    @Override
    public Object getAdData(@Nullable Object object, @Nullable String data) {
        // The object and data arguments are ignored; the shared data source decides the result.
        AdDataSource adDataSource = AdDataStore.getAdDataSource();
        if (adDataSource != null){
            return adDataSource.getData();
        }
        return null;
    }

    @Override
    public void onLoaded(@Nullable Object object) {
        super.onLoaded(object);
        sendEvent(object, "onAdLoaded");
    }

    @Override
    public void onDisplayed(@Nullable Object object) {
        super.onDisplayed(object);
        sendEvent(object, "onAdDisplayed");
    }

    @Nullable
    @Override
    public JSONObject getAdJson(@NonNull Object ad) {
        // Requires createView to have run, or adResult is null.
        AdDataSource adDataSource = adResult.getAdPayload();
        if (adDataSource == null) {
            return null;
        }
        Object data = adDataSource.getData();
        // The cast throws if the payload holds something other than a JSONObject.
        return data != null ? (JSONObject) data : null;
    }

    public final void loadAdapter() {
        adapter = (ChartboostAdapter) AdapterRegistry.getInstance()
                .getAdapter(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
    }

    public final void sendEvent(Object ad, String sessionEvent) {
        // Each lifecycle step is published with the event name, the adapter's JSON metadata and
        // the current session.
        getEventBus().publish(new AdEvent2(
                getScope(),
                AdSdkListenerKey.CHARTBOOST_INTERSTITIAL_VAST_WEBVIEW,
                ad,
                adapter.getMetaData().getJsonMD(),
                session,
                ChartboostVastView.class,
                sessionEvent));
    }


}
