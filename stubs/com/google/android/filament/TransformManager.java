// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransformManager {
    private final Map<Integer, Integer> instances = new HashMap<>();
    private final List<float[]> transforms = new ArrayList<>();
    private final List<Integer> parents = new ArrayList<>();

    /** Instance of the entity's transform component, created on first use; 0 is no instance. */
    public synchronized int getInstance(int entity) {
        if (entity == 0) {
            return 0;
        }
        Integer instance = instances.get(entity);
        if (instance == null) {
            float[] identity = new float[16];
            Matrix.setIdentityM(identity, 0);
            transforms.add(identity);
            parents.add(0);
            instance = transforms.size();
            instances.put(entity, instance);
        }
        return instance;
    }

    public synchronized void setParent(int instance, int parentEntity) {
        if (instance > 0) {
            parents.set(instance - 1, parentEntity);
        }
    }

    /** The parent entity of the instance, 0 at the top. */
    public synchronized int getParent(int instance) {
        return instance > 0 ? parents.get(instance - 1) : 0;
    }

    public synchronized void setTransform(int instance, float[] localTransform) {
        if (instance > 0) {
            System.arraycopy(localTransform, 0, transforms.get(instance - 1), 0, 16);
        }
    }

    public synchronized float[] getTransform(int instance, float[] outLocalTransform) {
        float[] out = outLocalTransform != null ? outLocalTransform : new float[16];
        if (instance > 0) {
            System.arraycopy(transforms.get(instance - 1), 0, out, 0, 16);
        } else {
            Matrix.setIdentityM(out, 0);
        }
        return out;
    }
}
