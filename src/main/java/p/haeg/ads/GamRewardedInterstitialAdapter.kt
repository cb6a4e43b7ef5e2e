/*
 * Adapts a Google Ad Manager rewarded interstitial for ad inspection, using the event
 * subscriptions built in the constructor call. The rewarded-interstitial config from
 * AdapterRegistry is held in rewardedConfig and read both when the ad holder is built and when the
 * WebView is searched for. After load, the WebView found in the ad is handed to stateTracker. When
 * the ad's activity shows, it is attached to the holder and published on the event bus. On pause,
 * the config is fetched again and the holder reloads its own.
 */
package p.haeg.ads

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.AdActivity

class GamRewardedInterstitialAdapter(adNetworkParams: AdAdapterParams) : BaseBannerAdapter(
    adNetworkParams, AdEventSubscriptions(
        adNetworkParams.eventBus,
        adNetworkParams.scope,
        AdSdk.GAM,
        AdFormat.REWARDED_INTERSTITIAL,
        "com.google.android.gms.ads.AdActivity"
    ),
    false
) {

    /**
     * Null until loadConfig runs; replaced on every onPause.
     */
    private var rewardedConfig: GamRewardedInterstitialConfig? = null

    init {
        // Runs before attachAd so the config is already set for anything that reads it during
        // attachment.
        loadConfig()
        attachAd(
            adNetworkParams.getAdView(),
            adNetworkParams.mediatorExtraData,
            AdHtmlType.REWARDED_INTERSTITIAL_AD_HTML,
            null
        )
    }

    override fun bindAdView(adView: Any?, mediatorExtraData: AdInfo?) {
        adHolder = AdJsonWrapper(
            adView,
            mediatorExtraData,
            rewardedConfig,
            AdSdkListenerKey.GAM_REWARDED_INTERSTITIAL_JSON
        )
    }

    override fun onAdLoaded(view: Any?) {
        super.onAdLoaded(view)
        AdViewFactory.findView(
            AdSdkListenerKey.GAM_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            view,
            rewardedConfig!!.getGenericDetails().getActualMd(adHolder.getMediationSdk()!!, AdFormat.REWARDED_INTERSTITIAL)
        ) { webView -> stateTracker.onWebViewReady(webView) }
    }

    override fun onAdActivityShown(view: Any?) {
        super.onAdActivityShown(view)
        // The class check comes before the `is AdActivity` test, so the AdActivity type is only
        // referenced when that class is on the classpath.
        if (ClassUtils.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            val activity = ReflectionUtils.getCurrentActivity()
            // Only an AdActivity is attached and published; any other current activity is ignored.
            if (activity is AdActivity) {
                adHolder.setActivity(activity)
                features.eventBus.publish(AdEvent.onAdActivityDisplayed, activity)
            }
        }
    }

    override fun onPause() {
        loadConfig()
        adHolder.reloadConfig()
    }

    private fun loadConfig() {
        rewardedConfig =
            AdapterRegistry.getInstance().getAdapter(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL) as GamRewardedInterstitialConfig
    }

}
