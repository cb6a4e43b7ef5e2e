package p.haeg.ads;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdActivity;

/**
 * AdMob rewarded handler; it watches AdActivity, in which AdMob shows full-screen ads.
 */
public class AdMobRewardedWrapper extends BaseBannerAdapter {
    public AdMobConfig adMobConfig;

    public AdMobRewardedWrapper(@NonNull final AdAdapterParams adAdapterParams) {
        super(
                adAdapterParams,
                new AdEventSubscriptions(
                        adAdapterParams.getEventBus(),
                        adAdapterParams.getScope(),
                        AdSdk.ADMOB,
                        AdFormat.REWARDED,
                        "com.google.android.gms.ads.AdActivity",
                        null
                ), false
        );
        // Config must be loaded before setupAdapter, because createView and loadAd read
        // adMobConfig.
        initConfig();
        setupAdapter(adAdapterParams.getAdView(), adAdapterParams.getMediatorExtraData(), AdHtmlType.REWARDED_AD_HTML, null);
    }

    @Override
    public void createView(final Object adObject, AdInfo adInfo) {
        adapterHelper = new AdMobRewardedJson(adObject, adInfo, adMobConfig, AdSdkListenerKey.ADMOB_REWARDED_JSON);
    }

    @Override public void loadAd(Object adObject) {
        super.loadAd(adObject);
        // Searches the loaded ad for its WebView after the base load and passes any match to the
        // WebView handler.
        AdViewFactory.findView(
                AdSdkListenerKey.ADMOB_REWARDED_WEBVIEW,
                WebView.class,
                adObject,

                adMobConfig.getSettings().getActualMd(adapterHelper.getAdSdkFromInfo(), AdFormat.REWARDED),
                (Callback<WebView>) webViewHandler::handleView
        );
    }

    @Override public void handleDisplay(Object adObject) {
        super.handleDisplay(adObject);
        if (ClassUtils.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            Activity current = ReflectionUtils.getCurrentActivity();
            if (current instanceof AdActivity) {
                adapterHelper.onActivityAttached(current);
            }
            // Published even when the current activity is not an AdActivity, in which case no
            // activity is attached.
            getAdWrapper().getEventsBridge().publish(AdEvent.onAdActivityDisplayed, current);

        }
    }

    @Override public void onRefresh() {
        // Reloads config on refresh so later lookups use the current settings.
        initConfig();
        adapterHelper.resumeAd();
    }

    public final void initConfig() {
        adMobConfig = (AdMobConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.REWARDED);
    }
}
