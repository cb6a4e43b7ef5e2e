package p.haeg.ads;

import androidx.annotation.NonNull;

/**
 * Makes the handler of one network's ad from the ad's parameters.
 */
public interface AdFactory {

    /**
     * Never null: a factory returns a handler for every params it is given.
     */
    @NonNull
    AdAdapter createAdapter(@NonNull AdAdapterParams params);
}
