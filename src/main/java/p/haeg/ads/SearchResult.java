package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The outcome of walking a cached path: whether it led to a match, the value it reached (the
 * starting object on a miss), and the container the value was taken from.
 */
public class SearchResult {

    private final boolean found;
    private final AdSdkListenerKey key;
    private final Object value;
    /**
     * Not final: null until setContainer is called after construction.
     */
    private Object container;

    public SearchResult(boolean found, @NonNull AdSdkListenerKey key, @Nullable Object value) {
        this.found = found;
        this.key = key;
        this.value = value;
    }

    public boolean isFound() {
        return found;
    }

    @NonNull
    public AdSdkListenerKey getKey() {
        return key;
    }

    @Nullable
    public Object getValue() {
        return value;
    }

    public void setContainer(@Nullable Object container) {
        this.container = container;
    }

    @Nullable
    public Object getContainer() {
        return container;
    }
}
