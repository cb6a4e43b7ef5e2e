/*
 * Extracts a creative id and a has-video flag from an ironSource rewarded ad object. fetchAdMarkup
 * searches the ad instance for text under a key made from the config's key template and the
 * placement id. It parses that text as JSON, URL-decodes its "adMarkup" string, stores it back as
 * a nested object, and then reads the first bid of the first seat. Results stay in responseJson,
 * creativeId and hasVideo until reset clears them. init swaps in the config registered for
 * ironSource rewarded ads, and getData hands the parsed response to callers.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceRewardedAd implements AdDataSource {

    public JSONObject responseJson;
    public IronSourceInterstitialConfig config;


    public final String placementId;
    public final AdFormat adFormat;
    public final AdSdk sdk;
    public String creativeId = null;
    public boolean hasVideo = false;

    public IronSourceRewardedAd(IronSourceInterstitialConfig config, AdSdk sdk, AdFormat adFormat, String placementId) {
        this.config = config;
        this.sdk = sdk;
        this.adFormat = adFormat;
        this.placementId = placementId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public void fetchAdMarkup(@NonNull WeakReference<Object> adInstance) {
        // Once responseJson is assigned, later calls return here until reset, even if parsing
        // stopped partway.
        if (responseJson != null)
            return;
        // Example: a template "pl_%s" with placement "R1" gives the key "pl_R1".
        String key = String.format(config.getAdNetworkDetails().getKey(), placementId);
        AdResponse response = ObjectTextSearch.findFirstText(
                AdSdkListenerKey.IRONSOURCE_REWARDED_CID,
                adInstance.get(),
                key,
                config.getAdNetworkDetails().getActualMd(sdk, adFormat));

        if (response != null) {
            try {
                responseJson = new JSONObject(((String) response.getText()));

                // Missing markup becomes an empty string, which decodes to "" and makes the
                // JSONObject constructor throw a JSONException, caught below.
                String adContent = responseJson.optString("adMarkup", "");

                // The ad markup arrives URL-encoded
                adContent = URLDecoder.decode(adContent, "utf-8");

                // The encoded string is replaced by its parsed object, so getData returns nested
                // JSON.
                responseJson.put("adMarkup", new JSONObject(adContent));

                if (!responseJson.getJSONObject("adMarkup").has("seatbid")) {
                    return;
                }

                // seatbid is an array of seats, of which the first is read (a lone seat object is
                // read as it is); a missing seatbid or bid leaves creativeId null.
                JSONArray seats = responseJson.getJSONObject("adMarkup").optJSONArray("seatbid");
                JSONObject seatbid = seats != null ? seats.getJSONObject(0) : responseJson.getJSONObject("adMarkup").getJSONObject("seatbid");
                if (!seatbid.has("bid")) {
                    return;
                }

                JSONArray bidArray = seatbid.getJSONArray("bid");

                // An empty bid array leaves creativeId null.
                if (bidArray.length() > 0) {
                    JSONObject firstItem = bidArray.getJSONObject(0);
                    // "creativeId" is read when present, "crid" otherwise; optString gives "" when
                    // neither exists.
                    if (firstItem.has("creativeId")) {
                        creativeId = firstItem.optString("creativeId");
                    } else {
                        creativeId = firstItem.optString("crid");
                    }
                    // Video detection looks only at the first bid.
                    parseVideoSource(firstItem);
                }

            } catch (JSONException | UnsupportedEncodingException e) {
                Logger2.logException(e);
            }
        }


    }

    @Override
    public Object getData() {
        return responseJson;
    }

    public void init() {
        initProvider();
    }

    /**
     * Clears all parsed state so the next fetchAdMarkup searches again.
     */
    public void reset() {
        responseJson = null;
        hasVideo = false;
        creativeId = null;
    }

    @NonNull
    public AdSourceType getAdType() {
        return hasVideo ? AdSourceType.VIDEO : AdSourceType.UNKNOWN;
    }


    public final void initProvider() {
        config = (IronSourceInterstitialConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }

    /**
     * Any non-empty string value, or any value that is not a string, under
     * ext.videoData.videoSource marks the ad as video: {"url":""} leaves hasVideo as it was, while
     * {"url":"v.mp4"} sets it. A missing path throws and is logged, and hasVideo is never set back
     * to false here.
     */
    public final void parseVideoSource(JSONObject bidResponse) {
        try {
            JSONObject ext = bidResponse.getJSONObject("ext");
            JSONObject videoSource = ext.getJSONObject("videoData").getJSONObject("videoSource");

            Iterator<String> keys = videoSource.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                Object value = videoSource.get(key);
                if (value instanceof String) {
                    if (!((String) value).isEmpty()) {
                        hasVideo = true;
                    }
                } else {
                    hasVideo = true;
                }
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }
}
