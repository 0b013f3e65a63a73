package com.jalnelix.android.wdb.homepage.widget;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps the entries used last: reading or writing an entry makes it the newest, and
 * adding past the capacity drops the oldest.
 */
public class LRULinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    public static final int DEFAULT_CAPACITY = 20;

    private int capacity;

    public LRULinkedHashMap() {
        this(DEFAULT_CAPACITY);
    }

    public LRULinkedHashMap(int capacity) {
        super(16, 0.75f, true);
        this.capacity = capacity;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > capacity;
    }
}
