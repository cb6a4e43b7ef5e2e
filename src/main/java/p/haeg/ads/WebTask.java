package p.haeg.ads;

import androidx.annotation.NonNull;

/**
 * A Runnable that never throws: the run goes through RunnableCallable, which logs and reports
 * failures.
 */
public class WebTask extends RunnableCallable implements Runnable {

    public WebTask(@NonNull Runnable runnable) {
        // Wrapped as a callable so RunnableCallable's logging and reporting apply to the run.
        super(runnable::run);
    }

    @Override
    public void run() {
        try {
            call();
        } catch (Exception ignored) {
            // RunnableCallable catches everything itself.
        }
    }
}
