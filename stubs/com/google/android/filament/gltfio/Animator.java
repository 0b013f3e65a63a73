// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament.gltfio;

public class Animator {
    private final String[] names;
    private final float[] durations;
    private int lastAnimation = -1;
    private float lastTime;

    Animator(String[] names, float[] durations) {
        this.names = names;
        this.durations = durations;
    }

    public int getAnimationCount() {
        return names.length;
    }

    public String getAnimationName(int animationIndex) {
        return names[animationIndex];
    }

    public float getAnimationDuration(int animationIndex) {
        return durations[animationIndex];
    }

    public void applyAnimation(int animationIndex, float time) {
        lastAnimation = animationIndex;
        lastTime = time;
    }

    public void updateBoneMatrices() {
    }
}
