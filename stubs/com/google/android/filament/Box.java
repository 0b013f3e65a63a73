// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

public class Box {
    private final float[] center = new float[3];
    private final float[] halfExtent = new float[3];

    public Box(float[] center, float[] halfExtent) {
        System.arraycopy(center, 0, this.center, 0, 3);
        System.arraycopy(halfExtent, 0, this.halfExtent, 0, 3);
    }

    public float[] getCenter() {
        return center;
    }

    public float[] getHalfExtent() {
        return halfExtent;
    }
}
