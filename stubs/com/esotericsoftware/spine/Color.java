// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.esotericsoftware.spine;

/** RGBA tint, each channel 0..1. */
public class Color {
    public float r = 1, g = 1, b = 1, alpha = 1;

    public Color a(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.alpha = a;
        return this;
    }
}
