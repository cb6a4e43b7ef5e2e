/*
 * Wraps an AppLovin full-screen ad for the monitoring layer and answers its metadata queries by
 * delegation. Impression id, publisher content, placement id and source type come from the loader
 * helper. Ad unit, instance id and mediation SDK come from the AdInfo wrapper. The SDK and size
 * are fixed.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * AppLovin full-screen ad holder. Ids and content come from the AppLovinAdHelper after onAdLoaded.
 */
public class AppLovinInterstitialAd extends AdViewHolder {

    public final AdInfo adWrapper;
    public final AdHtmlType adType;
    public final AppLovinAdHelper adLoader;

    public AppLovinInterstitialAd(
            @Nullable Object adViewRef, @NonNull AdInfo adWrapper, @NonNull AdHtmlType adType, @NonNull AppLovinAdHelper adLoader) {
        // Held weakly, so the holder doesn't keep the ad view alive.
        this.setViewRef(new WeakReference<>(adViewRef));
        this.adWrapper = adWrapper;
        this.adType = adType;
        this.adLoader = adLoader;
    }

    @Nullable
    public AdDataSource getDataSource() {
        return adLoader;
    }

    public void onAdLoaded(@Nullable Object adObject) {
        // The loaded object goes to the loader as a new weak reference.
        adLoader.loadAd(new WeakReference<>(adObject));
    }

    public void onDetach() {
        // Detaching only clears the loader, while release resets it and also releases the wrapper.
        adLoader.clear();
    }

    /**
     * Closes the activity the ad shows in.
     */
    @Override
    public void stop() {
        ClassUtils.closeActivity(new WeakReference<>(getActivity()));
    }

    @Override
    public void release() {
        // Releases in order: the base holder, then the loader's extracted data, then the AdInfo
        // wrapper.
        super.release();
        adLoader.reset();
        adWrapper.release();
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // The creative id reported here is the loader's impression id.
        return adLoader.getImpressionId();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return adWrapper.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        // Always reports an interstitial size, whatever the actual ad.
        return new AdSize(AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public String getTag() {
        // The tag is the publisher content that the loader extracted.
        return adLoader.getPubContent();
    }

    @Nullable
    public String getRequestId() {
        // This network gives no request id, so the value is always null.
        return null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.APPLOVIN;
    }

    @Nullable
    @Override
    public AdSdk getMediationSdk() {
        // The mediation SDK is the one recorded in AdInfo, while getAdSdk is fixed to AppLovin.
        return adWrapper.getSdk();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adLoader.getAsPlcId();
    }

    @Nullable
    public String getInstanceId() {
        return adWrapper.getInstanceId();
    }

    @Override
    public AdHtmlType getAdType() {
        return adType;
    }

    @NonNull
    @Override
    public AdSourceType getSourceType() {
        return adLoader.getSourceType();
    }
}
