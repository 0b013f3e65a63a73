// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RenderableManager {
    private final Map<Integer, Integer> instances = new HashMap<>();
    private final List<MaterialInstance[]> primitives = new ArrayList<>();

    /** Registers a renderable with the given primitives; entities without one have instance 0. */
    public synchronized void create(int entity, MaterialInstance[] materials) {
        primitives.add(materials.clone());
        instances.put(entity, primitives.size());
    }

    public synchronized int getInstance(int entity) {
        Integer instance = instances.get(entity);
        return instance == null ? 0 : instance;
    }

    public synchronized int getPrimitiveCount(int instance) {
        return instance > 0 ? primitives.get(instance - 1).length : 0;
    }

    public synchronized MaterialInstance getMaterialInstanceAt(int instance, int primitiveIndex) {
        return primitives.get(instance - 1)[primitiveIndex];
    }

    public synchronized void setMaterialInstanceAt(int instance, int primitiveIndex, MaterialInstance materialInstance) {
        primitives.get(instance - 1)[primitiveIndex] = materialInstance;
    }
}
