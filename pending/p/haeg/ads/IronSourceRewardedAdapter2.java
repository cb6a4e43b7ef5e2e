package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * IronSource rewarded adapter. Holds the ad weakly and sends markup, state and reset calls to an
 * IronSourceRewardedAd wrapper.
 */
public class IronSourceRewardedAdapter2 extends AdViewHolder implements AdAdapterContract {
    public final AdInfo adInfo;
    public final IronSourceRewardedAd adWrapper;

    public IronSourceRewardedAdapter2(Object rewardedAd, AdInfo adInfo, IronSourceAdContext adConfig) {
        super();
        // A weak reference means holding this adapter does not keep the rewarded ad alive.
        setViewRef(new WeakReference<Object>(rewardedAd));
        this.adInfo = adInfo;

        this.adWrapper = new IronSourceRewardedAd(
                adConfig,
                adInfo.getAdSdk(),
                AdFormat.REWARDED,
                adInfo.getString("placement_id"));


    }

    @NonNull
    @Override
    public String getBidId(@Nullable Object ad) {
        // The value comes from the wrapper's creative id; the ad argument is not used.
        return adWrapper.getCreativeId();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }


    @Nullable
    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // Always reports IronSource, while getDataSdk reports whichever SDK adInfo names.
        return AdSdk.IRONSOURCE;
    }

    @Nullable
    @Override
    public AdSdk getDataSdk() {
        return adInfo.getAdSdk();
    }

    @NonNull
    @Override
    public AdSize getFormatInfo() {
        return new AdSize(AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public String getNetworkCode() {
        return null;
    }


    @Override
    public void attachAd(@Nullable Object adView) {
        // The view is passed weakly to the markup fetch.
        adWrapper.fetchAdMarkup(new WeakReference<Object>(adView));
    }

    @Override
    public void resumeAd() {
        adWrapper.init();
    }

    @Override
    public void release() {
        // The base class is released first, then the wrapper is reset, then adInfo is released.
        super.release();
        adWrapper.reset();
        adInfo.release();
    }

    @Nullable
    @Override
    public String getPlacementRef() {
        return null;
    }

    @Nullable
    @Override
    public String getBidPayload() {
        return adInfo.getBidPayload();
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
    public AdDataSource getAdapterWrapper() {
        return adWrapper;
    }
}
