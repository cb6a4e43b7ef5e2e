/*
 * Serializes Facebook Audience Network native ads into flat JSONObjects of their texts and image
 * URLs. toJson dispatches on the concrete type: a NativeAd gets the base fields plus creativeType,
 * any other NativeAdBase gets only the base fields, and anything else gives null. extractJson
 * ignores the ad and returns the data source's value only when that value is already a JSONObject.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdJsonConverter implements JsonSerializer {

    @Nullable
    @Override
    public JSONObject toJson(@NonNull Object ad) throws JSONException {
        // NativeAd is checked first because it is also a NativeAdBase; reversing the order would
        // drop creativeType.
        if (ad instanceof NativeAd) {
            return nativeAdToJson((NativeAd) ad);
        } else if (ad instanceof NativeAdBase) {
            return baseAdToJson((NativeAdBase) ad);
        }
        return null;
    }

    @Nullable
    @Override
    public JSONObject extractJson(@NonNull Object adObject, @NonNull AdDataSource adDataSource) {
        if (adDataSource.getData() instanceof JSONObject) {
            return (JSONObject) adDataSource.getData();
        }
        return null;
    }

    public final JSONObject nativeAdToJson(@NonNull NativeAd ad) throws JSONException {
        JSONObject json = baseAdToJson(ad);
        json.put("creativeType", ad.getAdCreativeType());
        return json;
    }

    public final JSONObject baseAdToJson(NativeAdBase ad) throws JSONException {
        JSONObject json = new JSONObject();
        // Images are stored as their URL strings. Any getter that returns null leaves its key out,
        // because JSONObject.put with a null value removes the key.
        json.put("icon", ad.getAdIcon() != null ? ad.getAdIcon().getUrl() : null);
        json.put("advertiser", ad.getAdvertiserName());
        json.put("body", ad.getAdBodyText());
        json.put("untrimmedBodyText", ad.getAdUntrimmedBodyText());
        json.put("callToActionText", ad.getAdCallToAction());
        json.put("headline", ad.getAdHeadline());
        json.put("starRating", ad.getAdStarRating());
        json.put("choicesIcon", ad.getAdChoicesIcon() != null ? ad.getAdChoicesIcon().getUrl() : null);
        json.put("choicesImageUrl", ad.getAdChoicesImageUrl());
        json.put("choicesLinkUrl", ad.getAdChoicesLinkUrl());
        json.put("choicesText", ad.getAdChoicesText());
        json.put("coverImage", ad.getAdCoverImage() != null ? ad.getAdCoverImage().getUrl() : null);
        json.put("linkDescription", ad.getAdLinkDescription());
        json.put("socialContext", ad.getAdSocialContext());
        json.put("translation", ad.getAdTranslation());
        json.put("promotedTranslation", ad.getPromotedTranslation());
        json.put("sponsoredTranslation", ad.getSponsoredTranslation());
        return json;
    }
}
