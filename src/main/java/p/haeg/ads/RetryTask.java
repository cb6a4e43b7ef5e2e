package p.haeg.ads;

import androidx.annotation.NonNull;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs its action now and again every minute after, so that queued requests are sent again. Runs
 * asked for between the minutes don't start a second round of minutes.
 */
public class RetryTask implements ResultCallable<Object> {

    public static final long RETRY_INTERVAL_MINUTES = 1;

    @NonNull
    private final Runnable action;
    private final AtomicBoolean nextScheduled = new AtomicBoolean(false);

    public RetryTask(@NonNull Runnable action) {
        this.action = action;
    }

    @Override
    public Object call() {
        new WebTask(action).run();
        // Only the first call since the last round schedules the next one; later calls just run
        // the action.
        if (nextScheduled.compareAndSet(false, true)) {
            TaskExecutor.getInstance().getExecutor().scheduleBackground(new RunnableCallable(() -> {
                // Cleared before calling again, so that call schedules the following round.
                nextScheduled.set(false);
                call();
            }), null, RETRY_INTERVAL_MINUTES, TimeUnit.MINUTES, false, ThreadType.BACKGROUND);
        }
        return null;
    }

    @Override
    public void cleanup() {
    }
}
