/*
 * Base for an HTTP request that a subclass builds. It counts attempts, tells whether another try
 * is allowed, releases its parent EnrichParams on completion and can drop its callback.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseConfigRequest<T> {

    /**
     * Starts at zero and rises only through incrementAttempts.
     */
    public int attemptCount = 0;
    @NonNull
    public final EnrichParams parentContainer;

    @Nullable
    public Class<T> adClass;
    @Nullable
    public RequestCallback<T> callback;

    public BaseConfigRequest(@NonNull EnrichParams parentContainer, @Nullable Class<T> adClass, @Nullable RequestCallback<T> callback) {
        this.parentContainer = parentContainer;
        this.callback = callback;
        this.adClass = adClass;
    }

    @Nullable
    public abstract Class<T> getResponseType();

    @NonNull
    public abstract HttpRequest<T> buildRequest();

    public void incrementAttempts() {
        attemptCount++;
    }

    public boolean isRetryable() {
        // Allows another try while fewer than three attempts have been counted. After three
        // increments, 3 < 3 is false.
        return attemptCount < 3;
    }

    public boolean isFirstAttempt() {
        // True for counts 0 and 1, that is, before and just after the first increment.
        return attemptCount <= 1;
    }

    /**
     * Whether the request may run before the SDK is initialised.
     */
    public boolean isReady() {
        return false;
    }

    /**
     * Whether the request is kept and sent again when it can't be sent now.
     */
    public boolean isCacheable() {
        return false;
    }


    public void onComplete() {
        if (parentContainer != null) {
            parentContainer.release();
        }
    }

    public void cancel() {
        // Cancelling only drops the callback. The attempt count and the parent container are left
        // as they are.
        this.callback = null;
    }

}
