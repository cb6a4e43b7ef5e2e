package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;

import org.json.JSONObject;

/**
 * Holds a Chartboost full-screen ad: its ids, its content (the VAST document it plays is its tag,
 * its JSON goes along with its reports and names its creative id, as the config's "tag" says) and
 * the impression activity it shows in, which stop() closes.
 */
public class ChartboostAdData extends ActivityAdHolder {

    @NonNull
    public final AdHtmlType htmlType;
    @NonNull
    public final ChartboostSdkHandle handle;

    public ChartboostAdData(@Nullable Object ad, @NonNull AdInfo adInfo, @NonNull AdHtmlType htmlType, @NonNull ChartboostSdkHandle handle) {
        super(ad, adInfo);
        this.htmlType = htmlType;
        this.handle = handle;
    }

    @NonNull
    public ChartboostSdkHandle getHandle() {
        return handle;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.CHARTBOOST;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // The creative id is read from the ad's JSON under the key that the config's "tag" names.
        Object json = handle.getData();
        String value = handle.config.jsonDetails.getValue();
        if (json instanceof JSONObject && value != null && ((JSONObject) json).has(value)) {
            return ((JSONObject) json).optString(value);
        }
        // A VAST ad, an absent key or no configured key falls back to the mediation's creative id.
        return adInfo.getMediationCid();
    }

    @Nullable
    @Override
    public String getTag() {
        // Null for a JSON ad, since the handle keeps a VAST document only.
        return handle.getVast();
    }

    @Nullable
    @Override
    public Object getAdSourceInfo() {
        return handle.getData();
    }

    @NonNull
    @Override
    public AdSize getAdSize() {
        return new AdSize(handle.format);
    }
}
