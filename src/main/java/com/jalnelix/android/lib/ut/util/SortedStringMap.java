/*
 * TreeMap of strings kept in key order, whose put stores an empty string in place of a null value.
 */
package com.jalnelix.android.lib.ut.util;

import java.util.TreeMap;

public class SortedStringMap extends TreeMap<String, String> {

    @Override
    public synchronized String put(String key, String value) {
        return super.put(key, value == null ? "" : value);
    }
}
