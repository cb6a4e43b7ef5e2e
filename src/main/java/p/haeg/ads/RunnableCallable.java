/*
 * Adapts an Action to ResultCallable. call runs the action and always yields null; an Exception is
 * logged and reported, and an OutOfMemoryError is only logged, so neither is thrown.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

public class RunnableCallable implements ResultCallable<Object> {

    public Action<Object> action;

    public RunnableCallable(@NonNull Action<Object> action) {
        this.action = action;
    }


    @Override
    public Object call() throws Exception {
        try {
            // The field is read once into a local, so after cleanup clears it, call simply does
            // nothing.
            Action<Object> action = this.action;
            if (action != null) {
                action.run();
            }
        } catch (Exception e) {
            Logger2.logException(e);
            ErrorReporter.INSTANCE.report(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        } catch (OutOfMemoryError e) {
            //skip report
            Logger2.logException(e);
        }
        return null;
    }

    @Override
    public void cleanup() {
        this.action = null;
    }

    public interface Action<T> {
        void run();
    }
}
