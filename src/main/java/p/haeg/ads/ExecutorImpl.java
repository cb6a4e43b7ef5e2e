package p.haeg.ads;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on a pool of background threads or on the main thread, and hands each result to its
 * callback on the thread that ran the task. A task that fails gives the callback null.
 */
public class ExecutorImpl {

    /**
     * Four core threads. A ScheduledThreadPoolExecutor does not grow past its core size, so more
     * tasks queue. Daemon threads never keep the process's JVM from exiting.
     */
    private final ScheduledExecutorService background = new ScheduledThreadPoolExecutor(4, runnable -> {
        Thread thread = new Thread(runnable, "ads-sdk-worker");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void execute(@NonNull ResultCallable<T> task, @Nullable Callback<T> callback, @NonNull ThreadType thread) {
        dispatch(() -> run(task, callback, false), thread);
    }

    public <T> void executeOnMain(@NonNull ResultCallable<T> task, @Nullable Callback<T> callback, @NonNull ThreadType thread) {
        dispatch(() -> run(task, callback, false), ThreadType.MAIN);
    }

    public void post(@NonNull Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postDelayed(@NonNull Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Runs the task once after the delay; with terminateOnCompletion the task is cleaned up once it
     * has run.
     */
    public <T> void scheduleBackground(@NonNull ResultCallable<T> task, @Nullable Callback<T> callback, long delay, @NonNull TimeUnit unit, boolean terminateOnCompletion, @NonNull ThreadType thread) {
        // The delay passes on the pool and only then is the task dispatched, so a MAIN task also
        // waits its turn in the main queue.
        background.schedule(() -> dispatch(() -> run(task, callback, terminateOnCompletion), thread), delay, unit);
    }

    @NonNull
    public <T> ScheduledFuture<?> scheduleFuture(@NonNull ResultCallable<T> task, @Nullable Callback<T> callback, long delay, @NonNull TimeUnit unit, @NonNull ThreadType thread) {
        // Cancelling the future stops the task only before the delay ends; once dispatched it
        // runs.
        return background.schedule(() -> dispatch(() -> run(task, callback, false), thread), delay, unit);
    }

    private void dispatch(@NonNull Runnable runnable, @NonNull ThreadType thread) {
        // Main-thread tasks are always posted, even when dispatched from the main thread.
        if (thread == ThreadType.MAIN) {
            mainHandler.post(runnable);
        } else {
            background.execute(runnable);
        }
    }

    private <T> void run(@NonNull ResultCallable<T> task, @Nullable Callback<T> callback, boolean cleanup) {
        // A task that throws still reaches the callback, with null, so null can mean a failure or
        // a null result.
        T result = null;
        try {
            result = task.call();
        } catch (Exception e) {
            Logger2.logException(e);
        }
        if (cleanup) {
            // Cleanup runs even after a failed task, and before the callback.
            task.cleanup();
        }
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
