// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

public class IndirectLight {
    public Texture getReflectionsTexture() {
        return null;
    }
}
