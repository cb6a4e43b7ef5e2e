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

/**
 * Wraps the app's Facebook rewarded listener, forwarding each callback after the internal handler
 * has seen it.
 */
public class FacebookRewardedAd extends BaseAdAdapter<RewardedVideoAd> {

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
            if (adHandler != null) {
                adHandler.onAdImpression(ad);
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
            if (adHandler != null) {
                adHandler.onAdClosed();
            }
            if (externalListener != null) externalListener.onRewardedVideoClosed();
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            // Only the ad this adapter wraps gets a new handler, while loads of other ads are
            // passed on to the app untouched.
            if (adRef.get() == ad) {
                // Drops any earlier handler before building one for the freshly loaded ad.
                resetAdHandler();
                adHandler = new FacebookRewardedAdHandler(new AdWrapper(adContext, createAdData((RewardedVideoAd) adRef.get(), null, null), adRef.get(), eventBus, ahListener, null, null, null));
                adHandler.onAdLoaded(adRef.get());
            }
            if (externalListener != null) externalListener.onAdLoaded(ad);
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (adHandler != null) {
                adHandler.onAdClicked();
            }
            if (externalListener != null) externalListener.onAdClicked(ad);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Errors are only forwarded to the app; no handler exists yet if loading failed.
            if (externalListener != null) externalListener.onError(ad, adError);
        }
    };

    public FacebookRewardedAd(@NonNull AdContext context, @Nullable AHListener ahListener, @Nullable RewardedVideoAd adRef, @NonNull S2SRewardedVideoAdListener adListener) {
        super(context, ahListener, adRef, AdFormat.REWARDED);
        this.externalListener = adListener;
    }

    @Nullable
    @Override
    public Object getAdView() {
        // Returns the wrapping listener, which the app should register with the ad in place of its
        // own so callbacks pass through here.
        return getListenerObject();
    }

    @NonNull
    public AdInfo createAdData(RewardedVideoAd adObject, String s, Object o) {
        // The two extra parameters are ignored; only the ad object and its placement id are used.
        return new AdInfo(AdSdk.FACEBOOK, adObject, adObject.getPlacementId());
    }

    @Nullable
    @Override
    public Object getListenerObject() {
        return adListener;
    }

    @Override
    public void pause() {

    }

    @Override
    public void release() {

    }

    @Override
    public void destroy() {
        super.destroy();
        // Dropping the external listener stops any later callbacks from reaching the app.
        externalListener = null;
    }
}
