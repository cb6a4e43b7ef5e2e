package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.utils.CachedFieldType;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ObjectTextSearch {

	public static final AdCache searchHelper = new AdCache(false, AdSdkListenerKey.cachedKeys());

	public static void warmUp() { }

	/**
	 * Find the first text in the object that matches the query from the result text.
	 * @param result the object to search in
	 * @param query the query to search for
	 * @return the first text that matches the query or null if no match is found
	 */
	@Nullable
	public static AdResponse<String> findFirstText(@Nullable Object result, @Nullable String query, Integer limitMin) {
		if (result == null || TextUtils.isEmpty(query)) return null;
		return findFirstText(result, query, limitMin, null);
	}

	/**
	 * Find the first text in the object that matches the query from the result text.
	 * @param iid the listener key whose field path is cached
	 * @param object the object to search in
	 * @param query the query to search for
	 * @param limitMax the maximum depth to search
	 * @return the first text that matches the query or null if no match is found
	 */
	@Nullable
	public static AdResponse<String> findFirstText(@NonNull AdSdkListenerKey iid, @NonNull Object object, @NonNull String query, Integer limitMax) {
		if (TextUtils.isEmpty(query)) return null;
		return findFirstText(iid, object, query, false, query.length(), limitMax);
	}

	/**
	 * Find the first text in the object that matches the query from the result text.
	 * @param iid the listener key whose field path is cached
	 * @param object the object to search in
	 * @param query the query to search for
	 * @param findHiddenOnToStringWithValue whether to also match the toString() of other field values
	 * @param limitMax the maximum depth to search
	 * @return the first text that matches the query or null if no match is found
	 */
	@Nullable
	public static AdResponse<String> findFirstText(
			@NonNull AdSdkListenerKey iid,
			@NonNull Object object,
			@NonNull String query,
			boolean findHiddenOnToStringWithValue,
			Integer limitMax
	) {
		if (TextUtils.isEmpty(query)) return null;
		return findFirstText(iid, object, query, findHiddenOnToStringWithValue, query.length(), limitMax);
	}

	/**
	 * Runs {@link #findFirstText(AdSdkListenerKey, Object, String, boolean, Integer, Integer)} in the background
	 * and hands the result to the callback.
	 */
	public static void findFirstTextAsync(
			AdSdkListenerKey iid,
			@Nullable Object object,
			@Nullable String query,
			@Nullable Integer limitMin,
			@Nullable Integer maxDepth,
			@NonNull Callback<AdResponse<String>> callback
	) {
		TaskExecutor.getInstance().runBackgroundWithCallback(new ResultTaskWrapper<>(() -> findFirstText(iid, object, query, false, limitMin, maxDepth)), callback);
	}

	/**
	 * Find the first text in the object that matches the query, using the cached field path of the key when there is one
	 * and caching the path of a new match.
	 * @param iid the listener key whose field path is cached
	 * @param object the object to search in
	 * @param query the query to search for
	 * @param findHiddenOnToStringWithValue whether to also match the toString() of other field values
	 * @param limitMin the minimum length of a matching text, or null for the query length
	 * @param maxDepth the maximum depth to search
	 * @return the first text that matches the query or null if no match is found
	 */
	@Nullable
	public static AdResponse<String> findFirstText(
			@NonNull AdSdkListenerKey iid,
			@Nullable Object object,
			@Nullable String query,
			boolean findHiddenOnToStringWithValue,
			Integer limitMin,
			Integer maxDepth
	) {
		// A cached field path for the key is tried first; only when it misses is the object graph
		// walked by reflection.
		if (object == null || TextUtils.isEmpty(query)) return null;
		AdCache cache = searchHelper;
		if (cache.contains(iid)) {
			SearchResult cached = ObjectFieldSearch.findMatch(iid, String.class, object, cache, query, false);
			if (cached.isFound()) {
				return new AdResponse<>((String) cached.getValue(), "", cache.get(iid), cache.get(iid).size());
			}
		}
		// Tracks objects already entered so cycles in the graph do not recurse forever; it is
		// cleared in the finally block after every search.
		VisitedObjects<Object> visitedObjects = new VisitedObjects<>(2_000);
		try {
			// The query is lowercased once here, and each candidate is lowercased before the
			// contains test, so matching ignores case.
			String lowerQuery = query.toLowerCase();
			var path = new SafeStack<PathStep>();
			// The final argument 1 stops the walk as soon as one match is found. A null limitMin
			// means a match must be at least as long as the query.
			// A null maxDepth means a depth of 50, as in the other searches.
			var results = collectMatches(object, lowerQuery, findHiddenOnToStringWithValue, visitedObjects, path, new HashSet<>(), "", limitMin != null ? limitMin : query.length(), maxDepth != null ? maxDepth : 50, 0, 1);
			if (results.isEmpty()) return null;
			AdResponse<String> first = results.iterator().next();
			// Only the path of the first match is stored, so the next search with this key can
			// read it directly.
			cache.putPath(iid, first.getFieldPath());
			return first;
		} catch (IllegalAccessException e) {
			return null;
		} finally {
			visitedObjects.clear();
		}
	}

	/**
	 * Find all texts in the object that match the query from the result text.
	 * @param iid the listener key whose field path is cached
	 * @param result the object to search in
	 * @param query the query to search for
	 * @param limitMin the minimum length of a matching text, or null for the query length
	 * @param limitMax the maximum depth to search, or null for 50
	 * @return the texts that match the query, empty if no match is found
	 */
	@NonNull
	public static Set<AdResponse<String>> findAllTexts(AdSdkListenerKey iid, @Nullable Object result, @Nullable String query, Integer limitMin, Integer limitMax) {
		if (result == null || TextUtils.isEmpty(query)) return new HashSet<>();
		AdCache cache = searchHelper;
		if (cache.contains(iid)) {
			SearchResult cached = ObjectFieldSearch.findMatch(iid, String.class, result, cache, query, false);
			if (cached.isFound()) {
				Set<AdResponse<String>> cachedTexts = new HashSet<>();
				cachedTexts.add(new AdResponse<>((String) cached.getValue(), "", cache.get(iid), cache.get(iid).size()));
				return cachedTexts;
			}
		}
		VisitedObjects<Object> visitedObjects = new VisitedObjects<>(2_000);
		try {
			String lowerQuery = query.toLowerCase();
			var path = new SafeStack<PathStep>();
			boolean findHiddenOnToStringWithValue = false;
			// Up to 1000 matches are collected, and the depth defaults to 50 levels.
			var results = collectMatches(result, lowerQuery, findHiddenOnToStringWithValue, visitedObjects, path, new HashSet<>(), "", limitMin != null ? limitMin : query.length(), limitMax != null ? limitMax : 50, 0, 1_000);
			if(results.isEmpty()) return results;
			// A path is cached only when the match is unique; with several matches, no single path
			// can be chosen.
			if(results.size() == 1) {
				cache.putPath(iid, results.iterator().next().getFieldPath());
			}
			return results;
		} catch (IllegalAccessException e) {
			return new HashSet<>();
		} finally {
			visitedObjects.clear();
		}
	}

	/**
	 * Walks the fields of result depth first and adds every String field, collection element, map
	 * key or value and JSON key that contains the lowercased query and is at least limitMin long.
	 * Each path step pushed by a caller is popped by the callee on every return except an early
	 * return on hitting limitMax, so path reflects the chain to the current object. The texts set
	 * is shared across the whole recursion and is returned.
	 */
	@NonNull
	public static Set<AdResponse<String>> collectMatches(
			@NonNull Object result,
			@NonNull String query,
			boolean findHiddenOnToStringWithValue,
			@NonNull VisitedObjects<Object> visitedObjects,
			@NonNull SafeStack<PathStep> path,
			@NonNull HashSet<AdResponse<String>> texts,
			@NonNull String parentData,
			int limitMin,
			int maxDepth,
			int currentDepth,
			int limitMax
	) throws IllegalAccessException {
		// The depth check comes before any field is read, so with maxDepth 0 only the root's own
		// fields are inspected.
		if (currentDepth > maxDepth) {
			visitedObjects.remove(result);
			path.pop();
			return texts;
		}
		if (texts.size() > limitMax) {
			path.pop();
			return texts;
		}
		if (result == null) {
			path.pop();
			return texts;
		}
		// The SDK's own classes are never searched, so the walk does not wander into its own
		// state.
		if (result.getClass().getPackage() != null && (result.getClass().getPackage().getName().startsWith("com.appharbr") || result.getClass().getPackage().getName().startsWith("p.haeg.w"))) {
			path.pop();
			return texts;
		}

		Field[] fields = ReflectionUtils.getAllFields(result, false, ReflectionUtils.isPositive(currentDepth));
		if (fields.length < 1) {
			path.pop();
			return texts;
		}

		// Exceptions from one field are logged and the loop moves to the next field, so one
		// unreadable field does not end the search.
		for (var field : fields) {
			var value = ReflectionUtils.getFieldValue(result, field);
			if (value == null) {
				continue;
			}

			boolean shouldSearchNotPrim = true;
			try {
				// A boxed primitive goes no deeper here; strings are matched in the String branch
				// further down.
				if (ClassUtils.isSystemType(value.getClass())) {
					shouldSearchNotPrim = false;
				} else if (ReflectionUtils.isContext(value)) {
					shouldSearchNotPrim = false;
				} else if (visitedObjects.contains(value)) {
					shouldSearchNotPrim = false;
				} else if (value instanceof Proxy) {
					// For a dynamic proxy the search continues inside its invocation handler,
					// since the proxy itself holds no useful fields.
					InvocationHandler h = Proxy.getInvocationHandler(value);
					path.push(new PathStep(field, CachedFieldType.PROXY));
					shouldSearchNotPrim = false;
					var collectionValues = collectMatches(h, query, findHiddenOnToStringWithValue, visitedObjects, path, texts, parentData + "." + field.getName(), limitMin, maxDepth, currentDepth + 1, limitMax);
					if (collectionValues.size() >= limitMax) return collectionValues;
				} else if (value instanceof Collection) {
					if (((Collection) value).isEmpty()) continue;
					for (var collVal : (Collection) value) {
						if (collVal instanceof String) {
							String collVal2 = (String) collVal;
							if (collVal2.length() >= limitMin && collVal2.toLowerCase().contains(query)) {
								path.push(new PathStep(field, CachedFieldType.COLLECTION));
								texts.add(new AdResponse<>(collVal2, parentData + "." + field.getName(), path, value, currentDepth));
								// A direct match's step has no callee to pop it, so it is popped here.
								path.pop();
								if (texts.size() >= limitMax) return texts;
							}
						} else if (collVal != null) {
							// The container, not the element, is marked visited, so a later field
							// that refers to the same collection is skipped.
							visitedObjects.add(value);
							path.push(new PathStep(field, CachedFieldType.COLLECTION));
							var collectionValues = collectMatches(collVal, query, findHiddenOnToStringWithValue, visitedObjects, path, texts, parentData + "." + field.getName(), limitMin, maxDepth, currentDepth + 1, limitMax);
							if (collectionValues.size() >= limitMax) return collectionValues;
						}
					}
					shouldSearchNotPrim = false;
				} else if (value instanceof Map) {
					for (var collVal : ((Map<?, ?>) value).entrySet()) {
						if (collVal.getKey() instanceof String) {
							String collKey = (String) collVal.getKey();
							// When a String key matches, the value of that entry is still checked
							// below, so one entry can yield two results.
							if (collKey.length() >= limitMin && collKey.toLowerCase().contains(query)) {
								path.push(new PathStep(field, CachedFieldType.MAP_KEY));
								texts.add(new AdResponse<>(collKey, parentData + "." + field.getName(), path, value, currentDepth));
								path.pop();
								if (texts.size() >= limitMax) return texts;
							}
						} else {
							// entries with a null key are skipped entirely
							if (collVal.getKey() == null) continue;
							visitedObjects.add(value);
							path.push(new PathStep(field, CachedFieldType.MAP_KEY));
							var collectionValues = collectMatches(collVal.getKey(), query, findHiddenOnToStringWithValue, visitedObjects, path, texts, parentData + "." + field.getName(), limitMin, maxDepth, currentDepth + 1, limitMax);
							if (collectionValues.size() >= limitMax) return collectionValues;
						}
						if (collVal.getValue() == null) continue;
						if (collVal.getValue() instanceof String) {
							String collVal2 = (String) collVal.getValue();
							if (collVal2.length() >= limitMin && collVal2.toLowerCase().contains(query)) {
								path.push(new PathStep(field, CachedFieldType.MAP_VALUE));
								texts.add(new AdResponse<>(collVal2, parentData + "." + field.getName(), path, value, currentDepth));
								path.pop();
								if (texts.size() >= limitMax) return texts;
							}
						} else {
							// A value that is not a String is first matched through its
							// toString(); only when that fails does the search go inside it.
							String collVal2 = collVal.getValue().toString();
							if (collVal2.length() >= limitMin && collVal2.toLowerCase().contains(query)) {
								path.push(new PathStep(field, CachedFieldType.MAP_VALUE));
								texts.add(new AdResponse<>(collVal2, parentData + "." + field.getName(), path, value, currentDepth));
								path.pop();
								if (texts.size() >= limitMax) return texts;
							} else {
								visitedObjects.add(value);
								path.push(new PathStep(field, CachedFieldType.MAP_VALUE));
								var collectionValues = collectMatches(collVal.getValue(), query, findHiddenOnToStringWithValue, visitedObjects, path, texts, parentData + "." + field.getName(), limitMin, maxDepth, currentDepth + 1, limitMax);
								if (collectionValues.size() >= limitMax) return collectionValues;
							}
						}
					}
					shouldSearchNotPrim = false;
				} else if (value instanceof Object[]) {
					if (((Object[]) value).length < 1) continue;
					for (var collVal : (Object[]) value) {
						if (collVal instanceof String) {
							String collVal2 = (String) collVal;
							if (collVal2.length() >= limitMin && collVal2.toLowerCase().contains(query)) {
								path.push(new PathStep(field, CachedFieldType.OBJECT_ARRAY));
								texts.add(new AdResponse<>(collVal2, parentData + "." + field.getName(), path, value, currentDepth));
								path.pop();
								if (texts.size() >= limitMax) return texts;
							}
						} else if (collVal != null) {
							visitedObjects.add(value);
							path.push(new PathStep(field, CachedFieldType.OBJECT_ARRAY));
							var collectionValues = collectMatches(collVal, query, findHiddenOnToStringWithValue, visitedObjects, path, texts, parentData + "." + field.getName(), limitMin, maxDepth, currentDepth + 1, limitMax);
							if (collectionValues.size() >= limitMax) return collectionValues;
						}
					}
					shouldSearchNotPrim = false;
				} else if (value instanceof JSONObject) {
					JSONObject json = (JSONObject) value;
					// Only the keys of a JSONObject are matched; its values are not searched.
					for (Object jsonKey : JsonUtils.getKeys(json)) {
						String key = (String) jsonKey;
						if (key.length() >= limitMin && key.toLowerCase().contains(query)) {
							path.push(new PathStep(field, CachedFieldType.REGULAR));
							texts.add(new AdResponse<>(key, parentData + "." + field.getName(), path, result, currentDepth));
							path.pop();
							if (texts.size() >= limitMax) return texts;
						}
					}
					shouldSearchNotPrim = false;
				} else if (value instanceof String) {
					String textString = ((String) value);
					if (textString.length() >= limitMin && textString.toLowerCase().contains(query)) {
						path.push(new PathStep(field, CachedFieldType.REGULAR));
						texts.add(new AdResponse<>(textString, parentData + "." + field.getName(), path, result, currentDepth));
						path.pop();
						if (texts.size() >= limitMax) return texts;
					}
					shouldSearchNotPrim = false;
				} else if (findHiddenOnToStringWithValue && value.toString().length() >= limitMin && value.toString().toLowerCase().contains(query)) {
					path.push(new PathStep(field, CachedFieldType.REGULAR));
					texts.add(new AdResponse<>(value.toString(), parentData + "." + field.getName(), path, result, currentDepth));
					path.pop();
					if (texts.size() >= limitMax) return texts;
				}

				// Only values not handled by a branch above are descended into as plain objects.
				if (shouldSearchNotPrim) { // non primitive
					visitedObjects.add(value);
					path.push(new PathStep(field, CachedFieldType.REGULAR));
					var textForNonPrimitive = collectMatches(value, query, findHiddenOnToStringWithValue, visitedObjects, path, texts, parentData + "." + field.getName(), limitMin, maxDepth, currentDepth + 1, limitMax);
					if (textForNonPrimitive.size() >= limitMax) return textForNonPrimitive;
				}
			} catch (Exception e) {
				Logger2.log(e);
			} catch (OutOfMemoryError e) {
				Logger2.log(e);
			}
		}
		path.pop();
		return texts;
	}


	/**
	 * Find the first text in the object that matches the query from the result text.
	 * @param object the object to search in
	 * @param query the query to search for
	 * @param limitMin the minimum length of a matching text, or null for the query length
	 * @return the first text that matches the query or null if no match is found
	 */
	@Nullable
	public static AdResponse<String> findFirstText(@Nullable Object object, @Nullable String query, Integer limitMin, Integer limitMax) {
		if (object == null || TextUtils.isEmpty(query)) return null;
		AdResponse<String> result = null;
		VisitedObjects<Object> visitedObjects = new VisitedObjects<>(2_000);
		try {
			String lowerQuery = query.toLowerCase();
			boolean findHiddenOnToStringWithValue = false;
			var path = new SafeStack<PathStep>();
			// The final argument 1 means the search stops after the first match. A null limitMax
			// here means a depth of 50.
			var results = collectMatches(object, lowerQuery, findHiddenOnToStringWithValue, visitedObjects, path, new HashSet<>(), "", limitMin != null ? limitMin : query.length(), limitMax != null ? limitMax : 50, 0, 1);
			result = !results.isEmpty() ? results.iterator().next() : null;
			return result;
		} catch (IllegalAccessException e) {
			return null;
		} finally {
			visitedObjects.clear();
		}
	}


}
