package p.haeg.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * InMobi interstitial tracked through InterstitialHelper, with its size taken from the
 * interstitial size config.
 */
public class InMobiInterstitialAdapter extends AdViewHolder {

    public final AdInfo adInfo;

    public final InterstitialHelper helper;

    public InMobiInterstitialAdapter(Object adObject, AdInfo adInfo, InterstitialAdConfig config) {
        setViewRef(new WeakReference<>(adObject));
        this.adInfo = adInfo;
        this.helper = new InterstitialHelper(config, adInfo.getSdk(), AdFormat.INTERSTITIAL, AdSdkListenerKey.INMOBI_INTERSTITIAL_JSON);
    }

    @Nullable
    @Override
    public ViewGroup getContainer() {
        return (adInfo.getAdObject() instanceof ViewGroup) ? (ViewGroup) adInfo.getAdObject() : null;
    }

    @Nullable
    @Override
    public AdMetadata getMetadata() {
        return helper;
    }

    @Override
    public void attachView(@Nullable Object adObject) {
        helper.attach(new WeakReference<>(adObject));
    }

    @Override
    public void stopTracking() {
    }

    @Override
    public void release() {
        // The base class lets go of the view reference first, then the helper and the ad info are
        // released.
        super.release();
        helper.release();
        adInfo.release();
    }

    @Nullable
    @Override
    public String getAdLabel(@Nullable Object adObject) {
        // A non-empty label from the ad info comes before the helper's label.
        return !TextUtils.isEmpty(adInfo.getLabel(getSdk(), getSdkType())) ? adInfo.getLabel(getSdk(), getSdkType()) : helper.getAdLabel();
    }

    @Nullable
    @Override
    public String getAdUnitId() {
        return helper.getAdUnitId();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        // Built anew on each call, so a rotation between calls changes the result.
        return new AdSize(AdFormat.INTERSTITIAL);
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return helper.getCreativeId();
    }

    @Nullable
    @Override
    public String getAdSlot() {
        return helper.getAdSlot();
    }

    @NonNull
    @Override
    public AdSdk getSdkType() {
        return AdSdk.INMOBI;
    }

    @Nullable
    @Override
    public AdSdk getSdk() {
        return adInfo.getSdk();
    }

    @Nullable
    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }


}
