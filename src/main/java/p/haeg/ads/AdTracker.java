/*
 * Copies what Google Mobile Ads reports about a served ad into the AdInfo the SDK keeps for it.
 * The adapter class name comes from ResponseInfo, while the ad unit id comes from a banner view,
 * interstitial or rewarded interstitial, along with a caller-given mediator name. Every value goes
 * through put, which drops nulls.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Records in an ad's AdInfo what Google Mobile Ads tells of the ad it served.
 */
public class AdTracker {

    public static void trackResponse(@Nullable ResponseInfo responseInfo, @NonNull AdInfo adInfo) {
        if (responseInfo != null) {
            put(adInfo, "adapter", responseInfo.getMediationAdapterClassName());
        }
    }

    public static void trackAdView(@NonNull AdView adView, @NonNull AdInfo adInfo, @Nullable String mediatorName) {
        // The ad unit id is filled only when the AdInfo has none, so an id set earlier is kept;
        // the three overloads differ only in the ad type read.
        if (adInfo.getAdUnitId() == null) {
            adInfo.setAdUnitId(adView.getAdUnitId());
        }
        put(adInfo, "mediator", mediatorName);
    }

    public static void trackAdView(@NonNull InterstitialAd ad, @NonNull AdInfo adInfo, @Nullable String mediatorName) {
        if (adInfo.getAdUnitId() == null) {
            adInfo.setAdUnitId(ad.getAdUnitId());
        }
        put(adInfo, "mediator", mediatorName);
    }

    public static void trackAdView(@NonNull RewardedInterstitialAd ad, @NonNull AdInfo adInfo, @Nullable String mediatorName) {
        if (adInfo.getAdUnitId() == null) {
            adInfo.setAdUnitId(ad.getAdUnitId());
        }
        put(adInfo, "mediator", mediatorName);
    }

    private static void put(@NonNull AdInfo adInfo, @NonNull String key, @Nullable Object value) {
        if (value == null) {
            return;
        }
        // Writes a fresh copy of the extra data back rather than changing the map the AdInfo
        // returned; a repeated key overwrites the earlier value.
        Map<String, Object> data = adInfo.getExtraData() == null ? new HashMap<>() : new HashMap<>(adInfo.getExtraData());
        data.put(key, value);
        adInfo.setExtraData(data);
    }
}
