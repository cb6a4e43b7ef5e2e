/*
 * Sits between a RewardedVideoAd and the app's S2SRewardedVideoAdListener. The app registers
 * adListener, which both getAdCallback and getAdView return, and every callback is forwarded to
 * the app's listener. The load, impression, click and close callbacks are also reported to a
 * FacebookRewardedAdHandler. That handler is created in onAdLoaded, and only when the loaded ad is
 * the tracked one, so impressions, clicks and closes that arrive before such a load are only
 * forwarded. release lets the base release and then drops the app listener.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;

public class FacebookRewardedAd extends BaseAdAdapter<RewardedVideoAd> {

    /**
     * Set to null by release; each forwarding call checks for null, so callbacks that arrive after
     * release reach only the handler.
     */
    public S2SRewardedVideoAdListener externalListener;
    public final S2SRewardedVideoAdListener adListener = new S2SRewardedVideoAdListener() {
        @Override
        public void onRewardedVideoCompleted() {
            if (externalListener != null) {
                externalListener.onRewardedVideoCompleted();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (adAdapter != null) {
                adAdapter.onAdDisplayed(ad);
            }
            if (externalListener != null) externalListener.onLoggingImpression(ad);
        }

        @Override
        public void onRewardServerSuccess() {
            if (externalListener != null) externalListener.onRewardServerSuccess();
        }

        @Override
        public void onRewardServerFailed() {
            if (externalListener != null) externalListener.onRewardServerFailed();
        }

        @Override
        public void onRewardedVideoClosed() {
            if (adAdapter != null) {
                adAdapter.onAdClosed();
            }
            if (externalListener != null) externalListener.onRewardedVideoClosed();
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            // This is a reference comparison, so a load reported for a different RewardedVideoAd
            // instance is only forwarded and builds no handler.
            if (adRef.get() == ad) {
                refreshState();
                // A repeated load of the tracked ad builds a new handler that replaces the
                // previous one.
                adAdapter = new FacebookRewardedAdHandler(new AdAdapterParams(context, createAdInfo(adRef.get(), null, null), adRef.get(), eventBus, listener, null, null, null));
                adAdapter.onAdLoaded(adRef.get());
            }
            if (externalListener != null) externalListener.onAdLoaded(ad);
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (adAdapter != null) {
                adAdapter.onAdClicked();
            }
            if (externalListener != null) externalListener.onAdClicked(ad);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Errors are only forwarded; the handler never learns about a failed load.
            if (externalListener != null) externalListener.onError(ad, adError);
        }
    };

    public FacebookRewardedAd(@NonNull EventsBridge context, @Nullable AHListener ahListener, @Nullable RewardedVideoAd adRef, @NonNull S2SRewardedVideoAdListener adListener) {
        super(context, ahListener, adRef, AdFormat.REWARDED);
        this.externalListener = adListener;
    }

    @Nullable
    public Object getAdView() {
        return getAdCallback();
    }

    @NonNull
    @Override
    public AdInfo createAdInfo(RewardedVideoAd adObject, String placementId, Object extra) {
        // The placementId and extra arguments are ignored. The placement is read from the ad
        // object itself, which therefore must not be null.
        return new AdInfo(AdSdk.FACEBOOK, adObject, adObject.getPlacementId());
    }

    @Nullable
    @Override
    public Object getAdCallback() {
        return adListener;
    }

    /** The app's listener is handed over at construction. */
    @Override
    public void saveOriginalListener() {
    }

    /** The app registers ours (getAdCallback()) with the ad. */
    @Override
    public void attachListener() {
    }

    @Override
    public void release() {
        super.release();
        externalListener = null;
    }
}
