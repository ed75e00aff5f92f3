package ish.de.ibm.com.bluepostboxsdk.utils;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Null-safe checks on collections, maps and arrays.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNullOrEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean hasElements(Collection<?> collection) {
        return !isNullOrEmpty(collection);
    }

    /**
     * The first element, or null when the list is null or empty.
     */
    public static <T> T first(List<T> list) {
        return isNullOrEmpty(list) ? null : list.get(0);
    }
}
