/*
 * A Callable whose implementers also provide a no-argument cleanup hook.
 */
package p.haeg.ads;

import java.util.concurrent.Callable;

public interface ResultCallable<T> extends Callable<T> {


    void cleanup();


}
