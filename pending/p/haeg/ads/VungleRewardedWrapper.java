package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Vungle rewarded ad holder; ids and markup come from the current activity, not the ad object.
 */
public class VungleRewardedWrapper extends AdViewHolder implements RewardedAdContract {

    public final VungleHelper vungleHelper;
    public final AdInfo adInfo;

    public VungleRewardedWrapper(Object rewardedAd, AdInfo adInfo, RewardedConfig config) {
        setViewRef(new WeakReference<>(rewardedAd));
        this.adInfo = adInfo;
        // getPlacementId() reads adInfo, so adInfo must be set before the helper is built here.
        vungleHelper = new VungleHelper(
                config,
                adInfo.getAdSdk(),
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

    @NonNull @Override public String getAdIdentifier(@Nullable Object adIdentifierObject) {
        return vungleHelper.getAdIdentifier(getActivity());
    }

    @Nullable @Override public String getAdMarkup() {
        return vungleHelper.getAdMarkup(getActivity());
    }

    @Nullable @Override public String getAdUnitId() {
        String resolvedAdUnitId = vungleHelper.resolveAdUnitId(getActivity());
        // A unit id found in the activity takes precedence, with adInfo's id as the fallback.
        return resolvedAdUnitId != null ? resolvedAdUnitId : adInfo.getAdUnitId();
    }

    @NonNull @Override public AdSdk getAdSdk() {
        return AdSdk.VUNGLE;
    }

    @Nullable @Override public AdSdk getAdSdkFromInfo() {
        return adInfo.getAdSdk();
    }

    @Nullable @Override public String getAdPlacement() {
        return adInfo.getAdPlacement();
    }

    @NonNull @Override public AdSize createFormatInfo() {
        return new AdSize(AdFormat.REWARDED);
    }

    @Nullable @Override public String getAdSource() {
        return null;
    }

    @Nullable @Override public String getAdMediationKey() {
        return null;
    }

    @Nullable @Override public AdDataSource getRenderer() {
        return vungleHelper;
    }

    @Override public void bindView(@Nullable Object activity) {
        // Without an activity the helper keeps its earlier view reference.
        if (getActivity() == null) return;
        vungleHelper.setViewRef(new WeakReference<>(getActivity()));
    }

    @Override public void resumeAd() {
        vungleHelper.resume();
    }

    @Override
    public AdHtmlType getAdHtmlType() {
        return AdHtmlType.REWARDED_AD_JSON;
    }

    @Override
    public AdSourceType getAdSourceType() {
        return vungleHelper.getAdSourceType();
    }

    @Nullable
    public final String getPlacementId() {
        // The placement key found in the extras is resolved through adInfo, which may return its
        // own placement.
        String vungleId = MaxAdHelper.INSTANCE.findPlacementKey(adInfo.getExtras(), "placementID");
        return adInfo.resolvePlacement(vungleId);
    }
}
