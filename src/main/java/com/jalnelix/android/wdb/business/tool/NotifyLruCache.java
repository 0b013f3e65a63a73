package com.jalnelix.android.wdb.business.tool;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most maxSize entries, dropping the least recently used one; the listener is
 * told of each entry dropped so its resource can be freed.
 */
public class NotifyLruCache<K, V> {
    public interface OnEntryRemovedListener<K, V> {
        void OnEntryRemoved(K key, V value);
    }

    private final int maxSize;
    private final OnEntryRemovedListener<K, V> listener;
    private final LinkedHashMap<K, V> map;

    public NotifyLruCache(int maxSize, OnEntryRemovedListener<K, V> listener) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        this.listener = listener;
        this.map = new LinkedHashMap<>(0, 0.75f, true);
    }

    public synchronized boolean containsKey(K key) {
        return map.containsKey(key);
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public V put(K key, V value) {
        V previous;
        synchronized (this) {
            previous = map.put(key, value);
        }
        if (previous != null && listener != null && previous != value) {
            listener.OnEntryRemoved(key, previous);
        }
        trimToSize();
        return previous;
    }

    public V remove(K key) {
        V previous;
        synchronized (this) {
            previous = map.remove(key);
        }
        if (previous != null && listener != null) {
            listener.OnEntryRemoved(key, previous);
        }
        return previous;
    }

    public synchronized int size() {
        return map.size();
    }

    private void trimToSize() {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                if (map.size() <= maxSize) {
                    return;
                }
                Map.Entry<K, V> eldest = map.entrySet().iterator().next();
                key = eldest.getKey();
                value = eldest.getValue();
                map.remove(key);
            }
            if (listener != null) {
                listener.OnEntryRemoved(key, value);
            }
        }
    }
}
