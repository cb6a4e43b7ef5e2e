package p.haeg.ads;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The objects a walk has already entered, by identity, so that cycles end; holds at most capacity
 * objects, and past that records no more.
 */
public class VisitedObjects<T> {

    private final int capacity;
    /**
     * By identity, not equals, so distinct equal objects are each entered and their equals and
     * hashCode are never called.
     */
    private final Set<T> visited = Collections.newSetFromMap(new IdentityHashMap<>());

    public VisitedObjects(int capacity) {
        this.capacity = capacity;
    }

    public void add(T object) {
        // Past capacity, contains stays false for objects not yet recorded.
        if (visited.size() < capacity) {
            visited.add(object);
        }
    }

    public boolean contains(T object) {
        return visited.contains(object);
    }

    public void remove(T object) {
        visited.remove(object);
    }

    public void clear() {
        visited.clear();
    }
}
