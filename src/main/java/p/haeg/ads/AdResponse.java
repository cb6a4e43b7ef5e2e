package p.haeg.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * A text found inside an ad object: the value, the dotted field names that led to it, a copy of
 * the reflection path to it, the object that held it and its depth. It is also the answer type of
 * the GeoEdge requests, whose body the SDK does not read.
 */
public class AdResponse<T> {

    private final T text;
    private final String parentData;
    private final SafeStack<PathStep> fieldPath;
    private final Object container;
    private final int depth;

    public AdResponse(T text, @NonNull String parentData, @Nullable SafeStack<PathStep> fieldPath, int depth) {
        this(text, parentData, fieldPath, null, depth);
    }

    public AdResponse(T text, @NonNull String parentData, @Nullable SafeStack<PathStep> fieldPath, @Nullable Object container, int depth) {
        this.text = text;
        this.parentData = parentData;
        // The walk goes on changing its path after a hit, so the hit keeps its own copy.
        this.fieldPath = fieldPath != null ? new SafeStack<>(fieldPath) : new SafeStack<>();
        this.container = container;
        this.depth = depth;
    }

    public T getText() {
        return text;
    }

    @NonNull
    public SafeStack<PathStep> getFieldPath() {
        return fieldPath;
    }

    /**
     * Two hits are equal on their text and dotted field names alone. Path, container and depth are
     * left out, so the same text under the same fields counts once in a set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AdResponse)) return false;
        AdResponse<?> that = (AdResponse<?>) o;
        return Objects.equals(text, that.text) && Objects.equals(parentData, that.parentData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, parentData);
    }
}
