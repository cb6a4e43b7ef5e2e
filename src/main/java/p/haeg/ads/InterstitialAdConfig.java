package p.haeg.ads;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Interstitial config; the base class reads the "interstitial" section of the given JSON.
 */
public class InterstitialAdConfig extends AdConfigProvider {


    public InterstitialAdConfig(@Nullable JSONObject config) {
        super(config, "interstitial");
    }
}
