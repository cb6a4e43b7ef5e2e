/*
 * Process-wide singleton offering thin entry points onto one shared ExecutorImpl: background runs,
 * main-thread runs, posts, delayed posts and scheduled tasks, each passing a thread type along.
 * Only runBackground and post check for null, doing nothing then; the other methods pass their
 * arguments straight through.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    public static TaskExecutor instance;
    public static final Object lock = new Object();
    public final ExecutorImpl executor = new ExecutorImpl();

    /**
     * Created lazily on the first call. The second check inside the lock stops two concurrent
     * first callers from each building an instance.
     */
    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public ExecutorImpl getExecutor() {
        return executor;
    }

    public <T> void runBackground(@Nullable ResultCallable<T> task) {
        if (task == null) return;
        executor.execute(task, null, ThreadType.BACKGROUND);

    }

    public <T> void runMain(@NonNull ResultCallable<T> task) {
        executor.executeOnMain(task, null, ThreadType.MAIN);
    }

    public void post(@Nullable Runnable runnable) {
        if (runnable == null) return;
        executor.post(runnable);
    }

    public void postDelayed(@NonNull Runnable runnable, long delay) {
        executor.postDelayed(runnable, delay);
    }

    /**
     * The callback may be null. GamInterstitialWrapper uses it to chain main-thread work after a
     * background task finishes.
     */
    public <T> void runBackgroundWithCallback(@NonNull ResultCallable<T> task, @Nullable Callback<T> callback) {
        executor.execute(task, callback, ThreadType.BACKGROUND);
    }

    public <T> void scheduleBackground(@NonNull ResultCallable<T> task, long timeout, @NonNull TimeUnit unit) {
        executor.scheduleBackground(task, null, timeout, unit, false, ThreadType.BACKGROUND);
    }

    /**
     * Unlike scheduleBackground, this returns the future, so the caller can cancel the task.
     */
    public <T> ScheduledFuture<?> scheduleBackgroundFuture(@NonNull ResultCallable<T> task, long timeout, @NonNull TimeUnit unit) {
        return executor.scheduleFuture(task, null, timeout, unit, ThreadType.BACKGROUND);
    }
}
