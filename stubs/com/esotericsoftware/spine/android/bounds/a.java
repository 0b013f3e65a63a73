// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.esotericsoftware.spine.android.bounds;

/** Bounds in skeleton space. */
public class a {
    public final double x, y, width, height;

    public a(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
