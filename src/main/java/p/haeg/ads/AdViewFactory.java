/*
 * Searches the object graph reachable from an ad object for instances of a class. findObject first
 * replays a path cached under the key through ObjectFieldSearch, and otherwise walks breadth
 * first, stops at the first hit and caches the path to it; findObjects walks to md levels and
 * collects every hit; findView runs findObject on the main thread. During a walk, each usable
 * field value is classified by stepTypeOf, and nextObjects opens it accordingly into the objects
 * queued next.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Finds a view or object of a given type inside an ad's objects: through their fields, the
 * children of view groups, references, proxies, collections, map values and arrays, at most md
 * levels below the root. An activity is searched from its window's decor view. The path to a hit
 * is cached under its key, and the next search walks that path first.
 */
public class AdViewFactory {

    /**
     * The nearest object of type within md levels of root, or null.
     */
    @Nullable
    public static <T> T findObject(@NonNull AdSdkListenerKey key, @NonNull Class<T> type, @Nullable Object root, @Nullable Integer md) {
        // A null md turns the search off; an Activity is replaced by its decor view.
        Object start = startOf(root);
        if (start == null || md == null) {
            return null;
        }
        AdCache cache = ObjectTextSearch.searchHelper;
        // A failed replay of the cached path falls through to a full walk, whose path then
        // replaces the cached one.
        if (cache.contains(key)) {
            SearchResult cached = ObjectFieldSearch.findMatch(key, type, start, cache, null, false);
            if (cached.isFound()) {
                return type.cast(cached.getValue());
            }
        }
        List<T> found = new ArrayList<>();
        // In firstOnly mode found ends with one element and the path leads to it; when the root
        // itself matches the path is empty.
        SafeStack<PathStep> path = walk(type, start, md, found, true);
        if (found.isEmpty()) {
            return null;
        }
        cache.putPath(key, path);
        return found.get(0);
    }

    /**
     * Runs {@link #findObject} on the main thread and gives the callback its result, null on a
     * miss.
     */
    public static <T> void findView(@NonNull AdSdkListenerKey key, @NonNull Class<T> type, @Nullable Object root, @Nullable Integer md, @NonNull Callback<T> callback) {
        // findObject itself runs inside the main-thread task, so the reflection walk also happens
        // on the main thread.
        ClassUtils.runOnMainThread(() -> callback.onResult(findObject(key, type, root, md)));
    }

    /**
     * Every object of type within md levels of root, nearest first.
     */
    @NonNull
    public static <T> List<T> findObjects(@NonNull Class<T> type, @Nullable Object root, int md) {
        List<T> found = new ArrayList<>();
        Object start = startOf(root);
        if (start != null) {
            walk(type, start, md, found, false);
        }
        return found;
    }

    @Nullable
    private static Object startOf(@Nullable Object root) {
        if (root instanceof Activity && ((Activity) root).getWindow() != null) {
            return ((Activity) root).getWindow().getDecorView();
        }
        return root;
    }

