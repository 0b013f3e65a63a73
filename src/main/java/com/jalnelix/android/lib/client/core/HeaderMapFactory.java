package com.jalnelix.android.lib.client.core;

import java.util.Map;
import java.util.TreeMap;

/**
 * Header maps whose keys match case-insensitively, as HTTP header names do.
 */
public final class HeaderMapFactory {
    private HeaderMapFactory() {
    }

    public static Map<String, String> create() {
        return new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }
}
