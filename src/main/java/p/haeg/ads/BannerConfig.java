/*
 * Ties AdConfigProvider to the "banner" key of the given JSON, which may be null.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class BannerConfig extends AdConfigProvider {

    public BannerConfig(@Nullable JSONObject json) {
        super(json, "banner");
    }

}
