// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament.gltfio;

import com.google.android.filament.Engine;
import com.google.android.filament.Material;

public class UbershaderProvider {
    private final Material material;

    public UbershaderProvider(Engine engine) {
        material = new Material.Builder().build(engine);
    }

    Material getMaterial() {
        return material;
    }

    public void destroyMaterials() {
    }

    public void destroy() {
    }
}
