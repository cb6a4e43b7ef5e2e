package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Holder of an Audience Network interstitial: the ad, what the host told of it, and the
 * AudienceNetworkActivity that shows it, which stopping the ad finishes.
 */
public class FacebookInterstitialHandler extends ActivityFinishingHolder {

    public FacebookInterstitialHandler(@Nullable Object ad, @NonNull AdInfo adInfo) {
        super(ad, adInfo);
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FACEBOOK;
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        // Every ad held here reports interstitial size, also the rewarded ads that
        // FacebookRewardedAdHandler binds here.
        return new AdSize(AdFormat.INTERSTITIAL);
    }
}
