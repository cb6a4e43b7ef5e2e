package p.haeg.ads;

import androidx.annotation.NonNull;

/**
 * One finding to report about an ad, such as a blocklist entry it matched; each one is sent in a
 * params request of its own.
 */
public class ParamItem {

    @NonNull
    public final String name;
    @NonNull
    public final String value;

    /**
     * Name and value are fixed here; an item is not changed afterwards.
     */
    public ParamItem(@NonNull String name, @NonNull String value) {
        this.name = name;
        this.value = value;
    }
}
