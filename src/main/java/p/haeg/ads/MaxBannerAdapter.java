/*
 * Wraps a MaxAdView banner. saveOriginalListener reads the view's current listener through
 * MaxAdHelper, attachListener swaps in adListener only when one was found, and release restores
 * it. On each load, adListener builds AdInfo from the MaxAd's creative id, unit id and network
 * credentials, and maps the serving network's adapter name to an AdSdk. It then resolves the inner
 * view for AppLovin or Vungle line items and creates a network handler, which receives load and
 * display events. Every callback ends by forwarding to the app's listener.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.vungle.warren.VungleBanner;

public class MaxBannerAdapter extends BaseAdAdapter<MaxAdView> {

    /**
     * The app's listener. It is null when the lookup threw or returned something other than a
     * MaxAdViewAdListener, and then adListener is never attached.
     */
    public MaxAdViewAdListener bannerListener;

    public MaxBannerAdapter(@NonNull EventsBridge eventsBridge, @Nullable AHListener publisherListener, @NonNull MaxAdView adView) {
        super(eventsBridge, publisherListener, adView, AdFormat.BANNER);
        initialize();
    }

    @Override
    public void saveOriginalListener() {
        // Any exception from the lookup is logged and leaves bannerListener null.
        try {
            Object listener = MaxAdHelper.INSTANCE.getAdListener(adRef.get());

            if (listener instanceof MaxAdViewAdListener) {
                this.bannerListener = (MaxAdViewAdListener) listener;
            }
        } catch (Exception e) {
            Logger2.logError(e.getMessage(), true);
        }
    }

    @Override
    @Nullable
    public Object getAdCallback() {
        // Returns adListener even when attachListener did not install it.
        return adListener;
    }

    @Override
    public void attachListener() {
        // Without an app listener the view keeps its current listener, so this adapter receives no
        // callbacks.
        if (bannerListener != null) {
            adRef.get().setListener(adListener);
        }
    }

    /**
     * Gives the view the app's listener back before the base release.
     */
    @Override
    public void release() {
        if (adRef.get() != null && bannerListener != null) {
            adRef.get().setListener(bannerListener);
        }
        super.release();
    }

    public final MaxAdViewAdListener adListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            refreshState();

            // A local AdInfo built from the view and its unit id, then filled from the loaded
            // MaxAd.
            AdInfo adHolder = createAdInfo(adRef.get(), null, null);
            adHolder.setCreativeId(ad.getCreativeId());
            adHolder.setAdUnitId(ad.getAdUnitId());
            adHolder.setNetworkCredentials(MaxAdHelper.INSTANCE.getNetworkCredentials(ad));
            String adapterName = MaxAdHelper.INSTANCE.getNetworkAdapterName(ad);
            AdSdk networkName = AdNetworkHandlerFactory.getAdSdk(AdSdk.MAX, false, adapterName, AdFormat.BANNER);
            // An unmapped adapter name creates no handler: the app still hears the load, and
            // adAdapter keeps whatever it held before.
            if (networkName == null) {
                if (bannerListener != null) {
                    bannerListener.onAdLoaded(ad);
                }
                return;
            }
            // The handler gets the resolved inner view when one is found, otherwise the MaxAd
            // itself.
            Object resolvedView = resolveAdObject(networkName, ad);
            adAdapter = AdNetworkHandlerFactory.create(networkName, AdFormat.BANNER,
                    new AdAdapterParams(context,
                            adHolder,
                            resolvedView,
                            eventBus,
                            listener,
                            null,
                            null,
                            null));
            if (adAdapter != null) {
                adAdapter.onAdLoaded(resolvedView);
            }
            if (bannerListener != null) {
                bannerListener.onAdLoaded(ad);
            }
        }


        @Override
        public void onAdDisplayed(MaxAd ad) {
            if (adAdapter != null) {
                // The handler gets the MaxAd here, not the view resolved at load.
                adAdapter.onAdDisplayed(ad);
            }
            if (bannerListener != null) {
                bannerListener.onAdDisplayed(ad);
            }
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
            if (bannerListener != null) {
                bannerListener.onAdExpanded(ad);
            }
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            if (bannerListener != null) {
                bannerListener.onAdCollapsed(ad);
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            if (bannerListener != null) {
                bannerListener.onAdHidden(ad);
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            if (bannerListener != null) {
                bannerListener.onAdClicked(ad);
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (bannerListener != null) {
                bannerListener.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (bannerListener != null) {
                bannerListener.onAdDisplayFailed(ad, error);
            }
        }
    };

    @NonNull
    @Override
    public AdInfo createAdInfo(@NonNull MaxAdView castedAdObject, String placementId, Object extra) {
        return new AdInfo(AdSdk.MAX, castedAdObject, castedAdObject.getAdUnitId());
    }

    /**
     * Searches the line item for an AppLovinAdView or a VungleBanner, using each network's banner
     * config. For example, VUNGLE with its class missing, or with no banner found, returns
     * lineItem unchanged. Any other SDK returns lineItem directly.
     */
    public final Object resolveAdObject(@NonNull AdSdk sdk, @NonNull Object lineItem) {
        switch (sdk) {
            case APPLOVIN: {
                AdConfigHolder config = (AdConfigHolder) AdapterRegistry.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.BANNER);
                // The SDK type is referenced only after the availability check passes.
                if (ClassUtils.isClassAvailable("com.applovin.adview.AppLovinAdView")) {
                    AppLovinAdView adView = AdViewFactory.findObject(AdSdkListenerKey.APPLOVIN_BANNER_OBJECT, AppLovinAdView.class, lineItem, config.getFviewConfig().getMd());
                    if (adView != null) {
                        return adView;
                    }
                }
                break;
            }
            case VUNGLE: {
                AdConfigHolder config = (AdConfigHolder) AdapterRegistry.getInstance().getAdapter(AdSdk.VUNGLE, AdFormat.BANNER);
                if (ClassUtils.isClassAvailable("com.vungle.warren.VungleBanner")) {
                    VungleBanner adView = AdViewFactory.findObject(AdSdkListenerKey.VUNGLE_BANNER_OBJECT, VungleBanner.class, lineItem, config.getFviewConfig().getMd());
                    if (adView != null) {
                        return adView;
                    }
                }
                break;
            }
        }
        return lineItem;
    }

}
