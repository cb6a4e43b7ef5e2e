/*
 * Wraps a loaded AdMob interstitial so the SDK can watch it while the publisher's own callbacks
 * still fire. Loading goes through adLoadListener: on success it switches to the main thread,
 * reports the response and view, builds a network-specific adapter, forwards to the publisher's
 * load callback, saves the ad's current full-screen callback and then installs fullScreenListener
 * in its place. Each full-screen event goes first to the adapter, where one handles it, and is
 * then relayed to the saved publisher callback. release puts the saved callback back on the ad
 * before the base cleanup runs.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdMobInterstitialWrapper extends BaseAdAdapter<InterstitialAd> {

    /**
     * Publisher's load callback, set by the constructor and relayed after the SDK's own handling;
     * release sets it to null, so load results arriving later are no longer forwarded.
     */
    @Nullable
    public InterstitialAdLoadCallback loadCallback = null;


    /**
     * Exposed through getAdCallback; each branch does the SDK's work first and only then forwards
     * to loadCallback.
     */
    public final InterstitialAdLoadCallback adLoadListener = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            // All follow-up work is handed to ClassUtils.runOnMainThread, and the order inside the
            // lambda matters: the publisher's callback must be read before onReady replaces it.
            ClassUtils.runOnMainThread(() -> {
                refreshState();
                // Without response info the ad counts as AdMob's own.
                String networkName = interstitialAd.getResponseInfo() != null ? interstitialAd.getResponseInfo().getMediationAdapterClassName() : AdSdk.ADMOB.getName();
                AdInfo adInfo = createAdInfo(adRef.get(), null, null);
                AdTracker.trackResponse(interstitialAd.getResponseInfo(), adInfo);
                AdTracker.trackAdView(interstitialAd, adInfo, networkName);
                // The handler is chosen by the mediation adapter class name, so a mediated
                // interstitial gets the handler for the network that served it; create can return
                // null, hence the check below.
                adAdapter = AdNetworkHandlerFactory.create(AdNetworkHandlerFactory.getAdSdk(AdSdk.ADMOB, false, networkName, AdFormat.INTERSTITIAL), AdFormat.INTERSTITIAL, new AdAdapterParams(context, adInfo, adRef.get(), eventBus, listener, null, null, null));
                if (adAdapter != null) {
                    adAdapter.onAdLoaded(adRef.get());
                }
                if (loadCallback != null) {
                    loadCallback.onAdLoaded(interstitialAd);
                }
                // keep the publisher's own callback so it can still be notified and restored later
                fullScreenCallback = interstitialAd.getFullScreenContentCallback();
                // Must follow the capture above: onReady sets fullScreenListener on the ad, so
                // reading the callback afterwards would save this wrapper's own listener and relay
                // every event back to itself.
                onReady();
            });
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (loadCallback != null) {
                loadCallback.onAdFailedToLoad(loadAdError);
            }
        }
    };


    /**
     * The publisher's callback as read from the ad at load; it stays null if none was set, and
     * then events stop at the adapter.
     */
    public FullScreenContentCallback fullScreenCallback;
    public final FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            // adRef may no longer hold the ad, so the adapter is told only while the ad object is
            // still reachable.
            if (adAdapter != null && adRef.get() != null) {
                adAdapter.onAdDisplayed(adRef.get());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            // After a failed show the ad's callback is set to null rather than restored to the
            // publisher's, so later events from this ad reach neither listener.
            if (adRef != null && adRef.get() != null) {
                adRef.get().setFullScreenContentCallback(null);
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // refreshState runs before the publisher hears of the dismissal; the ad's callback is
            // then cleared, as after a failed show.
            refreshState();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
            }
            if (adRef != null && adRef.get() != null) {
                adRef.get().setFullScreenContentCallback(null);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (adAdapter != null) {
                adAdapter.onAdClicked();
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdClicked();
            }
        }
    };

    public AdMobInterstitialWrapper(@NonNull EventsBridge eventsBridge,
                                    @Nullable AHListener listener,
                                    @NonNull InterstitialAd adObject,
                                    @NonNull InterstitialAdLoadCallback loadCallback) {
        super(eventsBridge, listener, adObject, AdFormat.INTERSTITIAL);
        this.loadCallback = loadCallback;
        initialize();
    }

    @Nullable
    @Override
    public Object getAdCallback() {
        return adLoadListener;
    }

    /** The publisher's full-screen callback is saved at load, when the ad carries it. */
    @Override
    public void saveOriginalListener() {

    }

    /** Ours goes in at load (onReady), once the publisher's is saved. */
    @Override
    public void attachListener() {

    }

    /**
     * placementId and mediationEvent are ignored; the ad unit id from the ad object is used as the
     * identifier.
     */
    @NonNull
    @Override
    public AdInfo createAdInfo(InterstitialAd adObject, String placementId, Object mediationEvent) {
        return new AdInfo(AdSdk.ADMOB, adObject, adObject.getAdUnitId());
    }

    /**
     * Called from the load path once the publisher's callback is saved; if the ad is no longer
     * reachable, nothing is attached and no full-screen events are observed.
     */
    @Override
    public void onReady() {
        if (adRef != null && adRef.get() != null) {
            adRef.get().setFullScreenContentCallback(fullScreenListener);
        }
    }


    /**
     * If no ad ever loaded, fullScreenCallback is still null and the ad's callback is set to null;
     * the restore happens before super.release while adRef is read here.
     */
    @Override
    public void release() {
        // hand the publisher's callback back to the ad
        if (adRef != null && adRef.get() != null) {
            adRef.get().setFullScreenContentCallback(fullScreenCallback);
        }
        super.release();
        loadCallback = null;
    }

}
