/*
 * Wires an AdMob rewarded interstitial ad into the banner-style adapter base, subscribing to
 * events for the AdMob SDK in the rewarded interstitial format with the ad activity class name.
 * Construction loads the config and then attaches the ad view. A loaded ad is searched for a
 * WebView that goes to the state tracker. A displayed ad records the foreground AdActivity on the
 * holder and publishes it on the event bus, and pause refreshes the config in both the adapter and
 * the holder.
 */
package p.haeg.ads

import android.app.Activity
import android.webkit.WebView

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.AdActivity
import p.haeg.ads.ReflectionUtils.getCurrentActivity

internal class AdMobRewardedInterstitialAdapter(
    adNetworkParams: AdAdapterParams,
) : BaseBannerAdapter(
    adNetworkParams,
    AdEventSubscriptions(
        adNetworkParams.eventBus,
        adNetworkParams.scope,
        AdSdk.ADMOB,
        AdFormat.REWARDED_INTERSTITIAL,
        "com.google.android.gms.ads.AdActivity",
    ),
    false,
) {

    private var rewardedConfig: GamRewardedInterstitialConfig? = null

    init {
        // Runs before attachAd so rewardedConfig is set for bindAdView and onAdLoaded, where the
        // !! would throw on a null config.
        loadConfig()
        attachAd(adNetworkParams.getAdView(), adNetworkParams.mediatorExtraData, AdHtmlType.REWARDED_INTERSTITIAL_AD_HTML, null)
    }

    private fun onWebViewAttached(webView: WebView?) {
        stateTracker.onWebViewReady(webView)
    }

    override fun bindAdView(adView: Any?, mediatorData: AdInfo?) {
        adHolder = AdJsonWrapper(adView, mediatorData, rewardedConfig, AdSdkListenerKey.ADMOB_REWARDED_INTERSTITIAL_JSON)
    }

    override fun onAdLoaded(adView: Any?) {
        super.onAdLoaded(adView)
        // Looks up the WebView using details chosen by the holder's mediation SDK; either !!
        // throws if the config or that SDK is null.
        AdViewFactory.findView(
            AdSdkListenerKey.ADMOB_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adView,
            rewardedConfig!!.getGenericDetails().getActualMd(adHolder.getMediationSdk()!!, AdFormat.REWARDED_INTERSTITIAL),
            ::onWebViewAttached,
        )
    }

    override fun onAdDisplayed(adView: Any?) {
        super.onAdDisplayed(adView)
        // The class availability check comes first, so the AdActivity type check only runs when
        // that class can be found.
        if (ClassUtils.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            val currentActivity = getCurrentActivity()
            if (currentActivity is AdActivity) {
                adHolder.setActivity(currentActivity)
                features.eventBus.publish(AdEvent.onAdActivityDisplayed, currentActivity)
            }
        }
    }

    override fun onPause() {
        // Replaces the adapter's config first, then has the holder reload its own.
        loadConfig()
        adHolder.reloadConfig()
    }

    private fun loadConfig() {
        // The unchecked cast throws if the registry returns null or another config type.
        rewardedConfig = AdapterRegistry.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.REWARDED_INTERSTITIAL) as GamRewardedInterstitialConfig
    }
}
