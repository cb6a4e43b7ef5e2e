package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base for a retryable load that counts its attempts.
 */
public abstract class ConfigSource<T> {

    public int attemptCount = 0;
    @NonNull
    public final AdContainer parentContainer;

    @Nullable
    public Class<T> adClass;
    @Nullable
    public AdCallback<T> callback;

    public ConfigSource(@NonNull AdContainer parentContainer, @Nullable Class<T> adClass, @Nullable AdCallback<T> callback) {
        this.parentContainer = parentContainer;
        this.callback = callback;
        this.adClass = adClass;
    }

    @Nullable
    public abstract Class<T> getAdClass();

    @NonNull
    public abstract HttpRequest<T> createAdLoader();

    public void incrementAttempts() {
        attemptCount++;
    }

    public boolean canRetry() {
        // Retries are allowed while fewer than three attempts are counted; after three calls to
        // incrementAttempts this is false.
        return attemptCount < 3;
    }

    public boolean isFirstAttempt() {
        // True both before any attempt and after the first one.
        return attemptCount <= 1;
    }

    public abstract boolean isReady();


    public void cleanup() {
        if (parentContainer != null) {
            parentContainer.release();
        }
    }

    /**
     * Drops the callback so later results are not delivered.
     */
    public void clearCallback() {
        this.callback = null;
    }

}
