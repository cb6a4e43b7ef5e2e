/*
 * Ties AdConfigProvider to the "rewarded" key of the given JSON, which may be null.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class RewardedConfig2 extends AdConfigProvider {

    public RewardedConfig2(@Nullable JSONObject json) {
        super(json, "rewarded");
    }
}
