/*
 * Extracts a Facebook native ad's data into a JSONObject. It searches the ad object with the
 * Facebook native config taken from the registry, then reads request id, creative type and media
 * type from that JSON. reset reloads the config and clear drops the JSON.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookNativeLoader implements AdDataSource {

    public final AdSdk adSdk;
    public final AdFormat adFormat;

    public final AdSdkListenerKey adUnitKey;
    public NativeAdConfig nativeAdLoader;
    public JSONObject adResponse;


    public FacebookNativeLoader(AdSdk adSdk, AdFormat adFormat, AdSdkListenerKey adUnitKey) {
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.adUnitKey = adUnitKey;
        initLoader();
    }

    @Nullable
    public String getRequestId() {
        // Without a fallback, optString gives "" for a missing "request_id". It is null only
        // before any successful load.
        return adResponse != null ? adResponse.optString("request_id") : null;
    }

    public String getCreativeType() {
        // With a null fallback, a missing "ct" gives null rather than "".
        return adResponse != null ? adResponse.optString("ct", null) : null;
    }

    public void loadAd(@NonNull WeakReference<Object> adViewRef) {
        // Returns early if the referent is already gone, keeping any earlier response.
        if (adViewRef.get() == null) return;
        this.adResponse = JsonBuilder.build(
                adUnitKey,
                adViewRef.get(),
                nativeAdLoader.getConfig().getMe(),
                nativeAdLoader.getConfig().getKeys(),
                nativeAdLoader.getConfig().getActualMd(adSdk, adFormat)
        );
    }

    @Nullable
    @Override
    public Object getData() {
        return adResponse;
    }

    public void reset() {
        // Reset only fetches the config again; the extracted response stays until clear.
        initLoader();

    }

    public void clear() {
        adResponse = null;
    }

    @NonNull
    public AdSourceType getMediaType() {
        // VIDEO only when "video_url" is present and non-empty. No response, or "", gives UNKNOWN.
        return adResponse == null ? AdSourceType.UNKNOWN : !adResponse.optString("video_url", "").isEmpty() ? AdSourceType.VIDEO : AdSourceType.UNKNOWN;
    }

    public final void initLoader() {
        nativeAdLoader = (NativeAdConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.FACEBOOK, AdFormat.NATIVE);
    }
}
