package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Reads the bid an AdColony interstitial was served with: the ad's JSON that the config's "tag"
 * names (its "me" key), cached under the tracker's key, and the bid under its "value" key.
 */
public class AdColonyAdTracker implements AdDataSource<String> {

    @NonNull
    public final AdFormat adFormat;
    @NonNull
    public final AdColonyConfig config;
    @NonNull
    public final AdSdkListenerKey key;
    @Nullable
    private String bid;

    public AdColonyAdTracker(@NonNull AdFormat adFormat, @NonNull AdColonyConfig config, @NonNull AdSdkListenerKey key) {
        this.adFormat = adFormat;
        this.config = config;
        this.key = key;
    }

    /** Reads the bid from the given object, once. */
    public void start(@NonNull WeakReference<Object> ref) {
        RefJsonConfigAdNetworksDetails tag = config.getTagConfig();
        // Returns once a bid is known, when the config names no object, or when the ad was
        // collected; a null bid is read again on the next start.
        if (bid != null || tag.getMe() == null || ref.get() == null) {
            return;
        }
        JSONObject json = JsonBuilder.build(key, ref.get(), tag.getMe(), tag.getKeys(), tag.getMd());
        // optString falls back to null when the value key is absent, so a missing bid stays null.
        bid = json != null ? json.optString(tag.getValue(), null) : null;
    }

    @Nullable
    public String getBid() {
        return bid;
    }

    @Nullable
    @Override
    public String getData() {
        return bid;
    }
}
