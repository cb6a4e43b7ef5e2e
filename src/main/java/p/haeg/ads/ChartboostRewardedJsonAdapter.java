/*
 * Verifies a rewarded ad whose content arrives as JSON. The constructor subscribes to
 * rewarded-format events tied to the network's impression activity class, takes the registered
 * network adapter for its configuration, and then attaches the ad view. Load and display events
 * start a web view extraction that uses the JSON metadata from that configuration. The
 * extraction's callback sets eventBlocked, and while it is true later events skip extraction.
 * sdkAdapter must be loaded before any event handler runs, because notifyEvent and
 * onAdActivityShown read its config.
 */
package p.haeg.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.json.JSONObject;

public class ChartboostRewardedJsonAdapter extends BaseBannerAdapter {

    /**
     * Written only through setEventBlocked by the extraction callback, which can set it back to
     * false as well as true.
     */
    public final AtomicBoolean eventBlocked = new AtomicBoolean(false);

    public ChartboostAdapter sdkAdapter;

    public ChartboostRewardedJsonAdapter(@NonNull AdAdapterParams params) {
        super(params, new AdEventSubscriptions(params.getEventBus(), params.getScope(), AdSdk.CHARTBOOST, AdFormat.REWARDED, "com.chartboost.sdk.view.CBImpressionActivity", null));
        // Loaded before attachAd so sdkAdapter is set before any handler reads its config.
        loadSdkAdapter();
        attachAd(params.getAdView(), params.getMediatorExtraData(), null, null);
    }

    @Override
    public void bindAdView(Object ad, AdInfo adInfo) {
        // Casts the params' metadata extractor to ChartboostSdkHandle, so the params must be built
        // with that handle type.
        this.adHolder = new ChartboostAdData(ad, adInfo, AdHtmlType.REWARDED_AD_JSON, (ChartboostSdkHandle) adParams.getMetaDataExtractor());
    }

    @Nullable
    public Object getAdInstance(@Nullable Object placementId, @Nullable String rewardedPlacement) {
        // Ignores both arguments and returns the ad held by the metadata handle.
        return ((ChartboostSdkHandle) adParams.getMetaDataExtractor()).getAd();
    }

    @Override
    public void onAdLoaded(@Nullable Object placementId) {
        super.onAdLoaded(placementId);
        notifyEvent(placementId, "onAdLoaded");
    }

    @Override
    public void onAdDisplayed(@Nullable Object placementId) {
        super.onAdDisplayed(placementId);
        notifyEvent(placementId, "onAdDisplayedExcludeData");
    }

    /**
     * The ad shows in Chartboost's impression activity: it is looked for from the activity on
     * screen (else from the ad), handed to the ad and announced.
     */
    @Override
    public void onAdActivityShown(@Nullable Object view) {
        Activity current = ReflectionUtils.getCurrentActivity();
        // The activity on screen is preferred, and the passed view is used only when no current
        // activity is found.
        ChartboostActivityExtractor.extractChartboostActivity(current != null ? current : view,
                AdSdkListenerKey.UNCACHEABLE, sdkAdapter.getConfig().getMd(), adHolder, getFeatures().getEventBus());
    }

    @Nullable
    public JSONObject getJsonData(@NonNull Object ad) {
        Object json = ((ChartboostAdData) adHolder).getHandle().getData();
        // A null data object gives null, and any other value is cast to JSONObject.
        return (json != null) ? (JSONObject) json : null;
    }

    public final void loadSdkAdapter() {
        // The registry's entry for this SDK and the rewarded format is cast to ChartboostAdapter.
        this.sdkAdapter = (ChartboostAdapter) AdapterRegistry.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.REWARDED);
    }

    public final void notifyEvent(Object placementId, String event) {
        if (eventBlocked.get()) {
            return;
        }
        WebViewExtractor.extractWebViewWithCallback(
                AdSdkListenerKey.CHARTBOOST_REWARDED_JSON_WEBVIEW,
                placementId,
                sdkAdapter.getConfig().getJsonMD(),
                stateTracker,
                ChartboostRewardedJsonAdapter.class,
                event,
                this::setEventBlocked
        );
    }

    /**
     * Returns Unit so the method reference fits the Kotlin function type the extraction callback
     * expects.
     */
    public final Unit setEventBlocked(Boolean isBlocked) {
        eventBlocked.set(isBlocked);
        return Unit.INSTANCE;
    }
}
