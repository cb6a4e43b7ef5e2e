/*
 * Receives either a typed response, which may be null, with its request id and URL, or a failure's
 * URL, status code and body.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ResponseCallback<T> {

    public void onSuccess(@NonNull String requestId, String urls, @Nullable T response);

    public void onFailure(String url, int statusCode, @NonNull String errorResponse);
}
