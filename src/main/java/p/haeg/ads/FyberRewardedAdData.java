package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

/**
 * Holds a Fyber full-screen ad: its ids, the VAST document its spot plays (its tag; none for an
 * MRAID ad, whose page gives it) and the activity it shows in, which stop() closes.
 */
public class FyberRewardedAdData extends ActivityAdHolder {

    @NonNull
    public final FyberAdWrapper fyberAd;

    public FyberRewardedAdData(@Nullable Object adView, @NonNull AdInfo adInfo, @NonNull FyberAdWrapper fyberAd) {
        super(adView, adInfo);
        this.fyberAd = fyberAd;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.FYBER;
    }

    @Nullable
    @Override
    public String getPlacementId() {
        // The wrapper's placement, which may be null.
        return fyberAd.placement;
    }

    @Nullable
    @Override
    public String getTag() {
        // The first call reads and caches the VAST document; it stays null for an MRAID ad.
        return fyberAd.getVastTag();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        // The size follows the wrapper's format, whatever full-screen format that is.
        return new AdSize(fyberAd.getAdFormat());
    }
}
