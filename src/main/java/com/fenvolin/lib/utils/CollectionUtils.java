package com.fenvolin.lib.utils;

import java.util.Collection;

/**
 * Emptiness check that treats null as empty (same rule as {@link CollectionUtil}).
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return CollectionUtil.isEmpty(collection);
    }
}
