/*
 * Resolves a placement id from the network credentials and builds a rewarded-format VungleAdData
 * with it. The ad label, markup and market id are then read from the current activity through that
 * helper. attachView loads the advertisement from the activity, stop releases the helper and
 * closes the activity, and release frees the holder, the helper and AdInfo.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Vungle full-screen ad holder (the rewarded ad, and the interstitial shown in the same activity);
 * ids and markup come from the current activity, not the ad object.
 */
public class VungleRewardedWrapper extends AdViewHolder {

    public final VungleAdData vungleHelper;
    public final AdInfo adInfo;

    public VungleRewardedWrapper(Object rewardedAd, AdInfo adInfo, VungleDataAdapter config) {
        setViewRef(new WeakReference<>(rewardedAd));
        // adInfo must be assigned before the helper is built, because getPlacementId, called in
        // that constructor argument, reads adInfo.
        this.adInfo = adInfo;
        vungleHelper = new VungleAdData(
                config,
                adInfo.getSdk(),
                AdFormat.REWARDED,
                AdSdkListenerKey.VUNGLE_REWARDED_ADVERTISEMENT,
                getPlacementId()
        );
    }

    @Override public void release() {
        super.release();
        vungleHelper.release();
        adInfo.release();
    }

    @Nullable @Override public String getAdLabel(@Nullable Object adIdentifierObject) {
        return vungleHelper.getAdId(getActivity());
    }

    @Nullable @Override public String getTag() {
        return vungleHelper.getAdMarkup(getActivity());
    }

    @Nullable @Override public String getAdUnitId() {
        String resolvedAdUnitId = vungleHelper.getAdMarketId(getActivity());
        // The market id from the activity wins; if the helper finds none, for example with no
        // current activity, the unit id from AdInfo is returned.
        return resolvedAdUnitId != null ? resolvedAdUnitId : adInfo.getAdUnitId();
    }

    @NonNull @Override public AdSdk getAdSdk() {
        return AdSdk.VUNGLE;
    }

    @Nullable @Override public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }

    @Nullable public String getAdPlacement() {
        return adInfo.getPlacementId();
    }

    @NonNull @Override public AdSize getAdSize() {
        return new AdSize(AdFormat.REWARDED);
    }

    @Nullable @Override public String getCreativeId() {
        return null;
    }

    @Nullable public String getAdMediationKey() {
        return null;
    }

    @Nullable @Override public AdDataSource getAdSourceInfo() {
        return vungleHelper;
    }

    @Override public void attachView(@Nullable Object ad) {
        // Without an activity nothing is loaded, and the getters then query the helper with a null
        // activity.
        if (getActivity() == null) return;
        vungleHelper.loadAdvertisement(new WeakReference<>(getActivity()));
    }

    /** Closes the activity the ad shows in. */
    @Override public void stop() {
        // The helper is released before the activity is closed, so it holds no data from a closing
        // ad.
        vungleHelper.release();
        ClassUtils.closeActivity(new WeakReference<>(getActivity()));
    }

    @Override
    public AdHtmlType getAdType() {
        return AdHtmlType.REWARDED_AD_JSON;
    }

    @Override
    public AdSourceType getSourceType() {
        return vungleHelper.getAdType();
    }

    @Nullable
    public final String getPlacementId() {
        // The "placementID" entry of the network credentials is looked up and handed to adInfo to
        // resolve. adInfo also receives null when the entry is missing.
        String vungleId = MaxAdHelper.INSTANCE.findPlacementKey(adInfo.getNetworkCredentials(), "placementID");
        return adInfo.resolvePlacement(vungleId);
    }
}
