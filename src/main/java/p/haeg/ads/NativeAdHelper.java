package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Reads a native ad's JSON out of its objects (the network's native config names the text every
 * such JSON holds), and what the holder asks of it: its markup and whether it carries video.
 */
public class NativeAdHelper implements AdDataSource<JSONObject> {

    public final AdSdk adSdk;
    public final AdFormat adFormat;
    @Nullable
    public final EventsBridge listener;
    @Nullable
    public JSONObject adJson;

    public NativeAdHelper(@NonNull AdSdk adSdk, @NonNull AdFormat adFormat, @Nullable EventsBridge listener) {
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.listener = listener;
    }

    /** Reads the JSON of the given ad; a collected ad, or a network without a native config, leaves the last one. */
    public void registerView(@NonNull WeakReference<Object> adRef) {
        // The native config is looked up on each call, so one that arrives later is used at the
        // next registration.
        Object config = AdapterRegistry.getInstance().getAdapter(adSdk, AdFormat.NATIVE);
        if (adRef.get() == null || !(config instanceof NativeAdConfig)) {
            return;
        }
        RefJsonConfigAdNetworksDetails details = ((NativeAdConfig) config).getConfig();
        // Whatever the build returns replaces the earlier JSON.
        adJson = JsonBuilder.build(AdSdkListenerKey.UNCACHEABLE, adRef.get(), details.getMe(), details.getKeys(), details.getActualMd(adSdk, adFormat));
    }

    /** The ad's JSON as text, or "" before any was read. */
    @NonNull
    public String toAdMarkup(@Nullable Object ad) {
        // The ad argument is not read; the markup always comes from the last JSON read.
        return adJson != null ? adJson.toString() : "";
    }

    /** Whether the ad's JSON names a video (a URL, or a custom template's video). */
    public boolean hasVideo() {
        // An empty video_url counts as none, while a "video" key counts whatever its value.
        return adJson != null && (!adJson.optString("video_url", "").isEmpty() || adJson.has("video"));
    }

    @Nullable
    @Override
    public JSONObject getData() {
        return adJson;
    }

    public void stop() {
    }

    public void release() {
        adJson = null;
    }
}
