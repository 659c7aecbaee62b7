// Stands in for the host platform: null-safe emptiness check of a collection (ORM utilities).
package kd.bos.orm.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
