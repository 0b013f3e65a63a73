// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

import java.util.LinkedHashSet;
import java.util.Set;

public class Scene {
    private final Set<Integer> entities = new LinkedHashSet<>();
    private IndirectLight indirectLight;
    private Skybox skybox;

    public void setIndirectLight(IndirectLight indirectLight) {
        this.indirectLight = indirectLight;
    }

    public void setSkybox(Skybox skybox) {
        this.skybox = skybox;
    }

    public void addEntity(int entity) {
        entities.add(entity);
    }

    public void addEntities(int[] entities) {
        for (int entity : entities) {
            addEntity(entity);
        }
    }

    public void removeEntity(int entity) {
        entities.remove(entity);
    }

    public void removeEntities(int[] entities) {
        for (int entity : entities) {
            removeEntity(entity);
        }
    }
}
