// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

import java.util.HashSet;
import java.util.Set;

public class EntityManager {
    private static final EntityManager INSTANCE = new EntityManager();

    private int next = 1;
    private final Set<Integer> alive = new HashSet<>();

    public static EntityManager get() {
        return INSTANCE;
    }

    public synchronized int create() {
        int entity = next++;
        alive.add(entity);
        return entity;
    }

    public synchronized void destroy(int entity) {
        alive.remove(entity);
    }
}
