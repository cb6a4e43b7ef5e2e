package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a rewarded or rewarded-interstitial ad that Google Mobile Ads served: its ids, its creative
 * id (from the ad's JSON, where the config's "tag" says it lies, searched under key, or for a
 * config without one the value of its "cid" key in the ad's JSON that holds it; else as a
 * mediation platform gave it) and the activity it shows in, which stop() closes. The key names the
 * network (AdMob or Ad Manager) and the format.
 */
public class AdJsonWrapper extends ActivityAdHolder {

    public final AdConfigProvider config;
    public final AdSdkListenerKey key;
    @Nullable
    public String creativeId;

    public AdJsonWrapper(@Nullable Object ad, AdInfo adInfo, AdConfigProvider config, @NonNull AdSdkListenerKey key) {
        super(ad, adInfo);
        this.config = config;
        this.key = key;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        // Keys name the network first: one starting with GAM is Ad Manager, any other is AdMob.
        return key.name().startsWith(AdSdk.GAM.name()) ? AdSdk.GAM : AdSdk.ADMOB;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        // Tested for REWARDED_INTERSTITIAL because that name also contains REWARDED; the order of
        // the test matters.
        AdFormat format = key.name().contains(AdFormat.REWARDED_INTERSTITIAL.name()) ? AdFormat.REWARDED_INTERSTITIAL : AdFormat.REWARDED;
        // Cached: the JSON is searched only while no creative id is known, and reloadConfig clears
        // it.
        if (creativeId == null && config.getJsonConfig() != null) {
            JSONObject json = JsonBuilder.build(key, adObjectRef.get(), config.getJsonConfig().getMe(),
                    config.getJsonConfig().getKeys(), config.getJsonConfig().getActualMd(getMediationSdk(), format));
            creativeId = json != null ? json.optString(config.getJsonConfig().getValue(), null) : null;
        }
        // A "cid" config has no "tag" details: its lookup finds the ad's JSON holding the cid key,
        // whose value there is the creative id.
        String cid = creativeId == null && config.getJsonConfig() == null ? config.resolveCidData(adObjectRef.get(), getMediationSdk(), format) : null;
        try {
            // A cid lookup that is not JSON is logged and leaves the creative id as it was.
            creativeId = cid != null ? new JSONObject(cid).optString(config.getCidDetails().getKey(), null) : creativeId;
        } catch (JSONException e) {
            Logger2.logException(e);
        }
        // Else the creative id that a mediation platform handed over with the ad.
        return creativeId != null ? creativeId : adInfo.getMediationCid();
    }

    /** The config was read again: the creative id is searched afresh. */
    @Override
    public void reloadConfig() {
        // The next getCreativeId searches the ad again under the new config.
        creativeId = null;
    }

    @Override
    public void release() {
        // Cleared before the base release drops the ad and its AdInfo.
        creativeId = null;
        super.release();
    }
}
