package p.haeg.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks waiting for a running script query; reached from the main thread and the workers.
 */
public class CallbackQueue<T> {

    /**
     * Guarded by this object's lock; size followed by get is not atomic, so an index loop must
     * allow for a clear in between.
     */
    private final List<T> items = new ArrayList<>();

    public synchronized void add(T item) {
        items.add(item);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized T get(int index) {
        return items.get(index);
    }

    public synchronized void clear() {
        items.clear();
    }
}
