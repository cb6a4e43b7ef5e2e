package com.appharbr.sdk.configuration.model.adnetworks;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Locale;
import java.util.Map;

/**
 * What every per-network detail of the SDK config carries: the depth ("md") to which the ad's
 * objects are searched, and overrides of it ("amd") for the network that mediated the ad, keyed by
 * that network's name or by its name and the format, such as "admob" or "admob_banner".
 */
public class RefBaseConfigAdNetworksDetails {

    /**
     * The depth used when the config gives no md and no override applies.
     */
    public static final int DEFAULT_MD = 5;

    private int md = DEFAULT_MD;
    private Map<String, Integer> amd;

    public int getMd() {
        return md;
    }

    /**
     * The depth for an ad of this format mediated by sdk: the override for both, else the one for
     * the network, else md.
     */
    public int getActualMd(@NonNull AdSdk sdk, @NonNull AdFormat format) {
        // With no overrides map, md applies to every network and format.
        if (amd != null) {
            // Locale.ROOT keeps the key the same whatever the device locale; ADMOB with BANNER
            // gives "admob_banner".
            Integer byFormat = amd.get(sdk.getLowerCaseName() + "_" + format.name().toLowerCase(Locale.ROOT));
            if (byFormat != null) {
                return byFormat;
            }
            // Checked only after the format key, so a network-and-format override wins over a
            // network-wide one.
            Integer bySdk = amd.get(sdk.getLowerCaseName());
            if (bySdk != null) {
                return bySdk;
            }
        }
        return md;
    }
}
