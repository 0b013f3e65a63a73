package com.jalnelix.android.lib.client.core.cancellable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the running cancellables by key, so a request can be cancelled by its tag.
 */
public class CancellableManager<K> {

    private final Map<K, List<Cancellable>> cancellables = new HashMap<>();

    public synchronized void put(K key, Cancellable cancellable) {
        if (key == null || cancellable == null) {
            return;
        }
        List<Cancellable> list = cancellables.get(key);
        if (list == null) {
            list = new ArrayList<>();
            cancellables.put(key, list);
        }
        list.add(cancellable);
    }

    public synchronized void remove(K key) {
        cancellables.remove(key);
    }

    /**
     * Forgets one finished cancellable, leaving the others under the same key.
     */
    public synchronized void remove(K key, Cancellable cancellable) {
        List<Cancellable> list = cancellables.get(key);
        if (list != null) {
            list.remove(cancellable);
            if (list.isEmpty()) {
                cancellables.remove(key);
            }
        }
    }

    public void cancel(K key) {
        List<Cancellable> list;
        synchronized (this) {
            list = cancellables.remove(key);
        }
        if (list != null) {
            for (Cancellable cancellable : list) {
                cancellable.cancel();
            }
        }
    }

    public void cancelAll() {
        List<Cancellable> all = new ArrayList<>();
        synchronized (this) {
            for (List<Cancellable> list : cancellables.values()) {
                all.addAll(list);
            }
            cancellables.clear();
        }
        for (Cancellable cancellable : all) {
            cancellable.cancel();
        }
    }

    public synchronized void clear() {
        cancellables.clear();
    }
}
