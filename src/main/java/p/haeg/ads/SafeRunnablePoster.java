/*
 * Posts runnables, each wrapped in a WebTask, to a Handler on the given looper. Any failure while
 * posting becomes a false result instead of propagating.
 */
package p.haeg.ads;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class SafeRunnablePoster {

    public final Handler handler;

    public SafeRunnablePoster(@NonNull Looper looper) {
        this.handler = new Handler(looper);
    }

    public boolean post(@NonNull Runnable runnable) {
        try {
            // A true result means the task was queued; Handler itself returns false when its
            // looper is exiting.
            return handler.post(new WebTask(runnable));
        } catch (Exception exception) {
            Logger2.logException(exception);
            // Exceptions are logged and also sent to the error reporter.
            ErrorReporter.INSTANCE.report(exception, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        } catch (NoClassDefFoundError | OutOfMemoryError error) {
            Logger2.logException(error);
        }
        return false;
    }

    public boolean postDelayed(@NonNull Runnable runnable, long timeMillis) {
        try {
            return handler.postDelayed(new WebTask(runnable), timeMillis);
        } catch (Exception exception) {
            Logger2.logException(exception);
            ErrorReporter.INSTANCE.report(exception, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        } catch (NoClassDefFoundError | OutOfMemoryError error) {
            Logger2.logException(error);
        }
        return false;
    }
}
