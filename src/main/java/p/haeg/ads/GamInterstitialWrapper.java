/*
 * Intercepts the load and full-screen callbacks of a Google Ad Manager interstitial. getAdCallback
 * hands out gamLoadCallback, which stores the loaded ad, tracks the response and resolves which
 * mediated network served it. If no network matches, the load is only forwarded to the app's
 * callback. Otherwise an adapter is built for that network and its onAdLoaded runs in the
 * background. After that, on the main thread, the load reaches the app, the ad's existing
 * full-screen callback is saved and fullScreenListener is installed. fullScreenListener notifies
 * the adapter and forwards each event to the saved callback; release puts that callback back.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.mediators.gam.interstitial.AHGamInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative;

public class GamInterstitialWrapper extends BaseAdAdapter<AHGamInterstitialAd> {

    /**
     * This is the app's own load callback. release sets it to null, so loads that finish later are
     * not forwarded.
     */
    public AdManagerInterstitialAdLoadCallback loadCallback = null;
    /**
     * This is the object given to the network adapter: the mediated network's own ad object when
     * adaptForSdk finds one, otherwise the GAM ad itself.
     */
    public Object loadedAd = null;
    /**
     * Holds the callback the ad carried after the app handled the load. Every full-screen event is
     * forwarded to it, and release restores it on the ad.
     */
    public FullScreenContentCallback fullScreenCallback;

    public GamInterstitialWrapper(
            @NonNull final EventsBridge sdkAdInfo,
            @Nullable final AHListener listener,
            @NonNull AHGamInterstitialAd ad,
            @NonNull
            final AdManagerInterstitialAdLoadCallback loadCallback
    ) {
        super(sdkAdInfo, listener, ad, AdFormat.INTERSTITIAL);
        this.loadCallback = loadCallback;
        initialize();
    }

    public final AdManagerInterstitialAdLoadCallback gamLoadCallback = new AdManagerInterstitialAdLoadCallback() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (loadCallback != null) {
                loadCallback.onAdFailedToLoad(loadAdError);
            }
        }

        @Override
        public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
            super.onAdLoaded(interstitialAd);
            refreshState();
            // The ad must be stored before createAdInfo below, which reads the unit id through
            // getGamInterstitialAd.
            adRef.get().setInterstitialAd(interstitialAd);

            String responseModelMediationAdapterClassName;
            // Without response info, GAM's own name stands in for the adapter class name, so the
            // lookup below is still made with a name.
            if (interstitialAd.getResponseInfo() != null) {
                responseModelMediationAdapterClassName = interstitialAd.getResponseInfo().getMediationAdapterClassName();
            } else {
                responseModelMediationAdapterClassName = AdSdk.GAM.getName();
            }
            AdInfo adInfo = createAdInfo(adRef.get(), null, null);

            AdTracker.trackResponse(interstitialAd.getResponseInfo(), adInfo);
            AdTracker.trackAdView(interstitialAd, adInfo, responseModelMediationAdapterClassName);

            // A null result means no network adapter applies. The app gets its load callback at
            // once, and onReady is never reached, so fullScreenListener is never installed and
            // adAdapter stays unset.
            AdSdk adSdk = AdNetworkHandlerFactory.getAdSdk(AdSdk.GAM, false, responseModelMediationAdapterClassName, AdFormat.INTERSTITIAL);
            if (adSdk == null) {
                if (loadCallback != null) {
                    loadCallback.onAdLoaded(interstitialAd);
                }
                return;
            }

            loadedAd = adaptForSdk(adSdk, adRef.get().getGamInterstitialAd());
            adAdapter = AdNetworkHandlerFactory.create(
                    adSdk,
                    AdFormat.INTERSTITIAL,
                    new AdAdapterParams(
                            context,
                            adInfo,
                            loadedAd,
                            eventBus,
                            listener,
                            null,
                            null,
                            null
                    )
            );

            // The main-thread step runs only after the adapter's onAdLoaded finishes. It forwards
            // the load first, so a full-screen callback the app sets inside its onAdLoaded is the
            // one saved. That callback is read before onReady installs fullScreenListener; if read
            // afterwards it would be our own listener, and every event would be forwarded back
            // into itself.
            TaskExecutor.getInstance().runBackgroundWithCallback(
                    new RunnableCallable(() -> {
                        if (adAdapter != null) {
                            adAdapter.onAdLoaded(loadedAd);
                        }
                    }),
                    result -> ClassUtils.runOnMainThread(
                            () -> {
                                if (loadCallback != null) {
                                    loadCallback.onAdLoaded(interstitialAd);
                                }
                                fullScreenCallback = interstitialAd.getFullScreenContentCallback();
                                onReady();
                            }
                    )
            );
        }
    };

    public final FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // adAdapter is null when no mediated network was found; events are then only forwarded
            // to the app.
            if (adAdapter != null) {
                adAdapter.onAdClosed();
            }
            refreshState();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
            }
            // After dismissal the callback is detached and the stored ad is cleared, so the
            // wrapper holds no used ad. The failure-to-show case below does the same.
            if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
                adRef.get().getGamInterstitialAd().setFullScreenContentCallback(null);
                adRef.get().setInterstitialAd(null);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError e) {
            super.onAdFailedToShowFullScreenContent(e);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(e);
            }
            if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
                adRef.get().getGamInterstitialAd().setFullScreenContentCallback(null);
                adRef.get().setInterstitialAd(null);
            }
        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            if (adAdapter != null) {
                // The network's own object, when found, is preferred over the GAM ad. If neither
                // is available, the adapter is not told of the display.
                if (loadedAd != null) {
                    adAdapter.onAdDisplayed(loadedAd);
                } else if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
                    adAdapter.onAdDisplayed(adRef.get().getGamInterstitialAd());
                }
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
            }
        }

        @Override
        public void onAdImpression() {
            // Impressions go only to the app's callback; the adapter is not notified.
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

    // Looks up the mediated network's own ad object inside the GAM ad, if that network is present
    @NonNull
    public final Object adaptForSdk(final AdSdk adSdk, @NonNull final Object object) {
        Object adapter = object;
        // Only Mintegral and AppLovin are searched, each only when its class is present. Every
        // other network, and any search that finds nothing, returns the given object unchanged;
        // for example, APPLOVIN without AppLovinSdk on the classpath gets the GAM ad itself back.
        switch (adSdk) {
            case MINTEGRAL: {
                if (ClassUtils.isClassAvailable("com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative")) {
                    Object find = AdViewFactory.findObject(AdSdkListenerKey.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT, MBridgeCustomAdapterInterstitialVideoNative.class, adapter, 6);
                    if (find != null) {
                        adapter = find;
                    }
                }
                break;
            }
            case APPLOVIN: {
                if (ClassUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk")) {
                    Object find = AdViewFactory.findObject(AdSdkListenerKey.APPLOVIN_INTERSTITIAL_OBJECT, AppLovinSdk.class, adapter, 10);
                    if (find != null) {
                        adapter = find;
                    }
                }
                break;
            }
        }
        return adapter;
    }

    /** The app's full-screen callback is saved at load, when the ad carries it. */
    @Override
    public void saveOriginalListener() {
    }

    /** Ours goes in at load (onReady), once the app's is saved. */
    @Override
    public void attachListener() {
    }

    @Nullable
    @Override
    public Object getAdCallback() {
        // Because gamLoadCallback is the one handed out, loads reach this wrapper first. The app
        // hears of them only through loadCallback.
        return gamLoadCallback;
    }

    @Override
    public void onReady() {
        if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null) {
            adRef.get().getGamInterstitialAd().setFullScreenContentCallback(
                    fullScreenListener
            );
        }
    }

    @NonNull
    @Override
    public AdInfo createAdInfo(
            final AHGamInterstitialAd ad,
            String adSource,
            Object extra
    ) {
        // The SDK is always GAM. The held wrapper must already carry its interstitial, because its
        // unit id is read without a null check.
        return new AdInfo(
                AdSdk.GAM,
                ad.getGamInterstitialAd(),
                ad.getGamInterstitialAd().getAdUnitId()

        );
    }

    public void clearViewState() {

    }

    @Override
    public void release() {
        // Gives the ad back the app's own full-screen callback, so events keep reaching the app
        // after this wrapper is gone.
        // An ad that never got our listener (no mediated network, or released before the load
        // finished) keeps the callback the app set.
        if (adRef.get() != null && adRef.get().getGamInterstitialAd() != null && adRef.get().getGamInterstitialAd().getFullScreenContentCallback() == fullScreenListener) {
            adRef.get().getGamInterstitialAd().setFullScreenContentCallback(
                    fullScreenCallback
            );
        }
        // Listener restoration happens above, while the ad is still reachable through adRef.
        // loadCallback is cleared last, after the base release.
        loadedAd = null;
        super.release();
        loadCallback = null;
    }
}
