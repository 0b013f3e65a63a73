/*
 * Keeps a process-wide set of string identifiers that script code registers and unregisters, and
 * hands out copies of it for listing. Every method that takes an identifier ignores null and empty
 * strings.
 */
package com.cocos.lib.jalnelix.jsb.jsbridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CocosJsbRegistry {
    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully built instance.
     */
    private static volatile CocosJsbRegistry sInstance;

    /**
     * Set view over a ConcurrentHashMap, so duplicates collapse and add, remove and contains from
     * different threads need no extra lock.
     */
    private final Set<String> ids = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private CocosJsbRegistry() {
    }

    public static CocosJsbRegistry getInstance() {
        if (sInstance == null) {
            synchronized (CocosJsbRegistry.class) {
                if (sInstance == null) {
                    sInstance = new CocosJsbRegistry();
                }
            }
        }
        return sInstance;
    }

    public void add(String identifier) {
        if (identifier != null && !identifier.isEmpty()) {
            ids.add(identifier);
        }
    }

    public void remove(String identifier) {
        if (identifier != null && !identifier.isEmpty()) {
            ids.remove(identifier);
        }
    }

    public boolean contains(String identifier) {
        return identifier != null && !identifier.isEmpty() && ids.contains(identifier);
    }

    public List<String> snapshot() {
        return new ArrayList<>(ids);
    }

    public void clear() {
        ids.clear();
    }
}
