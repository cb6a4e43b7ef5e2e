/*
 * A Stack that returns null from pop when it is empty, instead of throwing. It also clamps subList
 * bounds into range instead of throwing for an out-of-range index.
 */
package p.haeg.ads;

import androidx.annotation.NonNull;

import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class SafeStack<E> extends Stack<E> {
    public SafeStack() {
    }

    public SafeStack(SafeStack<E> that) {
        // Copies from bottom to top, so the new stack keeps the same order.
        Iterator<E> it = that.iterator();
        while (it.hasNext()) {
            push(it.next());
        }
    }

    @Override
    public synchronized E pop() {
        // A null result means either an empty stack or a null element on top.
        if (isEmpty()) {
            return null;
        }

        try {
            return super.pop();
        } catch (EmptyStackException e) {
            return null;
        }
    }

    @NonNull
    @Override
    public synchronized List<E> subList(int fromIndex, int toIndex) {

        // On a 5-element stack, subList(-2, 9) becomes subList(0, 5), and subList(4, 2) becomes
        // subList(2, 2), which is empty.
        if (toIndex > this.size()) {
            toIndex = this.size();
        }

        if (fromIndex < 0) {
            fromIndex = 0;
        }

        if (fromIndex > toIndex) {
            fromIndex = toIndex;
        }

        return super.subList(fromIndex, toIndex);
    }

}
