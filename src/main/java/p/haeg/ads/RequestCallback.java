package p.haeg.ads;

import androidx.annotation.Nullable;

/**
 * Hears the outcome of a request: its result, the response's text or id, and the parsed body.
 */
public interface RequestCallback<T> {
    /**
     * result tells the outcome; message and data may each be null.
     */
    void onResult(ConfigResult result, @Nullable String message, @Nullable T data);
}
