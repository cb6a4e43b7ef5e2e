/*
 * Follows a Chartboost banner. It searches the banner view for its WebView when the banner loads
 * and when it is displayed. A weak reference to the view passed in at construction covers displays
 * that come with no view. The banner config is reloaded on refresh. The extractor's callback can
 * turn further reporting off.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class ChartboostBannerAdapter extends BaseBannerAdapter {

    /**
     * Weak, so this adapter does not keep the banner view alive. reset clears it.
     */
    public final WeakReference<Object> adViewRef;
    public AdConfigHolder chartboostAdapter;
    /**
     * Set through the callback given to the extractor. Once it is true, reportWebView returns at
     * once.
     */
    public final AtomicBoolean isReportingBlocked = new AtomicBoolean(false);

    public ChartboostBannerAdapter(@NonNull AdAdapterParams wrapper) {
        super(wrapper, new AdEventSubscriptions(wrapper.getEventBus(), wrapper.getScope(), AdSdk.CHARTBOOST, AdFormat.BANNER, null, null), false);
        this.adViewRef = new WeakReference<>(wrapper.getAdView());
        initChartboostAdapter();
        attachAd(wrapper.getAdView(), wrapper.getMediatorExtraData(), null, new MobileFileUrlEnricher());
    }

    @Override
    public void bindAdView(Object ad, @NonNull AdInfo data) {
        adHolder = new ChartboostBannerAd(ad, data, chartboostAdapter);
    }

    @Override
    public void onAdLoaded(Object view) {
        super.onAdLoaded(view);
        reportWebView(view, "onAdLoaded");
    }

    @Override
    public void onAdDisplayed(Object view) {
        super.onAdDisplayed(view);
        // A null view falls back to the view given at construction, if it is still reachable.
        reportWebView(view == null ? adViewRef.get() : view, "onAdDisplayed");
    }

    public void onRefresh() {
        // Reloads the config so that later searches use current settings.
        initChartboostAdapter();
    }

    @Override
    public void reset() {
        super.reset();
        if (adViewRef != null) {
            adViewRef.clear();
        }
    }

    public final void initChartboostAdapter() {
        this.chartboostAdapter = (AdConfigHolder) AdapterRegistry.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.BANNER);
    }

    public final void reportWebView(Object bannerView, String sessionName) {
        if (isReportingBlocked.get()) {
            return;
        }
        // md is picked from the WebView config by the ad's mediation SDK and the BANNER format.
        WebViewExtractor.extractWebViewWithCallback(AdSdkListenerKey.CHARTBOOST_BANNER_WEBVIEW, bannerView, chartboostAdapter
                        .getWvConfig().getActualMd(adHolder.getMediationSdk(), AdFormat.BANNER),
                stateTracker, ChartboostBannerAdapter.class, sessionName,
                value -> setReportingBlocked((Boolean) value));
    }

    /**
     * Returns Unit so it can serve as the extractor's Kotlin-style callback.
     */
    public final Unit setReportingBlocked(Boolean isBlocked) {
        this.isReportingBlocked.set(isBlocked);
        return Unit.INSTANCE;
    }
}
