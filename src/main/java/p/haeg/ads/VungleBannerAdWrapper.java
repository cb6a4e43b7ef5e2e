/*
 * Wraps a Vungle banner and puts its own play callback between the ad and the app's callback,
 * which it receives at construction. Each event is passed on to the app's callback when one is
 * set. On ad start the wrapper first builds a fresh VungleBannerAdapter from the current ad and
 * reports the ad as loaded, and the single-argument ad end stops that adapter.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.VungleBanner;
import com.vungle.warren.error.VungleException;

public class VungleBannerAdWrapper extends BaseAdAdapter<VungleBanner> {
    /**
     * The app's callback; every forward checks it for null first.
     */
    public final PlayAdCallback playAdCallback;
    /**
     * Returned by getAdCallback; each method does the wrapper's own work, if it has any, before
     * forwarding, so the app hears of an event after the adapter has.
     */
    public final PlayAdCallback internalCallback = new PlayAdCallback() {
        @Override
        public void creativeId(String creativeId) {
            if (playAdCallback != null) {
                playAdCallback.creativeId(creativeId);
            }
        }

        @Override
        public void onAdStart(String id) {
            // The previous handler is dropped, and a new one is built and told of the ad, on every
            // ad start. A repeated start replaces the previous handler.
            refreshState();
            // Built from adRef.get() at the moment of the start, with the wrapper's context, event
            // bus and listener, so it follows the ad that is starting now.
            adAdapter = new VungleBannerAdapter(
                    new AdAdapterParams(context, createAdInfo(adRef.get(), null, null), adRef.get(), eventBus, listener, null, null, null));
            adAdapter.onAdLoaded(adRef.get());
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
            // When no adapter is set, the end is only forwarded.
            if (adAdapter != null) {
                adAdapter.onStop();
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

    /**
     * Takes the app's callback as adRewardedCallback and the banner as interstitialAd; the
     * callback is stored before initialize() runs.
     */
    public VungleBannerAdWrapper(@NonNull EventsBridge adContext, @Nullable AHListener listener,
            @NonNull VungleBanner interstitialAd, @NonNull PlayAdCallback adRewardedCallback) {
        super(adContext, listener, interstitialAd, AdFormat.BANNER);
        this.playAdCallback = adRewardedCallback;
        initialize();
    }

    /** The app's callback is handed over at construction. */
    @Override
    public void saveOriginalListener() {

    }

    @NonNull
    @Override
    public AdInfo createAdInfo(VungleBanner banner, String placementId, Object extra) {
        // placementId and extra are ignored; only the SDK tag and the banner go into the info.
        return new AdInfo(AdSdk.VUNGLE, banner);
    }


    @Override
    public @Nullable Object getAdCallback() {
        return internalCallback;
    }

    /** The app passes ours (getAdCallback()) to Vungle's play call. */
    @Override
    public void attachListener() {
    }
}
