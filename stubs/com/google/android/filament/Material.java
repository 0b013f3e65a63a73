// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

import java.nio.Buffer;

public class Material {
    private final int size;

    private Material(int size) {
        this.size = size;
    }

    public MaterialInstance createInstance(String name) {
        return new MaterialInstance(this, name);
    }

    public static class Builder {
        private int size;

        public Builder payload(Buffer buffer, int size) {
            this.size = size;
            return this;
        }

        public Material build(Engine engine) {
            return new Material(size);
        }
    }
}
