// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament.gltfio;

import com.google.android.filament.Engine;

public class ResourceLoader {
    private final Engine engine;

    public ResourceLoader(Engine engine) {
        this.engine = engine;
    }

    /** Buffers and textures are never uploaded: only marks the asset as loaded. */
    public ResourceLoader loadResources(FilamentAsset asset) {
        asset.resourcesLoaded = true;
        return this;
    }

    public void destroy() {
    }
}
