/*
 * Wraps a Vungle interstitial through a play callback. getAdCallback hands out adPlayCallback,
 * which handles each play event and then forwards it to the app's playCallback. A start creates a
 * fresh VungleInterstitialAdapter and reports the display. End and click events go to that
 * adapter. saveOriginalListener and attachListener are empty because the app's callback comes in
 * through the constructor.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.mediators.vungle.interstitial.VungleInterstitialAd;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

public class VungleInterstitialAdWrapper extends BaseAdAdapter<VungleInterstitialAd> {

    /**
     * The app's own callback. Every event in adPlayCallback is forwarded to it.
     */
    public final PlayAdCallback playCallback;

    public VungleInterstitialAdWrapper(@NonNull EventsBridge context, @Nullable AHListener listener, @NonNull VungleInterstitialAd adObject, @NonNull PlayAdCallback playCallback) {
        super(context, listener, adObject, AdFormat.INTERSTITIAL);
        this.playCallback = playCallback;
        initialize();
    }

    public final PlayAdCallback adPlayCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String pid) {
            // A new adapter is built on each start and replaces any previous one, so end and click
            // events go to the latest start.
            adAdapter = new VungleInterstitialAdapter(new AdAdapterParams(context, createAdInfo(adRef.get(), null, null), adRef.get(), eventBus, listener, null, null, null));
            adAdapter.onAdDisplayed(adRef.get());
            if (playCallback != null) {
                playCallback.onAdStart(pid);
            }
        }

        @Override
        public void creativeId(String id) {
            if (playCallback != null) {
                playCallback.creativeId(id);
            }
        }

        @Override
        public void onAdEnd(String pid, boolean completed, boolean isCTAClicked) {
            // This end, which carries the completion flags, both closes and stops the adapter. The
            // one-argument end below only closes it.
            if (adAdapter != null) {
                adAdapter.onAdClosed();
                adAdapter.onStop();
            }
            if (playCallback != null) {
                playCallback.onAdEnd(pid, completed, isCTAClicked);
            }
        }


        @Override
        public void onAdEnd(String pid) {
            if (adAdapter != null) {
                adAdapter.onAdClosed();
            }
            if (playCallback != null) {
                playCallback.onAdEnd(pid);
            }
        }

        @Override
        public void onAdClick(String pid) {
            if (adAdapter != null) {
                adAdapter.onAdClicked();
            }
            if (playCallback != null) {
                playCallback.onAdClick(pid);
            }
        }

        @Override
        public void onAdRewarded(String pid) {
            // Reward, leave-application, error and viewed events are only forwarded, with no
            // tracking.
            if (playCallback != null) {
                playCallback.onAdRewarded(pid);
            }
        }

        @Override
        public void onAdLeftApplication(String pid) {
            if (playCallback != null) {
                playCallback.onAdLeftApplication(pid);
            }
        }

        @Override
        public void onError(String pid, VungleException exception) {
            if (playCallback != null) {
                playCallback.onError(pid, exception);
            }
        }

        @Override
        public void onAdViewed(String pid) {
            if (playCallback != null) {
                playCallback.onAdViewed(pid);
            }
        }
    };

    @NonNull
    @Override
    public AdInfo createAdInfo(VungleInterstitialAd vungleInterstitialAd, String placementId, Object extra) {
        // The placement reference id serves as the placement id. The other two arguments are not
        // used.
        return new AdInfo(AdSdk.VUNGLE, vungleInterstitialAd, vungleInterstitialAd.getPlacementReferenceId());
    }
    @Override
    public void saveOriginalListener() {

    }

    @NonNull
    @Override
    public Object getAdCallback() {
        return adPlayCallback;
    }

    @Override
    public void attachListener() {

    }
}
