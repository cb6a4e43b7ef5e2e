/*
 * Follows a cached chain of field steps through an ad object by reflection to pull out a value of
 * a requested type, optionally a string whose lowercase form contains given text. findMatch looks
 * the chain up in AdCache by listener key and picks one of two walkers. findInFieldPath matches
 * each step against the live fields of the object at hand and records the matched Field on the
 * step, while findInFieldPathWithoutResolver follows the recorded Fields directly. Both walkers
 * branch into collections, map keys or values, arrays, child views, proxy handlers and weak or
 * atomic references by recursing on the rest of the path; the first hit wins and records the
 * object it was found in. Every not-found result carries the starting object, except the
 * message-queue stop, which carries the queue.
 */
package p.haeg.ads;

import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.utils.CachedFieldType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds only static methods and no fields; the only state they write is the Field stored on path
 * steps.
 */
public class ObjectFieldSearch {

    /**
     * Returns not found with adObject when the cache holds no path, or an empty one, for the key.
     * The text is lowercased once here, and both walkers lowercase only the candidate string, so a
     * caller that skips findMatch must pass lowercase text to get a case-insensitive match.
     * valueSearch reaches only the resolving walk, where it goes to field listing.
     */
    @NonNull
    public static SearchResult findMatch(@NonNull AdSdkListenerKey type, @NonNull Class<?> searchableType, @NonNull Object adObject, @NonNull AdCache adCache, String textToMatch, boolean valueSearch) {
        SafeStack<PathStep> fieldPath = adCache.get(type);

        if (fieldPath == null || fieldPath.isEmpty()) {
            return new SearchResult(false, type, adObject);
        }

        // Null stays null, which turns off the text test in both walkers; an empty string is kept
        // and every String contains it.
        if (!TextUtils.isEmpty(textToMatch)) {
            textToMatch = textToMatch.toLowerCase();
        }

        // A path whose steps are all resolved already takes the faster walk, which reuses the
        // stored Field objects. Otherwise each step is matched against the object's live fields,
        // and the match is stored on the step.
        return isFieldPathValid(fieldPath) ? findInFieldPathWithoutResolver(type, searchableType, adObject, textToMatch, fieldPath, false) : findInFieldPath(type, searchableType, adObject, adCache, fieldPath, textToMatch, valueSearch);
    }

