package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.appharbr.sdk.engine.mediators.vungle.rewarded.VungleRewardedAd;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

/**
 * Wraps a Vungle rewarded ad so its play events feed a session while still reaching the
 * publisher's PlayAdCallback.
 */
public class VungleRewardedAdWrapper extends AdWrapper2<VungleRewardedAd> {

    @Nullable
    public final PlayAdCallback playAdCallback;

    /**
     * Handed to the ad as its callback; every event is forwarded to playAdCallback after the
     * session sees it, when one is set.
     */
    public final PlayAdCallback adCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {
            // The session is only created on ad start, so events arriving before it find session
            // null and only reach the publisher.
            session = new VungleRewardedNetwork(new AdWrapper(context, createAdInfo(adReference.get(), null, null), adReference, eventBus, listener, null, null, null));
            session.onDisplayed(null);
            if (playAdCallback != null) {
                playAdCallback.onAdStart(id);
            }
        }

        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
            if (session != null) {
                session.onAdClosed();
                session.onStop();
            }
            if (playAdCallback != null) {
                playAdCallback.onAdEnd(id, completed, isCTAClicked);
            }
        }

        @Override
        public void onAdEnd(String id) {
            if (session != null) {
                session.onAdClosed();
            }
            if (playAdCallback != null) {
                playAdCallback.onAdEnd(id);
            }
        }

        @Override
        public void onAdClick(String id) {
            if (session != null) {
                session.click();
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

        public void creativeId(String creativeId) {

        }
    };

    public VungleRewardedAdWrapper(@NonNull EventsBridge eventsBridge,
                                   @Nullable AHListener listener,
                                   @NonNull PlayAdCallback playAdCallback,
                                   @NonNull VungleRewardedAd rewardedAd) {
        super(eventsBridge, listener, rewardedAd, AdFormat.REWARDED);
        // Must be set before init(), so the callback has its target by the time the base class
        // wires things up.
        this.playAdCallback = playAdCallback;
        init();
    }

    @Override
    public void onCleanup() {

    }

    @NonNull
    @Override
    public Object getAdCallback() {
        return adCallback;
    }

    @Override
    public void onReady() {

    }

    @NonNull
    @Override
    public AdInfo createAdInfo(VungleRewardedAd adObject, String placementId, Object mediationEvent) {
        // The placement reference id comes from the ad object itself, so adObject must not be
        // null.
        AdInfo adInfo = new AdInfo(AdSdk.VUNGLE, adObject, adObject.getPlacementReferenceId());
        adInfo.setPlacementId(placementId);
        return adInfo;
    }

}
