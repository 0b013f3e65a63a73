// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament.gltfio;

public class FilamentInstance {
    private final Animator animator;

    FilamentInstance(Animator animator) {
        this.animator = animator;
    }

    public Animator getAnimator() {
        return animator;
    }
}
