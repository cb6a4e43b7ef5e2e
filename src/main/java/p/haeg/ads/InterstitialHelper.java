/*
 * Builds a JSON snapshot of an interstitial ad once, using its provider's JSON config. It copies
 * publisher content, creative id, impression id and placement id out of that snapshot.
 * parseMetaInfo prefers a creative id found in the OM SDK macros over the top-level one. reset
 * clears everything, so the next loadResponse builds the snapshot again.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class InterstitialHelper implements AdDataSource<Object> {

    public final AdSdk sdk;
    public final AdFormat format;
    public final AdSdkListenerKey adUnitType;
    public final AdConfigProvider configHolder;
    public JSONObject data;
    public String pubContent;
    public String creativeId;
    public String impressionId;
    public String asPlcId;

    public InterstitialHelper(AdConfigProvider configHolder, AdSdk sdk, AdFormat format, AdSdkListenerKey adUnitType) {
        this.configHolder = configHolder;
        this.sdk = sdk;
        this.format = format;
        this.adUnitType = adUnitType;
    }

    public void loadResponse(@NonNull WeakReference<Object> adViewRef) {
        // The snapshot is built only once; later calls do nothing until reset.
        if (data != null) return;
        // configHolder.getJsonConfig() must not be null here. The ad view may already be gone, and
        // it is then passed as null.
        data = JsonBuilder.build(adUnitType, adViewRef.get(), configHolder.getJsonConfig().getMe(), configHolder.getJsonConfig().getKeys(), configHolder.getJsonConfig().getActualMd(sdk, format));
        // A failed build leaves the fields unchanged, and the next call tries again.
        if (data == null) return;
        // optString gives "" for missing keys, so after a successful build these fields are empty
        // rather than null.
        pubContent = data.optString("pubContent");
        parseMetaInfo(data.optJSONObject("metaInfo"), data.optString("creativeId"));
        impressionId = data.optString("impressionId");
        asPlcId = data.optString("asPlcId");
    }

    @Override
    public Object getData() {
        return data;
    }

    public void clear() {
    }

    @Nullable
    public String getCreativeId() {
        return creativeId;
    }

    @Nullable
    public String getImpressionId() {
        return impressionId;
    }

    @Nullable
    public String getPubContent() {
        return pubContent;
    }

    @Nullable
    public String getAsPlcId() {
        return asPlcId;
    }

    public void reset() {
        data = null;
        creativeId = asPlcId = impressionId = pubContent = null;
    }

    public final void parseMetaInfo(@Nullable JSONObject metaInfo, @Nullable String creativeId) {
        // The top-level id is set first and is replaced only by a non-empty macro value.
        this.creativeId = creativeId;
        if (metaInfo == null) return;

        JSONObject omsdkInfo = metaInfo.optJSONObject("omsdkInfo");
        if (omsdkInfo == null) return;

        JSONObject macros = omsdkInfo.optJSONObject("macros");
        if (macros == null) return;

        // "#CREATIVE_ID" is tried first and "$CREATIVE_ID" second. For example,
        // {"#CREATIVE_ID":"", "$CREATIVE_ID":"abc"} gives "abc". If both are empty, the top-level
        // id stays.
        String hashCreative_id = macros.optString("#CREATIVE_ID");

        if (TextUtils.isEmpty(hashCreative_id)) {
            hashCreative_id = macros.optString("$CREATIVE_ID");
        }

        if (TextUtils.isEmpty(hashCreative_id)) return;

        this.creativeId = hashCreative_id;
    }
    
}
