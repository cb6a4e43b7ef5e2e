/*
 * Queues, sends and retries configuration HTTP requests through one shared manager. startAd and
 * loadAdNow send a request at once, unless the SDK or the request isn't ready; then shouldSkip
 * parks it in pendingRequests under a random UUID. retryTask copies that map and reschedules each
 * retryable, ready entry through scheduleRequest. scheduleRequest removes the entry on success or
 * on a final failure, and on a retryable failure queues it again under a new UUID. On API 21 and
 * lower, requests are held until the security provider install sets sdkReady.
 */
package p.haeg.ads;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AppHarbr;
import com.google.android.gms.security.ProviderInstaller;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;

public class AdRequestManager {

    /**
     * Guards every access to pendingRequests, whether from addPending, removePending, cancelAll or
     * retryTask.
     */
    public static final Object lock = new Object();
    /**
     * Static, so the queue belongs to the class rather than an instance. Keys are fresh random
     * UUIDs, so queuing the same request twice gives two entries.
     */
    public static final Map<UUID, BaseConfigRequest<?>> pendingRequests = new HashMap<>();
    public static volatile AdRequestManager instance;

    /**
     * Stays false on API 21 and lower until the provider listener reports success, and while it is
     * false shouldSkip queues every request.
     */
    public final AtomicBoolean sdkReady = new AtomicBoolean(false);
    // Re-sends the pending requests, spacing them out by 250 ms.
    public final RetryTask retryTask = new RetryTask(() -> {
        // The map is copied under the lock so the scheduling below runs without holding it;
        // entries added meanwhile wait for the next run.
        Map<UUID, BaseConfigRequest<?>> snapshot = new HashMap<>();
        synchronized (lock) {
            if (pendingRequests.isEmpty()) {
                return;
            }
            snapshot.putAll(pendingRequests);
        }
        // When this check fails, nothing is sent this round and every entry stays queued.
        if (!ClassUtils.hasPermission(AppHarbr.getContext(), AppInfo.RETRY_CONDITION.getValue())) {
            return;
        }
        // The first request goes after 500 ms and each scheduled one adds 250 ms, so three
        // eligible requests go at 500, 750 and 1000 ms; skipped entries don't advance the delay.
        int delayBetween = 500;
        for (Map.Entry<UUID, BaseConfigRequest<?>> entry : snapshot.entrySet()) {
            BaseConfigRequest<?> request = entry.getValue();
            if (request.isRetryable() && isReady(request)) {
                // Passing the entry's key lets scheduleRequest remove exactly this entry, and
                // false makes it finish the request and call onComplete when it ends.
                scheduleRequest(request, delayBetween, TimeUnit.MILLISECONDS, false, entry.getKey());
                delayBetween += 250;
            }
        }
    });