    /**
     * Walks the path step by step from adObject, listing the fields of the current object and
     * taking the first field with a non-empty name that the step matches. A REGULAR step moves
     * current to that field's value; a container step searches each element against the later
     * steps and returns the first hit. Example: path [REGULAR a, COLLECTION b], searchableType
     * String, text "x": a moves to object o, b is o's list ["y", "ax"]; the empty remaining path
     * makes each element the final candidate, "y" fails the text test, and "ax" is returned with
     * the list as container.
     */
    @NonNull
    public static SearchResult findInFieldPath(@NonNull AdSdkListenerKey type, @NonNull Class<?> searchableType, @NonNull Object adObject, @NonNull AdCache adCache, @NonNull SafeStack<PathStep> fieldPath, String textToMatch, boolean valueSearch) {
        Object current = adObject;
        try {

            for (int i = 0; i < fieldPath.size(); i++) {
                PathStep pathItem = fieldPath.get(i);
                // Fields are listed from the object reached so far on every call, and a match
                // overwrites any Field the step held before.
                Field[] fields = ReflectionUtils.getAllFields(current, valueSearch, false);
                // The label lets a case leave the field scan at once, so the outer loop moves to
                // the next step with whatever current then holds.
                fieldLoop:
                for (Field field : fields) {
                    if (!TextUtils.isEmpty(field.getName()) && pathItem.matches(field)) {
                        // The step remembers the Field it matched. A path whose steps are all
                        // resolved this way later qualifies for findInFieldPathWithoutResolver.
                        pathItem.setField(field);
                        boolean found;
                        // Made new for each matched field, so nothing from an earlier field's
                        // attempt carries over into a sub-search.
                        SafeStack<PathStep> remainingPath = new SafeStack<>();
                        // The step's recorded type, not the field's declared type, picks how the
                        // value is read; a value whose runtime class does not fit the cast throws,
                        // and the catch below reports that as not found.
                        switch (pathItem.getFieldType()) {
                            case COLLECTION: {
                                Collection<?> collection = (Collection<?>) ReflectionUtils.getFieldValue(current, field);
                                if (collection != null) {
                                    // The sub-search gets only the steps after this one; with none
                                    // left, each element itself is tested against searchableType
                                    // and the text.
                                    remainingPath.addAll(fieldPath.subList(i + 1, fieldPath.size()));
                                    // Elements are tried in iteration order and the first hit
                                    // returns at once with the collection as its container; failed
                                    // sub-results are dropped.
                                    for (Object obj : collection) {
                                        SearchResult searchResult = findInFieldPath(type, searchableType, obj, adCache, remainingPath, textToMatch, valueSearch);
                                        found = searchResult.isFound();
                                        if (found) {
                                            searchResult.setContainer(collection);
                                            return searchResult;
                                        }
                                    }
                                    // No element matched: the field scan ends and the next step
                                    // runs against current, which is still the object holding the
                                    // collection.
                                    break fieldLoop;
                                }
                                // A null collection breaks only the switch, so current is cleared
                                // below and the scan goes on with the next field.
                                break;
                            }
                            // Searches the map's keys in entry-set order with the rest of the
                            // path; a hit records the map as container.
                            case MAP_KEY: {
                                Map<?, ?> map = (Map<?, ?>) ReflectionUtils.getFieldValue(current, field);
                                if (map != null) {
                                    remainingPath.addAll(fieldPath.subList(i + 1, fieldPath.size()));
                                    for (Map.Entry<?, ?> entry : map.entrySet()) {
                                        SearchResult searchResult = findInFieldPath(type, searchableType, entry.getKey(), adCache, remainingPath, textToMatch, valueSearch);
                                        found = searchResult.isFound();
                                        if (found) {
                                            searchResult.setContainer(map);
                                            return searchResult;
                                        }
                                    }
                                    break fieldLoop;
                                }
                                break;
                            }
                            // As MAP_KEY, but the candidates are the entry values.
                            case MAP_VALUE: {
                                Map<?, ?> map = (Map<?, ?>) ReflectionUtils.getFieldValue(current, field);
                                if (map != null) {
                                    remainingPath.addAll(fieldPath.subList(i + 1, fieldPath.size()));
                                    for (Map.Entry<?, ?> entry : map.entrySet()) {
                                        SearchResult searchResult = findInFieldPath(type, searchableType, entry.getValue(), adCache, remainingPath, textToMatch, valueSearch);
                                        found = searchResult.isFound();
                                        if (found) {
                                            searchResult.setContainer(map);
                                            return searchResult;
                                        }
                                    }
                                    break fieldLoop;
                                }
                                break;
                            }
                            case PROXY: {
                                Proxy proxy = (Proxy) ReflectionUtils.getFieldValue(current, field);
                                if (proxy != null) {
                                    remainingPath.addAll(fieldPath.subList(i + 1, fieldPath.size()));
                                    // The invocation handler stands in for the proxy for the
                                    // remaining steps, and a hit records the object holding the
                                    // proxy field as container, not the proxy.
                                    SearchResult searchResult = findInFieldPath(type, searchableType, Proxy.getInvocationHandler(proxy), adCache, remainingPath, textToMatch, valueSearch);
                                    found = searchResult.isFound();
                                    if (found) {
                                        searchResult.setContainer(current);
                                        return searchResult;
                                    }
                                    break fieldLoop;
                                }
                                break;
                            }
                            case WEAKREFERENCE: {
                                WeakReference weakReference = (WeakReference) ReflectionUtils.getFieldValue(current, field);
                                // A reference that is null or already cleared is handled like a
                                // null field; a hit records the holder of the reference as
                                // container.
                                if (weakReference != null && weakReference.get() != null) {
                                    remainingPath.addAll(fieldPath.subList(i + 1, fieldPath.size()));
                                    SearchResult searchResult = findInFieldPath(type, searchableType, weakReference.get(), adCache, remainingPath, textToMatch, valueSearch);
                                    found = searchResult.isFound();
                                    if (found) {
                                        searchResult.setContainer(current);
                                        return searchResult;
                                    }
                                    break fieldLoop;
                                }
                                break;
                            }
                            case ATOMICREFERENCE: {
                                // As WEAKREFERENCE: an AtomicReference holding null counts as a
                                // null field, and the holder is the container.
                                AtomicReference atomicReference = (AtomicReference) ReflectionUtils.getFieldValue(current, field);
                                if (atomicReference != null && atomicReference.get() != null) {
                                    remainingPath.addAll(fieldPath.subList(i + 1, fieldPath.size()));
                                    SearchResult searchResult = findInFieldPath(type, searchableType, atomicReference.get(), adCache, remainingPath, textToMatch, valueSearch);
                                    found = searchResult.isFound();
                                    if (found) {
                                        searchResult.setContainer(current);
                                        return searchResult;
                                    }
                                    break fieldLoop;
                                }
                                break;
                            }
                            // Only reference arrays fit this cast; a primitive array throws and
                            // the search ends as not found.
                            case OBJECT_ARRAY: {
                                Object[] array = (Object[]) ReflectionUtils.getFieldValue(current, field);
                                if (array != null) {
                                    remainingPath.addAll(fieldPath.subList(i + 1, fieldPath.size()));
                                    for (Object obj : array) {
                                        SearchResult searchResult = findInFieldPath(type, searchableType, obj, adCache, remainingPath, textToMatch, valueSearch);
                                        found = searchResult.isFound();
                                        if (found) {
                                            searchResult.setContainer(array);
                                            return searchResult;
                                        }
                                    }
                                    break fieldLoop;
                                }
                                break;
                            }
                            case CHILD_VIEW: {
                                ViewGroup viewGroup = (ViewGroup) ReflectionUtils.getFieldValue(current, field);
                                if (viewGroup != null) {
                                    remainingPath.addAll(fieldPath.subList(i + 1, fieldPath.size()));
                                    // Children are read by index at search time and null children
                                    // are skipped; a hit records the ViewGroup as container.
                                    for (int j = 0; j < viewGroup.getChildCount(); j++) {
                                        View child = viewGroup.getChildAt(j);
                                        if (child != null) {
                                            SearchResult searchResult = findInFieldPath(type, searchableType, child, adCache, remainingPath, textToMatch, valueSearch);
                                            found = searchResult.isFound();
                                            if (found) {
                                                searchResult.setContainer(viewGroup);
                                                return searchResult;
                                            }
                                        }
                                    }
                                    break fieldLoop;
                                }
                                break;
                            }
                            case REGULAR: {
                                // A MessageQueue is never descended into; the search stops as not
                                // found, carrying the queue rather than adObject.
                                if (current instanceof MessageQueue) {
                                    return new SearchResult(false, type, current);
                                }
                                // The first matching field's value becomes current, even when
                                // null, and the scan stops so the next step reads from that value.
                                current = ReflectionUtils.getFieldValue(current, field);

                                break fieldLoop;
                            }
                            // A step type with no case here leaves current unchanged and ends the
                            // scan.
                            default: {
                                break fieldLoop;
                            }
                        }
                        // The matched field held nothing to follow, so the path is lost here
                        current = null;
                    }
                }
            }
            // A null current fails isInstance, so a path that ran out of values ends as not found.
            // A non-String hit ignores textToMatch.
            if (searchableType.isInstance(current)) {
                if (textToMatch != null && current instanceof String) {
                    // A String lacking the text is reported with adObject, like the other
                    // not-found results.
                    return ((String) current).toLowerCase().contains(textToMatch) ? new SearchResult(true, type, current) : new SearchResult(false, type, adObject);
                } else {
                    return new SearchResult(true, type, current);
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when the final value has the wrong type, or when a reflection, cast or other
        // exception was swallowed.
        return new SearchResult(false, type, adObject);
    }

    /**
     * Follows the Field already stored on each step, so no field listing or matching happens and
     * neither adCache nor valueSearch is needed. The loop condition ends the walk as soon as
     * current is null. After a container step finds nothing, continue moves to the next step with
     * current still the holder, as in findInFieldPath, while a null container clears current and
     * ends the walk. Element recursion, container recording and the final type and text test work
     * as in findInFieldPath.
     */
    @NonNull
    public static SearchResult findInFieldPathWithoutResolver(@NonNull AdSdkListenerKey type, @NonNull Class<?> searchableType, @NonNull Object adObject, String textToMatch, @NonNull SafeStack<PathStep> fieldPath, boolean skipResolving) {
        Object current = adObject;
        try {

            for (int i = 0; i < fieldPath.size() && current != null; i++) {
                // Field and type both come from the step itself; findMatch sends a path here only
                // after isFieldPathValid has passed.
                Field field = fieldPath.get(i).getField();
                CachedFieldType cachedFieldType = fieldPath.get(i).getFieldType();

                boolean found;
                SafeStack<PathStep> remainingPath = new SafeStack<>();
                switch (cachedFieldType) {
                    case COLLECTION: {
                        Collection<?> collection = (Collection<?>) ReflectionUtils.getFieldValue(current, field);
                        if (collection != null) {
                            remainingPath.addAll(fieldPath.subList(i + 1, fieldPath.size()));
                            for (Object obj : collection) {
                                SearchResult searchResult = findInFieldPathWithoutResolver(type, searchableType, obj, textToMatch, remainingPath, true);
                                found = searchResult.isFound();
                                if (found) {
                                    searchResult.setContainer(collection);
                                    return searchResult;
                                }
                            }
                            // continue skips the clearing of current below, so the next step reads
                            // from the same holder.
                            continue;
                        }
                        // A null collection falls through to clear current, which stops the loop
                        // at its condition.
                        break;
                    }
                    case MAP_KEY: {
                        Map<?, ?> map = (Map<?, ?>) ReflectionUtils.getFieldValue(current, field);
                        if (map != null) {
                            remainingPath.addAll(fieldPath.subList(i + 1, fieldPath.size()));
                            for (Map.Entry<?, ?> entry : map.entrySet()) {
                                SearchResult searchResult = findInFieldPathWithoutResolver(type, searchableType, entry.getKey(), textToMatch, remainingPath, true);
                                found = searchResult.isFound();
                                if (found) {
                                    searchResult.setContainer(map);
                                    return searchResult;
                                }
                            }
                            continue;
                        }
                        break;
                    }
                    case MAP_VALUE: {
                        Map<?, ?> map = (Map<?, ?>) ReflectionUtils.getFieldValue(current, field);
                        if (map != null) {
                            remainingPath.addAll(fieldPath.subList(i + 1, fieldPath.size()));
                            for (Map.Entry<?, ?> entry : map.entrySet()) {
                                SearchResult searchResult = findInFieldPathWithoutResolver(type, searchableType, entry.getValue(), textToMatch, remainingPath, true);
                                found = searchResult.isFound();
                                if (found) {
                                    searchResult.setContainer(map);
                                    return searchResult;
                                }
                            }
                            continue;
                        }
                        break;
                    }
                    case PROXY: {
                        Proxy proxy = (Proxy) ReflectionUtils.getFieldValue(current, field);
                        if (proxy != null) {
                            remainingPath.addAll(fieldPath.subList(i + 1, fieldPath.size()));
                            SearchResult searchResult = findInFieldPathWithoutResolver(type, searchableType, Proxy.getInvocationHandler(proxy), textToMatch, remainingPath, false);
                            found = searchResult.isFound();
                            if (found) {
                                searchResult.setContainer(current);
                                return searchResult;
                            }
                            continue;
                        }
                        break;
                    }
                    case WEAKREFERENCE: {
                        WeakReference weakReference = (WeakReference) ReflectionUtils.getFieldValue(current, field);
                        if (weakReference != null && weakReference.get() != null) {
                            remainingPath.addAll(fieldPath.subList(i + 1, fieldPath.size()));
                            SearchResult searchResult = findInFieldPathWithoutResolver(type, searchableType, weakReference.get(), textToMatch, remainingPath, false);
                            found = searchResult.isFound();
                            if (found) {
                                searchResult.setContainer(current);
                                return searchResult;
                            }
                            continue;
                        }
                        break;
                    }
                    case ATOMICREFERENCE: {
                        AtomicReference atomicReference = (AtomicReference) ReflectionUtils.getFieldValue(current, field);
                        if (atomicReference != null && atomicReference.get() != null) {
                            remainingPath.addAll(fieldPath.subList(i + 1, fieldPath.size()));
                            SearchResult searchResult = findInFieldPathWithoutResolver(type, searchableType, atomicReference.get(), textToMatch, remainingPath, false);
                            found = searchResult.isFound();
                            if (found) {
                                searchResult.setContainer(current);
                                return searchResult;
                            }
                            continue;
                        }
                        break;
                    }
                    case OBJECT_ARRAY: {
                        Object[] array = (Object[]) ReflectionUtils.getFieldValue(current, field);
                        if (array != null) {
                            remainingPath.addAll(fieldPath.subList(i + 1, fieldPath.size()));
                            for (Object obj : array) {
                                SearchResult searchResult = findInFieldPathWithoutResolver(type, searchableType, obj, textToMatch, remainingPath, true);
                                found = searchResult.isFound();
                                if (found) {
                                    searchResult.setContainer(array);
                                    return searchResult;
                                }
                            }
                            continue;
                        }
                        break;
                    }
                    case CHILD_VIEW: {
                        ViewGroup viewGroup = (ViewGroup) ReflectionUtils.getFieldValue(current, field);
                        if (viewGroup != null) {
                            remainingPath.addAll(fieldPath.subList(i + 1, fieldPath.size()));
                            for (int j = 0; j < viewGroup.getChildCount(); j++) {
                                View child = viewGroup.getChildAt(j);
                                if (child != null) {
                                    SearchResult searchResult = findInFieldPathWithoutResolver(type, searchableType, child, textToMatch, remainingPath, true);
                                    found = searchResult.isFound();
                                    if (found) {
                                        searchResult.setContainer(viewGroup);
                                        return searchResult;
                                    }
                                }
                            }
                            continue;
                        }
                        break;
                    }
                    case REGULAR: {
                        if (current instanceof MessageQueue) {
                            return new SearchResult(false, type, current);
                        }
                        // A null field value stops the walk at the loop condition, and the final
                        // isInstance test then fails.
                        current = ReflectionUtils.getFieldValue(current, field);

                        continue;
                    }
                    // An unknown step type is passed over with current unchanged.
                    default: {
                        continue;
                    }
                }
                // The field held nothing to follow, which ends the walk
                current = null;
            }

            // As in findInFieldPath, a String must also contain the text, when one is given, to be
            // a hit; a failed text match reports adObject.
            if (searchableType.isInstance(current)) {
                if (textToMatch != null && current instanceof String && !((String) current).toLowerCase().contains(textToMatch)) {
                    return new SearchResult(false, type, adObject);
                }
                return new SearchResult(true, type, current);
            }
        } catch (Exception ignored) {
        }
        return new SearchResult(false, type, adObject);
    }


    /**
     * A path counts as resolved only when it is non-null, non-empty and its first step holds a
     * resolved field, and so does every later step.
     */
    public static boolean isFieldPathValid(@Nullable SafeStack<PathStep> fieldPath) {
        // allMatch is true on an empty stream, so the isEmpty check is what keeps an empty path
        // from counting as resolved.
        return fieldPath != null && !fieldPath.isEmpty() && fieldPath.stream().allMatch(PathStep::isResolved);
    }

}
