/*
 * Runs a Task as a ResultCallable that never throws: an exception is logged and reported, an
 * out-of-memory error is only logged, both yield null, and after cleanup the task is dropped, so
 * call returns null.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

public class ResultTaskWrapper<T> implements ResultCallable<T> {

    public interface Task<T> {
        T run();
    }

    public Task<T> task;

    public ResultTaskWrapper(@NonNull Task<T> task) {
        this.task = task;
    }

    @Override
    public T call() throws Exception {
        try {
            // The local copy keeps the null check and the run on the same reference, even if
            // cleanup clears the field in between.
            Task<T> currentTask = task;
            if (currentTask == null) {
                return null;
            }
            return currentTask.run();
        } catch (Exception e) {
            Logger2.log(e);
            ErrorReporter.INSTANCE.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        } catch (OutOfMemoryError error) {
            Logger2.log(error);
        }
        return null;
    }

    @Override
    public void cleanup() {
        task = null;
    }
}