    /**
     * Double-checked initialisation; the field is volatile, so no half-built manager is seen.
     */
    public static AdRequestManager getInstance() {
        if (instance == null) {
            synchronized (AdRequestManager.class) {
                if (instance == null) {
                    instance = new AdRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * On LOLLIPOP (API 21) or lower, sdkReady is left false until installSslProvider succeeds; the
     * one-minute retry is scheduled in both cases.
     */
    public AdRequestManager() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            installSslProvider(AppHarbr.getContext());
        } else {
            sdkReady.set(true);
        }
        scheduleRetry();
    }

    /**
     * Runs on a background thread at once; a request that shouldSkip queues is only sent later by
     * retryTask.
     */
    public <T> void startAd(@NonNull BaseConfigRequest<T> configRequest) {
        if (shouldSkip(configRequest)) {
            return;
        }
        Pair<HttpCall<T>, Callback<ApiResponse<T>>> pair = buildRequest(configRequest);
        TaskExecutor.getInstance().getExecutor()
                .execute(pair.first, pair.second, ThreadType.BACKGROUND);
    }

    /**
     * Same as startAd but dispatched through executeOnMain with ThreadType.MAIN.
     */
    public <T> void loadAdNow(@NonNull BaseConfigRequest<T> configRequest) {
        if (shouldSkip(configRequest)) {
            return;
        }
        Pair<HttpCall<T>, Callback<ApiResponse<T>>> pair = buildRequest(configRequest);
        TaskExecutor.getInstance().getExecutor().executeOnMain(pair.first, pair.second, ThreadType.MAIN);
    }

    public <T> void scheduleRequest(@NonNull BaseConfigRequest<T> configRequest,
                                    long delay,
                                    @NonNull TimeUnit timeUnit,
                                    boolean terminateOnCompletion,
                                    @Nullable UUID uuid) {
        // configRequest.buildRequest is called on every scheduling, so each retry gets its own
        // HttpRequest and HttpCall.
        HttpRequest<T> httpRequest = configRequest.buildRequest();
        HttpCall<T> httpCall = new HttpCall<>(httpRequest, configRequest.getResponseType());
        TaskExecutor.getInstance().getExecutor().scheduleBackground(httpCall, response -> {
            // With no response, failure is reported with code 10000 but the uuid entry is not
            // removed, so the next retry run sends it again.
            if (response == null) {
                httpRequest.getCallback().onFailure(httpRequest.getUrl(), 10000, "From some reason no Http Response");
                if (!terminateOnCompletion) {
                    httpRequest.finish();
                    configRequest.onComplete();
                }
                return;
            }
            if (response.isSuccess()) {
                removePending(uuid);
                httpRequest.getCallback().onSuccess(response.getBody(), httpRequest.getUrl(), response.getParsedBody());
                if (!terminateOnCompletion) {
                    httpRequest.finish();
                    configRequest.onComplete();
                }
                return;
            }
            httpRequest.getCallback().onFailure(httpRequest.getUrl(), response.getStatusCode(), response.getBody());

            // Client errors and non-retryable requests end here; other failures are reset and
            // queued again under a new UUID in place of the old entry.
            if (response.isClientError() || !configRequest.isRetryable()) {
                if (!terminateOnCompletion) {
                    httpRequest.finish();
                    configRequest.onComplete();
                }
                removePending(uuid);
            } else {
                // The old entry is removed before re-queuing. addPending stores only cacheable
                // requests, so a retryable request that isn't cacheable leaves the queue here.
                removePending(uuid);
                configRequest.incrementAttempts();
                addPending(configRequest);
            }
        }, delay, timeUnit, terminateOnCompletion, ThreadType.BACKGROUND);
    }

    /**
     * Cancels each queued request but leaves it in the map, then runs retryTask after 0 ms with an
     * empty callback.
     */
    public void cancelAll() {
        synchronized (lock) {
            for (Map.Entry<UUID, BaseConfigRequest<?>> entry : pendingRequests.entrySet()) {
                entry.getValue().cancel();
            }
        }
        TaskExecutor.getInstance().getExecutor().scheduleBackground(
                retryTask, callback -> {
                }, 0, TimeUnit.MILLISECONDS, false, ThreadType.BACKGROUND);
    }

    public final void installSslProvider(Context context) {
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException ignored) {
        }
        // On success sdkReady turns true and retryTask runs after 1 ms to send the requests parked
        // meanwhile. On failure the error is only logged, so sdkReady stays false and requests
        // keep queuing.
        ProviderInstaller.installIfNeededAsync(context.getApplicationContext(), new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                sdkReady.set(true);
                TaskExecutor.getInstance().getExecutor().scheduleBackground(retryTask, null, 1, TimeUnit.MILLISECONDS, false, ThreadType.BACKGROUND);
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent intent) {
                Logger2.log("Provider install failed (" + errorCode + ") : SSL Problems may occurs", true);
            }
        });
    }

    /**
     * Unlike scheduleRequest, there is no UUID to remove here, and a missing response counts an
     * attempt and queues the request again instead of finishing it.
     */
    public final <T> Pair<HttpCall<T>, Callback<ApiResponse<T>>> buildRequest(@NonNull BaseConfigRequest<T> configRequest) {
        HttpRequest<T> httpRequest = configRequest.buildRequest();
        HttpCall<T> httpCall = new HttpCall<>(httpRequest, configRequest.getResponseType());
        Callback<ApiResponse<T>> callback = response -> {
            if (response == null) {
                configRequest.incrementAttempts();
                addPending(configRequest);
                httpRequest.getCallback().onFailure(httpRequest.getUrl(), 10000, "From some reason no Http Response");
                return;
            }

            if (response.isSuccess()) {
                httpRequest.getCallback().onSuccess(response.getBody(), httpRequest.getUrl(), response.getParsedBody());
                httpRequest.finish();
                configRequest.onComplete();
                return;
            }

            httpRequest.getCallback().onFailure(httpRequest.getUrl(), response.getStatusCode(), response.getBody());
            // HTTP client errors and non-retryable requests are finished here; any other failure
            // counts an attempt and is queued again if cacheable.
            if (response.isClientError() || !configRequest.isRetryable()) {
                httpRequest.finish();
                configRequest.onComplete();
            } else {
                configRequest.incrementAttempts();
                addPending(configRequest);
            }
        };
        return new Pair<>(httpCall, callback);
    }

    /**
     * Returns true after trying to queue the request when the SDK or the request isn't ready; a
     * non-cacheable request skipped here is not kept.
     */
    public final <T> boolean shouldSkip(@NonNull BaseConfigRequest<T> configRequest) {
        if (!sdkReady.get()) {
            addPending(configRequest);
            return true;
        }
        if (!isReady(configRequest)) {
            addPending(configRequest);
            return true;
        }
        return false;
    }

    /**
     * Queues retryTask to run one minute after construction.
     */
    public final void scheduleRetry() {
        TaskExecutor.getInstance().getExecutor()
                .scheduleBackground(retryTask, callback -> {
                }, 1, TimeUnit.MINUTES, true, ThreadType.BACKGROUND);
    }

    /**
     * A null uuid is ignored, which is the case for requests that were never taken from the queue.
     */
    public final void removePending(@Nullable UUID uuid) {
        if (uuid != null) {
            synchronized (lock) {
                pendingRequests.remove(uuid);
            }
        }
    }

    public final <T> void addPending(@NonNull BaseConfigRequest<T> configRequest) {
        synchronized (lock) {
            if (configRequest.isCacheable()) {
                pendingRequests.put(UUID.randomUUID(), configRequest);
            }
        }
    }

    /**
     * Once AppHarbr is initialized every request counts as ready; before that the request decides
     * for itself.
     */
    public final <T> boolean isReady(@NonNull BaseConfigRequest<T> configRequest) {
        if (AppHarbr.isInitialized()) {
            return true;
        }
        return configRequest.isReady();
    }
}
