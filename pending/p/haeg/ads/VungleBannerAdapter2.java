package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

/**
 * Wraps a VungleBanner so its play callbacks pass through internalCallback first. Each callback is
 * then forwarded to the callback given by the caller.
 */
public class VungleBannerAdapter2 extends BaseAdAdapter<VungleBanner> {
    public final PlayAdCallback playAdCallback;
    /**
     * getCallback hands this instance out, so every PlayAdCallback method here must forward to
     * playAdCallback or that event is lost for the caller.
     */
    public final PlayAdCallback internalCallback = new PlayAdCallback() {
        public void creativeId(String creativeId) {

        }

        @Override
        public void onAdStart(String id) {
            // Tracking starts, and a new event tracker is built and attached, on every ad start. A
            // repeated start replaces the previous tracker.
            startTracking();
            VungleBannerAdapter2.this.eventTracker = new VungleBannerAdapter(
                    new AdWrapper(adContext, createAdWrapper(adReference.get(), null, null), adReference.get(), adParams, ahListener, null, null, null));
            VungleBannerAdapter2.this.eventTracker.attachAd(adReference.get());
            if (playAdCallback != null) {
                playAdCallback.onAdStart(id);
            }
        }

        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
            if (playAdCallback != null) {
                playAdCallback.onAdEnd(id, completed, isCTAClicked);
            }
        }

        @Override
        public void onAdEnd(String id) {
            // The tracker exists only after onAdStart, so an end without a start skips onStop.
            if (eventTracker != null) {
                eventTracker.onStop();
            }
            if (playAdCallback != null) {
                playAdCallback.onAdEnd(id);
            }
        }

        @Override
        public void onAdClick(String id) {
            if (playAdCallback != null) {
                playAdCallback.onAdClick(id);
            }
        }

        @Override
        public void onAdRewarded(String id) {
            if (playAdCallback != null) {
                playAdCallback.onAdRewarded(id);
            }
        }

        @Override
        public void onAdLeftApplication(String id) {
            if (playAdCallback != null) {
                playAdCallback.onAdLeftApplication(id);
            }
        }

        @Override
        public void onError(String id, VungleException exception) {
            if (playAdCallback != null) {
                playAdCallback.onError(id, exception);
            }
        }

        @Override
        public void onAdViewed(String id) {
            if (playAdCallback != null) {
                playAdCallback.onAdViewed(id);
            }
        }
    };

    public VungleBannerAdapter2(@NonNull AdContext adContext, @Nullable AHListener listener,
            @NonNull VungleBanner interstitialAd, @NonNull PlayAdCallback adRewardedCallback) {
        super(adContext, listener, interstitialAd, AdFormat.BANNER);
        // The caller's callback is stored before initialize() runs, so it is set before any
        // forwarding can happen.
        this.playAdCallback = adRewardedCallback;
        initialize();
    }

    @Override
    public void clearListeners() {

    }

    @NonNull
    public AdInfo createAdWrapper(VungleBanner banner, String mediationNetwork, Object mediationProviderVersion) {
        return new AdInfo(AdSdk.VUNGLE, banner);
    }


    @Override
    public @Nullable Object getCallback() {
        return internalCallback;
    }

    @Override
    public void releaseResources() {
    }
}
