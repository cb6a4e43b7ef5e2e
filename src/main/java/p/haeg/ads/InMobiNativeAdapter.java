/*
 * Adapts a loaded InMobi native ad for the native-ad pipeline. populateAdData sets
 * InMobiNativeJsonMapper as the converter and builds a NativeAdWrapper holder from the ad.
 * createAdData then reads that holder's source info, so populateAdData must have run first.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.inmobi.ads.InMobiNative;

import org.json.JSONObject;

/**
 * A publisher's loaded InMobi native ad: its assets, as InMobiNativeJsonMapper flattens them, go
 * with its ids to GeoEdge and the report.
 */
public class InMobiNativeAdapter extends BaseNativeSdkAdapter<InMobiNative> {

    public InMobiNativeAdapter(@NonNull InMobiNative nativeAd, @NonNull EventsBridge eventsBridge, @Nullable AHListener listener) {
        super(nativeAd, AdFormat.NATIVE, eventsBridge, listener, null);
    }

    @Override
    public void populateAdData(@NonNull InMobiNative nativeAd) {
        this.jsonConverter = new InMobiNativeJsonMapper();
        adHolder = new NativeAdWrapper(AdSdk.INMOBI, new AdInfo(AdSdk.INMOBI, nativeAd), eventsBridge);
    }

    @Override
    public EnrichParams createAdData(@NonNull InMobiNative nativeAd, @Nullable JSONObject extra) {
        return new EnrichParams(null, adHolder.getAdSourceInfo());
    }

    @Nullable
    @Override
    public Object getAdObject() {
        // No ad object is handed out here; the ad travels in the AdInfo that the holder was built
        // with.
        return null;
    }
}
