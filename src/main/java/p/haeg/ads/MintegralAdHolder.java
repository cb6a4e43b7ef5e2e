package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

/**
 * Holder of a Mintegral full-screen ad (interstitial, interstitial video or rewarded): the ad, what
 * the host told of it, and the MBRewardVideoActivity that shows it, which stopping the ad finishes.
 */
public class MintegralAdHolder extends ActivityFinishingHolder {

    public MintegralAdHolder(@Nullable Object ad, @NonNull AdInfo adInfo) {
        super(ad, adInfo);
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MINTEGRAL;
    }

    @Nullable
    @Override
    public String getPlacementId() {
        // The placement comes from what the host told of the ad, not from the ad object itself.
        return adInfo.getPlacementId();
    }
}
