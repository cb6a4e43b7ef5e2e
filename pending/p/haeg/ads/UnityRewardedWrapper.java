package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Unity rewarded ad holder; it keeps the ad only through a weak reference.
 */
public class UnityRewardedWrapper extends AdViewHolder {

    public final UnityAdHelper unityHelper;
    public final AdInfo adInfo;

    public UnityRewardedWrapper(Object rewardedAd, AdInfo adInfo) {
        setViewRef(new WeakReference<>(rewardedAd));
        this.adInfo = adInfo;
        unityHelper = new UnityAdHelper(adInfo.getAdSdk());
    }

    @Nullable @Override public String getAdSource() {
        return this.unityHelper.resolveAdSource(getAd());
    }

    @Nullable @Override public AdDataSource getRenderer() {
        return unityHelper;
    }

    @Override public void bindView(@Nullable Object activity) {
        unityHelper.setViewRef(getViewRef());
    }

    @Override public void resumeAd() {
        unityHelper.resume();
    }

    @Override public void release() {
        // Calls the base release first and then frees the helper and the ad info.
        super.release();
        unityHelper.release();
        adInfo.release();
    }

    @NonNull @Override public String getAdIdentifier(@Nullable Object adIdentifierObject) {
        // Points the helper at the given object first, so the id is read from it rather than from
        // the held ad.
        unityHelper.setViewRef(new WeakReference<>(adIdentifierObject));
        return unityHelper.getAdIdentifier();
    }

    @Nullable @Override public String getAdMarkup() {
        return null;
    }

    @Nullable @Override public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @NonNull @Override public AdSdk getAdSdk() {
        return AdSdk.UNITY;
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
}
