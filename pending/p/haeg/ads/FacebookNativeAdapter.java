package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.facebook.ads.NativeAd;

import org.json.JSONObject;

/**
 * Native-ad adapter for Facebook that wraps the ad with its placement id.
 */
public class FacebookNativeAdapter extends BaseNativeSdkAdapter<NativeAd> {

    public FacebookNativeAdapter(@NonNull NativeAd nativeAd, @NonNull AdContext adConfig, @Nullable AHListener listener) {
        super(nativeAd, AdFormat.NATIVE, adConfig, listener, null);
    }

    @Override
    public EnrichParams buildResult(@NonNull NativeAd nativeAd, @Nullable JSONObject extra) {
        // Uses the wrapper set in initAdWrapper, so that must run before this.
        return new EnrichParams(nativeAd.getPlacementId(), adRef.getAdObject());
    }

    @Override
    public void initAdWrapper(@NonNull NativeAd nativeAd) {
        this.jsonConverter = new NativeAdJsonConverter();
        // Replaces adRef with a wrapper built from the SDK, the ad and its placement id.
        adRef = new NativeAdWrapper(new AdInfo(AdSdk.FACEBOOK, nativeAd, nativeAd.getPlacementId()));
    }

    @Nullable
    @Override
    public Object getExtra() {
        return null;
    }
}
