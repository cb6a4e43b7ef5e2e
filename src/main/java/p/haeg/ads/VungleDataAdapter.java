package p.haeg.ads;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefBaseConfigAdNetworksDetails;

/**
 * A Vungle format's config, as VungleAdData reads it: how deep the ad's Advertisement lies below
 * what it searches from.
 */
public interface VungleDataAdapter {

    /**
     * Must never return null; the annotation promises this to callers.
     */
    @NonNull
    RefBaseConfigAdNetworksDetails getConfig();
}
