/*
 * Wraps a GAM rewarded interstitial load so that ad events pass through this SDK before they reach
 * the publisher. getAdCallback exposes the wrapper's load callback. On success, that callback
 * stores the ad, picks a handler from the first error-free adapter response, and lets the handler
 * process the load off the main thread before telling the publisher on the main thread. At that
 * point the publisher's full-screen callback is read off the ad and replaced by
 * fullScreenListener, which forwards each show event to it. A dismissal or a failed show clears
 * that callback and drops the ad from the wrapped object.
 */
package p.haeg.ads

import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHListener
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

class GamRewardedInterstitialWrapper(
    eventsBridge: EventsBridge,
    listener: AHListener?,
    ad: AHGAMRewardedInterstitialAd?,
    publisherAdListener: RewardedInterstitialAdLoadCallback
) : BaseAdAdapter<AHGAMRewardedInterstitialAd>(
    eventsBridge,
    listener,
    ad ?: AHGAMRewardedInterstitialAd(),
    AdFormat.REWARDED_INTERSTITIAL
) {

    private var initialAd: AHGAMRewardedInterstitialAd? = ad

    /**
     * The publisher's own load callback. It hears of success only after the handler has processed
     * the ad, and of failure straight away.
     */
    val publisherAdListener: RewardedInterstitialAdLoadCallback = publisherAdListener

    private val adLoadCallback: RewardedInterstitialAdLoadCallback =
        object : RewardedInterstitialAdLoadCallback() {
            override fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {
                handleAdLoaded(rewardedInterstitialAd)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                publisherAdListener.onAdFailedToLoad(loadAdError)
            }

            private fun handleAdLoaded(ad: RewardedInterstitialAd) {
                super.onAdLoaded(ad)

                refreshState()
                // This must come before createAdInfo, which asserts with !! that the wrapped
                // object already holds the loaded ad.
                adRef.get()?.setRewardedInterstitialAd(ad)

                // Takes the class name of the first adapter response that has no error and a
                // non-empty class name; it stays null when none qualifies.
                var contextClassName: String? = null
                for (current in ad.responseInfo.adapterResponses) {
                    if (current.adError == null && !TextUtils.isEmpty(current.adapterClassName)) {
                        contextClassName = current.adapterClassName
                        break
                    }
                }

                // A known serving adapter gets its network-specific handler
                adAdapter = if (contextClassName != null) {
                    // Only this branch reports the response and the ad view to AdTracker, together
                    // with the serving adapter's class name.
                    val adInfo = createAdInfo(adRef.get()!!, null, null)
                    AdTracker.trackResponse(ad.responseInfo, adInfo)
                    AdTracker.trackAdView(ad, adInfo, contextClassName)
                    AdNetworkHandlerFactory.create(
                        AdNetworkHandlerFactory.getAdSdk(AdSdk.GAM, false, contextClassName, AdFormat.REWARDED_INTERSTITIAL),
                        AdFormat.REWARDED_INTERSTITIAL,
                        AdAdapterParams(eventsBridge, adInfo, ad, eventBus, listener)
                    )
                } else {
                    // With no serving adapter named, this falls back to the plain GAM adapter and
                    // does no tracking.
                    GamRewardedInterstitialAdapter(
                        AdAdapterParams(
                            eventsBridge,
                            createAdInfo(adRef.get()!!, null, null),
                            ad,
                            eventBus,
                            listener
                        )
                    )
                }
                // The handler's onAdLoaded runs on a background thread; the publisher is told only
                // after it returns, back on the main thread.
                TaskExecutor.getInstance().runBackgroundWithCallback(
                    ResultTaskWrapper {
                        adAdapter?.onAdLoaded(ad)
                        null
                    },
                    Callback {
                        ClassUtils.runOnMainThread(Runnable {
                            publisherAdListener.onAdLoaded(ad)
                            // This is read after the publisher's onAdLoaded, so a callback the
                            // publisher sets there is the one saved. Reading it after onReady
                            // would save fullScreenListener itself, which would then forward to
                            // itself.
                            fullScreenCallback = ad.fullScreenContentCallback
                            onReady()
                        })
                    }
                )
            }
        }

    override fun release() {
        // Nothing of its own to let go: the base drops the handler and the ad.
        super.release()
    }

    /**
     * Hands out the wrapper's load callback, so load results go through handleAdLoaded before the
     * publisher hears of them.
     */
    override fun getAdCallback(): Any = loadCallback

    override fun saveOriginalListener() {
        // The publisher's full-screen callback is saved at load, when the ad carries it.
    }

    override fun attachListener() {
        // Ours goes in at load (onReady), once the publisher's is saved.
    }

    /**
     * The publisher's full-screen callback, saved at load. It is null until then, and no events
     * are forwarded while it is null.
     */
    var fullScreenCallback: FullScreenContentCallback? = null

    /**
     * Installed on the ad by onReady; each event reaches the base first, then the saved publisher
     * callback.
     */
    private val fullScreenListener: FullScreenContentCallback =
        object : FullScreenContentCallback() {

            override fun onAdClicked() {
                super.onAdClicked()
                fullScreenCallback?.onAdClicked()
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                // State is refreshed before the publisher hears of the dismissal.
                refreshState()
                fullScreenCallback?.onAdDismissedFullScreenContent()

                resetAdCallback()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                fullScreenCallback?.onAdFailedToShowFullScreenContent(adError)

                resetAdCallback()
            }

            override fun onAdImpression() {
                super.onAdImpression()
                fullScreenCallback?.onAdImpression()
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                // The handler sees the displayed ad before the publisher is told it showed.
                adAdapter?.onAdDisplayed(adRef.get()?.getRewardedInterstitialAd())
                fullScreenCallback?.onAdShowedFullScreenContent()
            }

            // Takes our callback off the ad and drops the ad from the wrapped object, so after a
            // dismissal or failed show the wrapper holds no ad until the next load.
            private fun resetAdCallback() {
                adRef.get()?.getRewardedInterstitialAd()?.setFullScreenContentCallback(null)
                adRef.get()?.setRewardedInterstitialAd(null)
            }
        }


    val loadCallback: RewardedInterstitialAdLoadCallback
        get() = adLoadCallback

    override fun onReady() {
        // Does nothing when no ad is stored yet.
        adRef.get()?.getRewardedInterstitialAd()?.setFullScreenContentCallback(fullScreenListener)
    }

    override fun createAdInfo(
        view: AHGAMRewardedInterstitialAd,
        creativeId: String?,
        excludedData: Any?
    ): AdInfo {
        // Precondition: the wrapped object must already hold the loaded ad, or the !! below
        // throws; handleAdLoaded stores it first.
        val rewardedInterstitialAd = view.getRewardedInterstitialAd()
        return AdInfo(
            AdSdk.GAM,
            rewardedInterstitialAd!!,
            rewardedInterstitialAd.adUnitId
        )
    }


}
