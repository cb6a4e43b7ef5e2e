/*
 * Finds the Vungle Advertisement for one placement inside an ad object and caches it together with
 * its JSON form. Each getter first calls loadAdvertisement, which searches only while nothing is
 * cached and the Advertisement class exists. The search takes the first advertisement whose
 * placement id equals placementId and converts it to adJson. clearAdvertisement drops the cached
 * advertisement but keeps adJson, so the next getter searches again. getData, hasVideo and
 * getAdType read adJson directly.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.vungle.warren.model.Advertisement;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class VungleAdData implements AdDataSource {

    public JSONObject adJson;
    public Advertisement advertisement = null;
    public final VungleDataAdapter adapterConfig;
    public final String placementId;

    public final AdSdk sdk;
    public final AdFormat format;
    public final AdSdkListenerKey lookupId;

    public VungleAdData(VungleDataAdapter adapterConfig, AdSdk sdk, AdFormat format, AdSdkListenerKey lookupId, @Nullable String placementId) {
        this.adJson = null;
        this.adapterConfig = adapterConfig;
        this.sdk = sdk;
        this.format = format;
        this.lookupId = lookupId;
        // A null placement id is stored as an empty string, so the match in loadAdvertisement
        // always compares against a non-null value.
        this.placementId = placementId == null ? "" : placementId;
    }


    public void loadAdvertisement(@NonNull WeakReference<Object> artifact) {
        if (advertisement == null && ClassUtils.isClassAvailable("com.vungle.warren.model.Advertisement")) {
            Object wrapper = artifact.get();
            int md = this.adapterConfig.getConfig().getMd();
            // md comes from the adapter config and is passed through unchanged.
            List<Advertisement> advertisements = AdViewFactory.findObjects(Advertisement.class, wrapper, md);
            for (Advertisement loadedAdvertisement : advertisements) {
                // Advertisements with a null placement id are skipped. If nothing matches, both
                // fields stay as they were and the next getter searches again.
                if (loadedAdvertisement.getPlacementId() != null && loadedAdvertisement.getPlacementId().equals(placementId)) {
                    advertisement = loadedAdvertisement;
                    adJson = VungleJsonConverter.toJson(advertisement);
                    return;
                }
            }
        }
    }

    public String getAdMarketId(@NonNull Object artifact) {
        WeakReference<Object> artifactWeakReference = new WeakReference<>(artifact);
        loadAdvertisement(artifactWeakReference);
        if (advertisement != null) {
            return advertisement.getAdMarketId();
        }
        return null;
    }

    public String getAdId(@NonNull Object artifact) {
        WeakReference<Object> artifactWeakReference = new WeakReference<>(artifact);
        loadAdvertisement(artifactWeakReference);
        if (advertisement != null) {
            return advertisement.getId();
        }
        return null;
    }

    public String getCreativeId(@Nullable Object artifact) {
        WeakReference<Object> artifactWeakReference = new WeakReference<>(artifact);
        loadAdvertisement(artifactWeakReference);
        if (advertisement != null) {
            return advertisement.getCreativeId();
        }
        return null;
    }

    /**
     * The ad's content as its holders mark it up: the matching advertisement's JSON.
     */
    public String getAdMarkup(@Nullable Object artifact) {
        loadAdvertisement(new WeakReference<>(artifact));
        // Both fields are required: after clearAdvertisement with no new match, the stale adJson
        // is kept but this returns null.
        return adJson != null && advertisement != null ? adJson.toString() : null;
    }


    public void clearAdvertisement() {
        this.advertisement = null;
    }

    public boolean hasVideo() {
        if (adJson == null) {
            return false;
        }
        // A missing or empty videoUrl means no video.
        return !TextUtils.isEmpty(adJson.optString("videoUrl", ""));
    }

    @Override
    public Object getData() {
        return adJson;
    }

    @NonNull
    public AdSourceType getAdType() {
        if (hasVideo()) {
            return AdSourceType.VIDEO;
        }
        return AdSourceType.UNKNOWN;
    }

    public void release() {

    }
}
