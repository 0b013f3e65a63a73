/*
 * Null-safe emptiness test: a null list and a list with no elements both give true.
 */
package com.jalnelix.android.wdb.search.util;

import java.util.List;

public class ListUtil {

    public static boolean isEmpty(List list) {
        if (list == null || list.isEmpty()) {
            return true;
        }
        return false;
    }
}
