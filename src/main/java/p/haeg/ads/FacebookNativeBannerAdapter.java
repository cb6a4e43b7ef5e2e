/*
 * Adapts a Facebook NativeBannerAd as a NATIVE format ad. populateAdData builds the JSON converter
 * and a NativeAdController keyed by the ad's placement id. createAdData pairs that id with the
 * controller's source info, and an impression starts the controller's tracking.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.facebook.ads.NativeBannerAd;

import org.json.JSONObject;

public class FacebookNativeBannerAdapter extends BaseNativeSdkAdapter<NativeBannerAd> {

    public FacebookNativeBannerAdapter(@NonNull NativeBannerAd nativeAd, @NonNull EventsBridge adLoader, @Nullable AHListener pListener) {
        super(nativeAd, AdFormat.NATIVE, adLoader, pListener, null);
    }

    @Override
    public EnrichParams createAdData(@NonNull NativeBannerAd nativeAd, @Nullable JSONObject jsonObject) {
        // Reads adHolder, so populateAdData must run first; jsonObject is not used.
        return new EnrichParams(nativeAd.getPlacementId(), adHolder.getAdSourceInfo());
    }

    @Override
    public void populateAdData(@NonNull NativeBannerAd nativeAd) {
        this.jsonConverter = new NativeAdJsonConverter();
        this.adHolder = new NativeAdController(new AdInfo(AdSdk.FACEBOOK, nativeAd, nativeAd.getPlacementId()));

    }

    @Override
    public void reportImpression() {
        adHolder.startTracking();
    }

    @Nullable
    @Override
    public Object getAdObject() {
        // Always null, so the ad is not exposed as an object.
        return null;
    }

}
