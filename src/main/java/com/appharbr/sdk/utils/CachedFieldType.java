package com.appharbr.sdk.utils;

/**
 * How one step of a cached reflection path goes on from the field it names.
 */
public enum CachedFieldType {
    /** The field's value is the next object. */
    REGULAR,
    /** The rest of the path is tried on each element of the collection. */
    COLLECTION,
    /** The rest of the path is tried on each key of the map. */
    MAP_KEY,
    /** The rest of the path is tried on each value of the map. */
    MAP_VALUE,
    /** The rest of the path goes on in the proxy's invocation handler. */
    PROXY,
    /** The rest of the path goes on in the referent. */
    WEAKREFERENCE,
    /** The rest of the path goes on in the referenced value. */
    ATOMICREFERENCE,
    /** The rest of the path is tried on each element of the array. */
    OBJECT_ARRAY,
    /** The rest of the path is tried on each child of the view group. */
    CHILD_VIEW
}