    /**
     * Breadth first, so that the nearest hit comes first; returns the path to the first hit.
     */
    @Nullable
    private static <T> SafeStack<PathStep> walk(@NonNull Class<T> type, @NonNull Object start, int md, @NonNull List<T> found, boolean firstOnly) {
        // In collect mode a matching start is added and its fields are still searched.
        if (type.isInstance(start)) {
            found.add(type.cast(start));
            if (firstOnly) {
                return new SafeStack<>();
            }
        }
        SafeStack<PathStep> firstPath = null;
        VisitedObjects<Object> visited = new VisitedObjects<>(10_000);
        // Marking the start visited stops a field pointing back at it from being walked again.
        visited.add(start);
        Queue<Node> queue = new ArrayDeque<>();
        queue.add(new Node(start, 0, new SafeStack<>()));
        while (!queue.isEmpty()) {
            Node node = queue.poll();
            // Nodes at depth md are not opened: with md 0 only the start is tested, with md 1 only
            // objects reached through its own fields.
            if (node.depth >= md) {
                continue;
            }
            for (Field field : ReflectionUtils.getAllFields(node.value, false, true)) {
                Object value;
                try {
                    value = ReflectionUtils.getFieldValue(node.value, field);
                } catch (RuntimeException e) {
                    // A field the runtime does not let us read.
                    continue;
                }
                // Nulls, strings and system types are neither tested nor opened, so a wanted type
                // that ClassUtils counts as a system type is never found.
                if (value == null || value instanceof String || ClassUtils.isSystemType(value.getClass())) {
                    continue;
                }
                CachedFieldType stepType = stepTypeOf(type, value);
                // Each field gets its own copy of the parent path so sibling branches never share
                // a stack; all objects opened from one field, e.g. every child of a ViewGroup,
                // share that path, which records the field and how it was opened.
                SafeStack<PathStep> path = new SafeStack<>(node.path);
                path.push(new PathStep(field, stepType));
                for (Object next : nextObjects(stepType, value)) {
                    if (next == null || visited.contains(next)) {
                        continue;
                    }
                    visited.add(next);
                    // A match is still queued, so in collect mode objects below it are searched
                    // too.
                    if (type.isInstance(next)) {
                        found.add(type.cast(next));
                        if (firstPath == null) {
                            firstPath = path;
                        }
                        if (firstOnly) {
                            // Breadth-first order means every shallower node was already examined
                            // before this hit.
                            return firstPath;
                        }
                    }
                    queue.add(new Node(next, node.depth + 1, path));
                }
            }
        }
        return firstPath;
    }

    @NonNull
    private static CachedFieldType stepTypeOf(@NonNull Class<?> type, @NonNull Object value) {
        // Order matters: a value already of the wanted type is REGULAR even if it is also a
        // ViewGroup, collection or proxy, so it is taken itself rather than opened.
        if (type.isInstance(value)) return CachedFieldType.REGULAR;
        if (value instanceof ViewGroup) return CachedFieldType.CHILD_VIEW;
        if (value instanceof WeakReference) return CachedFieldType.WEAKREFERENCE;
        if (value instanceof AtomicReference) return CachedFieldType.ATOMICREFERENCE;
        if (Proxy.isProxyClass(value.getClass())) return CachedFieldType.PROXY;
        if (value instanceof Collection) return CachedFieldType.COLLECTION;
        if (value instanceof Map) return CachedFieldType.MAP_VALUE;
        if (value instanceof Object[]) return CachedFieldType.OBJECT_ARRAY;
        return CachedFieldType.REGULAR;
    }

    @NonNull
    private static Collection<?> nextObjects(@NonNull CachedFieldType stepType, @NonNull Object value) {
        // Collections and map values are copied into new lists before iteration; a cleared
        // reference yields a single null, which walk skips.
        switch (stepType) {
            case CHILD_VIEW: {
                ViewGroup group = (ViewGroup) value;
                List<Object> children = new ArrayList<>();
                for (int i = 0; i < group.getChildCount(); i++) {
                    children.add(group.getChildAt(i));
                }
                return children;
            }
            case WEAKREFERENCE:
                return Collections.singletonList(((WeakReference<?>) value).get());
            case ATOMICREFERENCE:
                return Collections.singletonList(((AtomicReference<?>) value).get());
            case PROXY:
                return Collections.singletonList(Proxy.getInvocationHandler(value));
            case COLLECTION:
                return new ArrayList<>((Collection<?>) value);
            case MAP_VALUE:
                return new ArrayList<>(((Map<?, ?>) value).values());
            case OBJECT_ARRAY:
                return Arrays.asList((Object[]) value);
            default:
                return Collections.singletonList(value);
        }
    }

    private static final class Node {
        final Object value;
        final int depth;
        final SafeStack<PathStep> path;

        Node(Object value, int depth, SafeStack<PathStep> path) {
            this.value = value;
            this.depth = depth;
            this.path = path;
        }
    }
}
