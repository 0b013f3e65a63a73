/*
 * Defines a private String-keyed HashMap subclass whose private constructor stores exactly one
 * key/value pair; neither static block prints anything.
 */
package com.jalnelix.autotrack.util;

import com.android.internal.util.Predicate;

import java.util.HashMap;

public class TagUtil {
    // Never executes; only references Predicate.
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    private static class Map extends HashMap<String, Object> {
        static {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        private Map(String key, Object value) {
            super();

            put(key, value);
        }
    }

}
