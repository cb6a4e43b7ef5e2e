/*
 * A single-method callback that receives one result, which may be null.
 */
package p.haeg.ads;

import androidx.annotation.Nullable;

public interface Callback<R> {
    void onResult(@Nullable R result);
}
