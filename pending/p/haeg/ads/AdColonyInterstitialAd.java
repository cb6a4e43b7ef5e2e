package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * AdColony interstitial data whose markup comes from the bid the tracker captured.
 */
public class AdColonyInterstitialAd extends AdViewHolder {

    public final AdInfo adData;

    public final AdColonyAdTracker tracker;

    public AdColonyInterstitialAd(AdSdkListenerKey id, Object adView, AdInfo adData, AdFormat adFormat, AdSizeSpec adSize) {
        this.setViewRef(new WeakReference<>(adView));
        this.adData = adData;
        this.tracker = new AdColonyAdTracker(adFormat, adSize, id);
    }

    @NonNull
    @Override
    public String resolveMarkup(@Nullable Object listener) {
        String extractedBid = tracker.getBid();
        // An empty string stands in for a missing bid, to keep the @NonNull contract.
        if (extractedBid == null) return "";
        return extractedBid;
    }

    @Nullable
    @Override
    public AdSdk getNetworkSdk() {
        return adData.getAdSdk();
    }

    @NonNull
    @Override
    public AdSdk getSdkType() {
        return AdSdk.ADCOLONY;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        String adUnitId = adData.getAdUnitId();
        // A null ad unit id is likewise returned as an empty string.
        if (adUnitId == null) return "";
        return adUnitId;
    }

    @NonNull
    @Override
    public AdSize getAdFormat() {
        return new AdSize(AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public String getInstanceId() {
        return null;
    }

    @Nullable
    @Override
    public AdDataSource getStatusTracker() {
        return tracker;
    }

    @Override
    public void startLoad(@Nullable Object listener) {
        // The listener is wrapped weakly, so the tracker does not keep it alive.
        tracker.start(new WeakReference<>(listener));
    }

    @Override
    public void onDetach() {

    }

    @Override
    public void destroy() {
        super.destroy();
        adData.release();
    }

    @Nullable
    @Override
    public String getAdNetworkName() {
        return adData.getNetworkName();
    }
}
