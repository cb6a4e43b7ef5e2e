/*
 * Tracks a Chartboost rewarded ad that shows in Chartboost's impression activity. The constructor
 * loads the rewarded config from the registry before attaching the mediator's data, since
 * bindAdView and the extractors read that config. On load and on display it searches a root view
 * for the VAST WebView, the display search starting from the activity on screen. The atomic loaded
 * flag, set from the extractor's callback, stops further searches once one succeeds.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class ChartboostRewardedAdapter extends BaseBannerAdapter {

    public ChartboostAdapter config;
    /**
     * Set from the extractor's callback; true makes later trackEvent calls return at once.
     */
    public final AtomicBoolean loaded = new AtomicBoolean(false);

    public ChartboostRewardedAdapter(@NonNull AdAdapterParams adapterRequest) {
        super(adapterRequest, new AdEventSubscriptions(adapterRequest.getEventBus(), adapterRequest.getScope(), AdSdk.CHARTBOOST, AdFormat.REWARDED, "com.chartboost.sdk.view.CBImpressionActivity", null));

        loadConfig();
        // No ad view is passed here; the ad is reached later through the activity.
        attachAd(null, adapterRequest.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdView(Object adObject, AdInfo adInfo) {
        // The request's metadata extractor must be a ChartboostSdkHandle, or the cast throws
        // ClassCastException.
        this.adHolder = new ChartboostAdData(adObject, adInfo, AdHtmlType.REWARDED_AD_VAST, (ChartboostSdkHandle) adParams.getMetaDataExtractor());
    }

    @Override
    public void onAdLoaded(@Nullable Object activity) {
        super.onAdLoaded(activity);
        trackEvent(activity, "onAdLoaded");
    }

    @Override
    public void onAdDisplayed(@Nullable Object activity) {
        super.onAdDisplayed(activity);
        // Searches from the activity now on screen rather than the passed object.
        trackEvent(ReflectionUtils.getCurrentActivity(), "onAdDisplayed");
    }

    /**
     * The ad shows in Chartboost's impression activity: it is looked for from the activity on
     * screen (else from the ad), handed to the ad and announced.
     */
    @Override
    public void onAdActivityShown(@Nullable Object view) {
        Activity current = ReflectionUtils.getCurrentActivity();
        ChartboostActivityExtractor.extractChartboostActivity(current != null ? current : view,
                AdSdkListenerKey.UNCACHEABLE, config.getConfig().getMd(), adHolder, getFeatures().getEventBus());
    }

    public final void loadConfig() {
        // The registry's rewarded Chartboost entry must be a ChartboostAdapter. It must also be
        // non-null, since trackEvent and onAdActivityShown read its config.
        config = (ChartboostAdapter) AdapterRegistry.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    public final void trackEvent(Object rootView, String event) {
        // Stop searching once the VAST WebView has been found
        if (loaded.get()) {
            return;
        }
        WebViewExtractor.extractWebViewWithCallback(
                AdSdkListenerKey.CHARTBOOST_REWARDED_VAST_WEBVIEW,
                rootView,
                config.getConfig().getVastMD(),
                stateTracker,
                ChartboostRewardedAdapter.class,
                event,
                aBoolean -> {
                    // A false result clears the flag, so the next event searches again.
                    this.loaded.set(aBoolean);
                    return Unit.INSTANCE;
                }
        );
    }
}
