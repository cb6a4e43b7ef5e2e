package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads creative IDs from IronSource.
 */
public class CreativeIdLoader implements AdDataSource<Object> {

    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final String placement;
    public JSONObject bidJson;
    public String creativeId = null;
    public IronSourceInterstitialConfig config;

    /**
     * Constructor for CreativeIdLoader.
     * @param config The IronSource interstitial config.
     * @param adSdk The SDK type.
     * @param format The ad format.
     * @param placement The placement identifier.
     */
    public CreativeIdLoader(IronSourceInterstitialConfig config, AdSdk adSdk, AdFormat format, String placement) {
        this.config = config;
        this.adSdk = adSdk;
        this.adFormat = format;
        this.placement = placement;
    }

    /**
     * Gets the creative ID.
     * @return The creative ID.
     */
    public String getCreativeId() {
        return creativeId;
    }

    /**
     * Loads the creative ID from the ad.
     * @param ref The ad reference.
     */
    public void loadCreativeId(@NonNull WeakReference<Object> ref) {
        // A bid already parsed makes later calls no-ops until reset() clears bidJson, so the first
        // successful parse wins.
        if (bidJson != null) {
            return;
        }

        try {
            // The configured key is a format pattern filled with the placement, so the text
            // searched for differs per placement.
            String manualText = String.format(config.getAdNetworkDetails().getKey(),placement);
            AdResponse cidResponse = ObjectTextSearch.findFirstText(
                    AdSdkListenerKey.IRONSOURCE_INTERSTITIAL_CID,
                    ref.get(),
                    manualText,
                    config.getAdNetworkDetails().getActualMd(adSdk, adFormat)
            );

            // No matching text in the ad object leaves both bidJson and creativeId null, and a
            // later call will search again.
            if (cidResponse == null) {
                return;
            }

            JSONObject adMarkupJsonObject = new JSONObject((String) cidResponse.getText());
            // The adMarkup field arrives URL-encoded inside the outer JSON and must be decoded
            // before it can be parsed as JSON itself.
            String adMarkup = URLDecoder.decode(adMarkupJsonObject.optString("adMarkup"), "utf-8");

            if (TextUtils.isEmpty(adMarkup)) {
                return;
            }

            JSONObject jsonObject = new JSONObject(adMarkup);
            // seatbid is an array of seats, of which the first is read (a lone seat object is read
            // as it is).
            if (jsonObject.optJSONArray("seatbid") != null) {
                jsonObject.put("seatbid", jsonObject.getJSONArray("seatbid").optJSONObject(0));
            }
            // Only the first bid in seatbid.bid is used; an empty bid array leaves the state
            // unchanged.
            if (jsonObject.has("seatbid") && jsonObject.getJSONObject("seatbid").has("bid")) {
                JSONArray bids = jsonObject.getJSONObject("seatbid").getJSONArray("bid");

                if (bids.length() > 0) {
                    bidJson = bids.getJSONObject(0);
                    // "creativeId" is preferred when present, otherwise "crid"; optString yields
                    // an empty string, not null, when neither exists.
                    creativeId = bidJson.has("creativeId") ? bidJson.optString("creativeId") : bidJson.optString("crid");
                }
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            // Ignore
        }
    }

    /**
     * This class does not return a loaded ad object.
     * 
     * @return Always null
     */
    @Override
    public Object getData() {
        return null;
    }

    /**
     * Reloads the configuration.
     */
    public void reload() {
        refreshConfig();
    }

    /**
     * Resets the loader state.
     */
    public void reset() {
        // Clearing bidJson re-enables loadCreativeId, which returns early while it is set.
        bidJson = null;
        creativeId = null;
    }

    /**
     * Refreshes the configuration from the registry.
     */
    public final void refreshConfig() {
        config = (IronSourceInterstitialConfig) AdapterRegistry.getInstance().getAdapter(AdSdk.IRONSOURCE, adFormat);
    }
}
