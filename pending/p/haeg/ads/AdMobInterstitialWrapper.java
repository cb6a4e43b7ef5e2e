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

/**
 * Wraps an AdMob interstitial, swapping in its own full-screen callback after load and restoring
 * the publisher's on release.
 */
public class AdMobInterstitialWrapper extends AdWrapper2<InterstitialAd> {

    @Nullable
    public InterstitialAdLoadCallback loadCallback = null;


    public final InterstitialAdLoadCallback adLoadListener = new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            // Handling moves to the main thread; super.onAdLoaded runs on the caller's thread
            // first.
            ClassUtils.runOnMainThread(() -> {
                refreshState();
                // The null check only guards the name: the next lines still dereference
                // interstitialAd.
                String networkName = interstitialAd != null ? interstitialAd.getResponseInfo().getMediationAdapterClassName() : AdSdk.ADMOB.getName();
                AdInfo adInfo = createAdInfo(adReference.get(), null, null);
                AdTracker.trackResponse(interstitialAd.getResponseInfo(), adInfo);
                AdTracker.trackAd(interstitialAd, adInfo, networkName);
                // createHandler may return null for an unrecognised network, so the session is
                // checked before use.
                session = MediationAdapterFactory.createHandler(AdSdk.ADMOB, adInfo.getAdId(), networkName, new AdWrapper(context, adInfo, adReference.get(), eventBus, listener, null, null, null));
                if (session != null) {
                    session.onLoaded(adReference.get());
                }
                if (loadCallback != null) {
                    loadCallback.onAdLoaded(interstitialAd);
                }
                // keep the publisher's own callback so it can still be notified and restored later
                fullScreenCallback = interstitialAd.getFullScreenContentCallback();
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
     * The publisher's callback captured at load; null if none was set, in which case events stop
     * here.
     */
    public FullScreenContentCallback fullScreenCallback;
    public final FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {
        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            if (session != null && adReference.get() != null) {
                session.onDisplayed(adReference.get());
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
            // After a failed show or a dismissal the ad's callback is cleared, so later events are
            // not delivered to either listener.
            if (adReference != null && adReference.get() != null) {
                adReference.get().setFullScreenContentCallback(null);
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // State is refreshed before the publisher hears of the dismissal.
            refreshState();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
            }
            if (adReference != null && adReference.get() != null) {
                adReference.get().setFullScreenContentCallback(null);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }
        }
    };

    public AdMobInterstitialWrapper(@NonNull EventsBridge eventsBridge,
                                    @Nullable AHListener listener,
                                    @NonNull InterstitialAd adObject,
                                    @NonNull InterstitialAdLoadCallback loadCallback) {
        super(eventsBridge, listener, adObject, AdFormat.INTERSTITIAL);
        // Set before init() so a load finishing during setup can still reach it.
        this.loadCallback = loadCallback;
        init();
    }

    @Nullable
    @Override
    public Object getAdCallback() {
        return adLoadListener;
    }

    @Override
    public void onCleanup() {

    }

    @NonNull
    @Override
    public AdInfo createAdInfo(InterstitialAd adObject, String placementId, Object mediationEvent) {
        return new AdInfo(AdSdk.ADMOB, adObject, adObject.getAdUnitId());
    }

    @Override
    public void onReady() {
        if (adReference != null && adReference.get() != null) {
            adReference.get().setFullScreenContentCallback(fullScreenListener);
        }
    }


    @Override
    public void release() {
        // hand the publisher's callback back to the ad
        if (adReference != null && adReference.get() != null) {
            adReference.get().setFullScreenContentCallback(fullScreenCallback);
        }
        // The callback is restored before super.release(), while adReference can still resolve the
        // ad.
        super.release();
        loadCallback = null;
    }

}
