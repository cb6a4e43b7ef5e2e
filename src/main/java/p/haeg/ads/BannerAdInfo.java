package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Banner ad info read from JSON under the "banner" key.
 */
public class BannerAdInfo extends AdConfigProvider {

    public BannerAdInfo(@Nullable JSONObject json) {
        super(json, "banner");
    }
}
