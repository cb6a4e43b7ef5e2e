/*
 * Holds a rewarded ad for verification. The ad is kept weakly as the holder's view and wrapped in
 * an IronSourceRewardedAd built from the config, the ad info's SDK, the rewarded format and any
 * placement_id in the extra data. Most getters forward to that wrapper or to the ad info, and the
 * rest return fixed values. release resets the base, the wrapper and the ad info in that order.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class IronSourceRewardedAdHolder extends AdViewHolder {
    public final AdInfo adInfo;
    public final IronSourceRewardedAd adWrapper;

    public IronSourceRewardedAdHolder(Object rewardedAd, AdInfo adInfo, IronSourceInterstitialConfig adConfig) {
        super();
        // Kept weakly so the holder does not keep the ad alive.
        setViewRef(new WeakReference<Object>(rewardedAd));
        this.adInfo = adInfo;

        this.adWrapper = new IronSourceRewardedAd(
                adConfig,
                adInfo.getSdk(),
                AdFormat.REWARDED,
                adInfo.getExtraData() != null ? (String) adInfo.getExtraData().get("placement_id") : null);


    }

    @NonNull
    public String getBidId(@Nullable Object ad) {
        // Ignores its argument, so the bid id is always the wrapper's creative id.
        return adWrapper.getCreativeId();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return adWrapper.getCreativeId();
    }


    @Nullable
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // Fixed to IRONSOURCE, separate from the adInfo.getSdk() value given to the wrapper.
        return AdSdk.IRONSOURCE;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getMediationSdk();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return new AdSize(AdFormat.REWARDED);
    }

    @Nullable
    public String getNetworkCode() {
        return null;
    }


    @Override
    public void attachView(@Nullable Object adView) {
        // The view is wrapped weakly before the wrapper fetches the markup from it.
        adWrapper.fetchAdMarkup(new WeakReference<Object>(adView));
    }

    @Override
    public void reloadConfig() {
        adWrapper.init();
    }

    /** Closes the activity the ad shows in. */
    @Override
    public void stop() {
        ClassUtils.closeActivity(new WeakReference<>(getActivity()));
    }

    @Override
    public void release() {
        // Base state is released before the wrapper and the ad info are reset.
        super.release();
        adWrapper.reset();
        adInfo.release();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return null;
    }

    @Nullable
    @Override
    public String getTag() {
        // The ad content serves as the tag.
        return adInfo.getAdContent();
    }

    @Nullable
    @Override
    public AdHtmlType getAdType() {
        return AdHtmlType.REWARDED_AD_JSON;
    }

    @Override
    public AdSourceType getSourceType() {
        return adWrapper.getAdType();
    }


    @Nullable
    @Override
    public AdDataSource getAdSourceInfo() {
        return adWrapper;
    }
}
