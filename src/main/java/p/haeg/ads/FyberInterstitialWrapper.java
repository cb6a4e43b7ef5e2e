/*
 * Wraps a Fyber interstitial so that its callbacks reach both the tracking adapter and the
 * publisher. adListener is the callback handed out by getAdCallback. When an ad becomes available,
 * it builds an AdInfo and an adapter through FyberAdNetworkFactory. Display, click and hide go to
 * that adapter first, then to the publisher listener, and hide also releases the wrapper. Show
 * failure, unavailability and request start go only to the publisher.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.mediators.fyber.interstitial.FyberInterstitialAd;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;

public class FyberInterstitialWrapper extends BaseAdAdapter<FyberInterstitialAd> {

    public final com.fyber.fairbid.ads.interstitial.InterstitialListener publisherListener;

    public FyberInterstitialWrapper(@NonNull EventsBridge eventsBridge, @Nullable AHListener listener, @NonNull FyberInterstitialAd ad, @NonNull com.fyber.fairbid.ads.interstitial.InterstitialListener adListener) {
        super(eventsBridge, listener, ad, AdFormat.INTERSTITIAL);
        this.publisherListener = adListener;
        // publisherListener is assigned before initialize() runs, and adListener, set by a field
        // initializer, already exists by then.
        initialize();
    }

    @Override
    public void attachListener() {
    }

    public final InterstitialListener adListener = new InterstitialListener() {
        @Override
        public void onAvailable(@NonNull String placementId) {
            AdInfo adInfo = createAdInfo(adRef.get(), null, null);
            // The placement id from the callback is set as the ad unit id.
            adInfo.setAdUnitId(placementId);

            // Each availability callback replaces any earlier adapter. If the factory returns
            // null, later callbacks skip the adapter and reach only the publisher.
            adAdapter = new FyberAdNetworkFactory()
                    .createAdapter(new AdAdapterParams(context, adInfo, adRef.get(), eventBus, listener, null, null, null));

            if (adAdapter != null) {
                adAdapter.onAdLoaded(adRef.get());
            }

            if (publisherListener != null) {
                publisherListener.onAvailable(placementId);
            }
        }

        @Override
        public void onShow(@NonNull String placementId, @NonNull ImpressionData impressionData) {
            if (adAdapter != null) {
                adAdapter.onAdDisplayed(adRef.get());
            }

            if (publisherListener != null) {
                publisherListener.onShow(placementId, impressionData);
            }
        }

        @Override
        public void onClick(@NonNull String placementId) {
            if (adAdapter != null) {
                adAdapter.onAdClicked();
            }

            if (publisherListener != null) {
                publisherListener.onClick(placementId);
            }
        }

        @Override
        public void onHide(@NonNull String placementId) {
            if (adAdapter != null) {
                adAdapter.onAdClosed();
            }

            // Release happens after the adapter sees the close but before the publisher's onHide
            // is called.
            release();

            if (publisherListener != null) {
                publisherListener.onHide(placementId);
            }
        }

        @Override
        public void onShowFailure(@NonNull String placementId, @NonNull ImpressionData impressionData) {
            if (publisherListener != null) {
                publisherListener.onShowFailure(placementId, impressionData);
            }
        }

        @Override
        public void onUnavailable(@NonNull String placementId) {
            if (publisherListener != null) {
                publisherListener.onUnavailable(placementId);
            }
        }

        @Override
        public void onRequestStart(@NonNull String placementId) {
            if (publisherListener != null) {
                publisherListener.onRequestStart(placementId);
            }
        }
    };

    @Nullable
    @Override
    public Object getAdCallback() {
        return adListener;
    }

    @NonNull
    @Override
    public AdInfo createAdInfo(FyberInterstitialAd adObject, String adUnitId, Object uid) {
        // The adUnitId and uid arguments are ignored; the placement id comes from the ad object,
        // or is null when there is none.
        return new AdInfo(AdSdk.FYBER, adObject, adObject != null ? adObject.getPlacementId() : null);
    }

    @Override
    public void saveOriginalListener() {

    }
}
