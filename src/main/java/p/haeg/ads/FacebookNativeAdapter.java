/*
 * Native-ad verifier for the network's NativeAd. populateAdData installs a JSON converter and a
 * wrapper whose AdInfo is keyed by the ad's placement id. createAdData pairs that placement id
 * with the wrapper's source info, so it relies on populateAdData having run first.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.facebook.ads.NativeAd;

import org.json.JSONObject;

public class FacebookNativeAdapter extends BaseNativeSdkAdapter<NativeAd> {

    public FacebookNativeAdapter(@NonNull NativeAd nativeAd, @NonNull EventsBridge adConfig, @Nullable AHListener listener) {
        super(nativeAd, AdFormat.NATIVE, adConfig, listener, null);
    }

    @Override
    public EnrichParams createAdData(@NonNull NativeAd nativeAd, @Nullable JSONObject extra) {
        // Reads adHolder, which populateAdData sets.
        return new EnrichParams(nativeAd.getPlacementId(), adHolder.getAdSourceInfo());
    }

    @Override
    public void populateAdData(@NonNull NativeAd nativeAd) {
        this.jsonConverter = new NativeAdJsonConverter();
        adHolder = new NativeAdWrapper(AdSdk.FACEBOOK, new AdInfo(AdSdk.FACEBOOK, nativeAd, nativeAd.getPlacementId()), eventsBridge);
    }

    @Nullable
    @Override
    public Object getAdObject() {
        // Returns null whatever ad is held, unlike the base, which returns the referenced ad.
        return null;
    }
}
