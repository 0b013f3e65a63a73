// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament.gltfio;

import com.google.android.filament.Box;

import java.util.Map;

public class FilamentAsset {
    private final int root;
    private final int[] entities;
    private final Map<Integer, String> names;
    private final Box boundingBox;
    private final FilamentInstance instance;
    boolean resourcesLoaded;
    private boolean sourceReleased;

    FilamentAsset(int root, int[] entities, Map<Integer, String> names, Box boundingBox, Animator animator) {
        this.root = root;
        this.entities = entities;
        this.names = names;
        this.boundingBox = boundingBox;
        this.instance = new FilamentInstance(animator);
    }

    public int getRoot() {
        return root;
    }

    public int[] getEntities() {
        return entities;
    }

    public int[] getLightEntities() {
        return new int[0];
    }

    public String getName(int entity) {
        return names.get(entity);
    }

    public Box getBoundingBox() {
        return boundingBox;
    }

    public FilamentInstance getInstance() {
        return instance;
    }

    public void releaseSourceData() {
        sourceReleased = true;
    }
}
