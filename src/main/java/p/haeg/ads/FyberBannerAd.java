/*
 * Adapts a Fyber banner wrapper for verification by exposing its own BannerListener,
 * internalListener, as the ad callback through getAdCallback. Every event is forwarded to the
 * caller's listener given to the constructor. Only onShow does work first: it refreshes state,
 * builds an AdInfo from the wrapper's placement, replaces its ad unit id with the shown id, and
 * creates a FyberBannerAdapter that it tells the ad has loaded, using the wrapper's container.
 * initialize is called last in the constructor, after wrappedListener is assigned.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.mediators.fyber.banner.FyberBannerWrapper;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;

public class FyberBannerAd extends BaseAdAdapter<FyberBannerWrapper> {

    public final BannerListener wrappedListener;

    /**
     * The field initializer runs before the constructor body, but wrappedListener is read only
     * when a callback fires, and every forward checks it for null.
     */
    public final BannerListener internalListener = new BannerListener() {
        @Override
        public void onLoad(@NonNull String s) {
            if (wrappedListener != null) {
                wrappedListener.onLoad(s);
            }
        }

        @Override
        public void onShow(@NonNull String s, @NonNull ImpressionData impressionData) {
            refreshState();
            // The last two arguments are ignored by createAdInfo.
            AdInfo fyberAdInstance = createAdInfo(adRef.get(), null, null);
            // Replaces the placement-based id with the id passed to onShow.
            fyberAdInstance.setAdUnitId(s);
            // Each show builds a new adapter, replacing any earlier one, so verification is bound
            // to the wrapper as it is at that moment.
            adAdapter = new FyberBannerAdapter(new AdAdapterParams(context, fyberAdInstance, adRef.get(), eventBus, listener, null, null, null));
            if (adAdapter != null) {
                adAdapter.onAdLoaded(adRef.get().getContainer());
            }
            if (wrappedListener != null) {
                wrappedListener.onShow(s, impressionData);
            }
        }

        @Override
        public void onError(@NonNull String s, BannerError bannerError) {
            if (wrappedListener != null) {
                wrappedListener.onError(s, bannerError);
            }
        }

        @Override
        public void onClick(@NonNull String s) {
            if (wrappedListener != null) {
                wrappedListener.onClick(s);
            }
        }

        @Override
        public void onRequestStart(@NonNull String s) {
            if (wrappedListener != null) {
                wrappedListener.onRequestStart(s);
            }
        }
    };

    public FyberBannerAd(@NonNull EventsBridge adContext, @Nullable AHListener listener, @NonNull FyberBannerWrapper fyberBannerWrapper, @NonNull BannerListener listenerX) {
        super(adContext, listener, fyberBannerWrapper, AdFormat.BANNER);
        wrappedListener = listenerX;
        initialize();
    }

    @NonNull
    @Override
    public AdInfo createAdInfo(FyberBannerWrapper fyberBannerWrapper, String placementId, Object extra) {
        // The placementId argument is not read; the id is taken from the wrapper itself.
        AdInfo adInstance = new AdInfo(AdSdk.FYBER, fyberBannerWrapper, fyberBannerWrapper.getPlacementId());
        return adInstance;
    }

    /**
     * Left empty; events reach the caller only through internalListener forwarding to
     * wrappedListener.
     */
    @Override
    public void attachListener() {
    }

    @Override
    @Nullable
    public Object getAdCallback() {
        return internalListener;
    }

    @Override
    public void saveOriginalListener() {

    }


}
