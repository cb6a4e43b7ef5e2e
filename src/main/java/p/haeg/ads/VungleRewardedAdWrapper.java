/*
 * Wraps a Vungle rewarded ad so that the SDK's tracking runs ahead of the app's PlayAdCallback.
 * adCallback forwards every Vungle event to playAdCallback. The tracking adapter is only created
 * when playback starts, so close, stop and click are tracked only after onAdStart; the other
 * events are relayed without tracking.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.mediators.vungle.rewarded.VungleRewardedAd;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

public class VungleRewardedAdWrapper extends BaseAdAdapter<VungleRewardedAd> {

    /**
     * Marked nullable although the constructor requires it, so every forward checks it.
     */
    @Nullable
    public final PlayAdCallback playAdCallback;

    public final PlayAdCallback adCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {
            // A new VungleRewardedAdapter is built on each start, replacing any earlier one, and
            // is told of the display with null as the ad object.
            adAdapter = new VungleRewardedAdapter(new AdAdapterParams(context, createAdInfo(adRef.get(), null, null), adRef.get(), eventBus, listener, null, null, null));
            adAdapter.onAdDisplayed(null);
            if (playAdCallback != null) {
                playAdCallback.onAdStart(id);
            }
        }

        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
            if (adAdapter != null) {
                adAdapter.onAdClosed();
                adAdapter.onStop();
            }
            if (playAdCallback != null) {
                playAdCallback.onAdEnd(id, completed, isCTAClicked);
            }
        }

        @Override
        public void onAdEnd(String id) {
            if (adAdapter != null) {
                adAdapter.onAdClosed();
            }
            if (playAdCallback != null) {
                playAdCallback.onAdEnd(id);
            }
        }

        @Override
        public void onAdClick(String id) {
            if (adAdapter != null) {
                adAdapter.onAdClicked();
            }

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

        @Override
        public void creativeId(String creativeId) {
            if (playAdCallback != null) {
                playAdCallback.creativeId(creativeId);
            }
        }
    };

    public VungleRewardedAdWrapper(@NonNull EventsBridge eventsBridge,
                                   @Nullable AHListener listener,
                                   @NonNull PlayAdCallback playAdCallback,
                                   @NonNull VungleRewardedAd rewardedAd) {
        super(eventsBridge, listener, rewardedAd, AdFormat.REWARDED);
        this.playAdCallback = playAdCallback;
        initialize();
    }

    /** The app's callback is handed over at construction. */
    @Override
    public void saveOriginalListener() {

    }

    @NonNull
    @Override
    public Object getAdCallback() {
        return adCallback;
    }

    /** The app passes ours (getAdCallback()) to Vungle's play call. */
    @Override
    public void attachListener() {

    }

    /**
     * When called from onAdStart, placementId is null, so the placement id stays null and only the
     * reference id from the ad identifies it.
     */
    @NonNull
    @Override
    public AdInfo createAdInfo(VungleRewardedAd adObject, String placementId, Object mediationEvent) {
        AdInfo adInfo = new AdInfo(AdSdk.VUNGLE, adObject, adObject.getPlacementReferenceId());
        adInfo.setPlacementId(placementId);
        return adInfo;
    }

}
