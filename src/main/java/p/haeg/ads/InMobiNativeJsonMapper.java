/*
 * Turns an InMobi native ad into JSON holding its call-to-action text, description, icon URL,
 * landing page, meta info and title, and reads a ready-made JSON object straight from an ad data
 * source.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.inmobi.ads.InMobiNative;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiNativeJsonMapper implements JsonSerializer {

    @Nullable
    @Override
    public JSONObject toJson(@NonNull Object adObject) throws JSONException {
        JSONObject json = new JSONObject();
        // Any other object yields an empty JSONObject, not null.
        if (adObject instanceof InMobiNative) {
            InMobiNative ad = (InMobiNative) adObject;
            json.put("ctaText", ad.getAdCtaText());
            json.put("description", ad.getAdDescription());
            json.put("iconUrl", ad.getAdIconUrl());
            json.put("landingPage", ad.getAdLandingPageUrl());
            json.put("metaDataInfo", ad.getAdMetaInfo());
            json.put("title", ad.getAdTitle());
        }
        return json;
    }

    @Nullable
    @Override
    public JSONObject extractJson(@NonNull Object adObject, AdDataSource adDataSource) {
        // Only source data that is already a JSONObject is returned; anything else gives null.
        if (adDataSource.getData() instanceof JSONObject) {
            return (JSONObject) adDataSource.getData();
        }
        return null;
    }
}
