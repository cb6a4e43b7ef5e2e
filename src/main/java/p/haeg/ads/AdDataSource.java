package p.haeg.ads;

import androidx.annotation.Nullable;

/**
 * What holds the data read out of an ad: its JSON, creative id or loaded object.
 */
public interface AdDataSource<T> {

    /**
     * Null until the data was read, or when it could not be.
     */
    @Nullable
    T getData();
}
