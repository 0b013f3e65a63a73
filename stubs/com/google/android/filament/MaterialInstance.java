// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

import java.util.HashMap;
import java.util.Map;

public class MaterialInstance {
    private final Material material;
    private final String name;
    private final Map<String, Object[]> parameters = new HashMap<>();

    MaterialInstance(Material material, String name) {
        this.material = material;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setParameter(String name, Texture texture, TextureSampler sampler) {
        parameters.put(name, new Object[]{texture, sampler});
    }
}
