/*
 * Null-safe collection checks and a set builder.
 */
package kd.wtc.wtbs.common.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 集合工具
 */
public class WTCCollections {

    private WTCCollections() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        // Null counts as empty.
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    @SafeVarargs
    public static <T> Set<T> modifiableSet(T... values) {
        // Returns a fresh HashSet, so duplicates collapse and callers may change it; no arguments
        // give an empty set.
        return new HashSet<>(Arrays.asList(values));
    }
}
