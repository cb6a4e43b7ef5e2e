/*
 * Wraps an AdMob AdView so that banner events can be tracked and then passed on to the app.
 * saveOriginalListener keeps the listener already set on the view, and attachListener puts
 * bannerAdListener in its place. bannerAdListener does its own work for each event first and then
 * forwards that event to the saved listener. When a banner loads, onBannerLoaded records the
 * response and picks the network that served it. It tries to find that network's own view inside
 * the AdView, then builds a per-network adapter that receives later display and stop events.
 * release puts the saved listener back on the view.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.chartboost.sdk.ads.Banner;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.vungle.warren.ui.view.VungleBannerView;

public class AdMobBannerAdapter extends BaseAdAdapter<AdView> {

    /**
     * The listener the app had set on the view. Every callback in bannerAdListener forwards to it
     * when it is non-null, and release puts it back on the view.
     */
    public AdListener adListener = null;

    public AdMobBannerAdapter(@NonNull EventsBridge context, @Nullable AHListener listener, @NonNull AdView adObject) {
        super(context, listener, adObject, AdFormat.BANNER);
        initialize();
    }

    @Override
    public void release() {
        // The app's listener is put back on the view before the base release, so the view keeps
        // reporting to the app once this wrapper lets go. The field is cleared only after that.
        if (adRef != null && adRef.get() != null) {
            this.adRef.get().setAdListener(adListener);
        }
        super.release();
        adListener = null;
    }

    @Override
    public void saveOriginalListener() {
        // There is no null check on adRef or its referent here, so this must run while the view is
        // still held.
        adListener = adRef.get().getAdListener();
    }

    @Override
    public void attachListener() {
        if (adRef != null && adRef.get() != null) {
            this.adRef.get().setAdListener(bannerAdListener);
        }
    }

    @NonNull
    @Override
    public AdInfo createAdInfo(AdView adObject, String placementId, Object bannerView) {
        // The ad unit id serves as the placement id. The placementId and bannerView arguments are
        // not used.
        return new AdInfo(AdSdk.ADMOB, adObject, adObject.getAdUnitId());
    }

    @Nullable
    @Override
    public Object getAdCallback() {
        // Returns no separate callback object, because AdMob events arrive through the listener
        // set on the view.
        return null;
    }

    @Override
    public void onBannerLoaded(@Nullable Object banner) {
        String mediatorName;
        // The mediator name is the mediation adapter class name from the response when there is a
        // response, otherwise AdMob's own name. For example, with no response info the name is the
        // ADMOB name.
        if (adRef.get().getResponseInfo() != null) {
            mediatorName = adRef.get().getResponseInfo().getMediationAdapterClassName();
        } else {
            mediatorName = AdSdk.ADMOB.getName();
        }
        AdInfo adInfo = createAdInfo(adRef.get(), null, null);
        AdTracker.trackResponse(adRef.get().getResponseInfo(), adInfo);
        AdTracker.trackAdView(adRef.get(), adInfo, mediatorName);
        // Maps the mediator name to the network that served the ad. If nothing matches, tracking
        // stops here and adAdapter keeps whatever value it had before.
        AdSdk adSdkBySourceClass = AdNetworkHandlerFactory.getAdSdk(AdSdk.ADMOB, false, mediatorName, AdFormat.BANNER);
        if (adSdkBySourceClass == null) {
            return;
        }
        // For Chartboost, Fyber, Facebook or Vungle this may be the network's inner view found
        // inside the AdView. Otherwise, or if no inner view is found, it is the AdView itself.
        Object view = wrapBannerView(adSdkBySourceClass, adRef.get());
        AdAdapter ah = AdNetworkHandlerFactory.create(adSdkBySourceClass, AdFormat.BANNER, new AdAdapterParams(context, adInfo, view, eventBus, listener, null, null, null));
        // adAdapter is overwritten even when the factory returns null, which drops an adapter left
        // from an earlier load. Only a non-null adapter is told the ad loaded.
        adAdapter = ah;
        if (ah != null) {
            adAdapter.onAdLoaded(view);
        }
    }

    public final AdListener bannerAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Tracking runs before the app's onAdLoaded is called, so the per-network adapter
            // exists by the time the app reacts.
            onBannerLoaded(null);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (adListener != null) {
                adListener.onAdFailedToLoad(loadAdError);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // A displayed event reaches the per-network adapter only if one was created in
            // onBannerLoaded.
            if (adAdapter != null) {
                adAdapter.onAdDisplayed(null);
            }
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // Close handling is posted to the main thread. There the adapter is stopped first,
            // then handleAdClosed runs, and the app's onAdClosed comes last.
            ClassUtils.runOnMainThread(() -> {
                if (adAdapter != null)
                    adAdapter.onStop();
                handleAdClosed();
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            });
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (adListener != null) {
                adListener.onAdImpression();
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (adListener != null) {
                adListener.onAdClicked();
            }
        }
    };

    /**
     * Returns the network's inner banner view found inside adObject, when that network's SDK class
     * is present and a view is found. In every other case it returns adObject unchanged.
     */
    public final Object wrapBannerView(AdSdk adSdk, Object adObject) {
        switch (adSdk) {
            // This case has an empty block and no break, so Fyber falls through into the
            // Chartboost search for a Banner.
            case FYBER: {}
            case CHARTBOOST: {
                // The class check comes before Banner is used, so the lookup is skipped when that
                // SDK is not on the classpath.
                if (ClassUtils.isClassAvailable("com.chartboost.sdk.ads.Banner")) {
                    AdConfigHolder adConfig = (AdConfigHolder) AdapterRegistry.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.BANNER);
                    // The md value from this network's banner config is passed to the view search.
                    Integer md = adConfig
                            .getFviewConfig().getMd();

                    Banner wrappedAdObject = AdViewFactory.findObject(AdSdkListenerKey.UNCACHEABLE, Banner.class, adObject, md);
                    // If no inner view is found, break leads to returning the AdView itself.
                    if (wrappedAdObject != null) {
                        return wrappedAdObject;
                    }
                }
            } break;
            case FACEBOOK: {
                if (ClassUtils.isClassAvailable("com.facebook.ads.AdView")) {
                    AdConfigHolder adConfig = (AdConfigHolder) AdapterRegistry.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.BANNER);
                    Integer md = adConfig
                            .getFviewConfig().getMd();

                    com.facebook.ads.AdView wrappedAdObject = AdViewFactory.findObject(AdSdkListenerKey.FACEBOOK_BANNER_ADMOB_VIEW, com.facebook.ads.AdView.class, adObject, md);
                    if (wrappedAdObject != null) {
                        return wrappedAdObject;
                    }
                }
            } break;
            case VUNGLE: {
                if (ClassUtils.isClassAvailable("com.vungle.warren.ui.view.VungleBannerView")) {
                    AdConfigHolder adConfig = (AdConfigHolder) AdapterRegistry.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.BANNER);
                    Integer md = adConfig
                            .getFviewConfig().getMd();

                    VungleBannerView wrappedAdObject = AdViewFactory.findObject(AdSdkListenerKey.VUNGLE_BANNER_VIEW, VungleBannerView.class, adObject, md);
                    if (wrappedAdObject != null) {
                        return wrappedAdObject;
                    }
                }
            } break;
        }
        return adObject;
    }
}
