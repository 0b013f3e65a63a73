// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.esotericsoftware.spine.attachments;

import com.esotericsoftware.spine.s;

/** A bounding box: its vertices as x, y pairs in skeleton space. */
public class d extends b {
    private final float[] vertices;

    public d(String name, float[] vertices) {
        super(name);
        this.vertices = vertices;
    }

    /** How many coordinates the box has. */
    public int s() {
        return vertices.length;
    }

    /** Copies count coordinates from start into worldVertices at offset, one pair every stride. */
    public void a(s slot, int start, int count, float[] worldVertices, int offset, int stride) {
        for (int i = start, w = offset; i + 1 < start + count && i + 1 < vertices.length; i += 2, w += stride) {
            worldVertices[w] = vertices[i];
            worldVertices[w + 1] = vertices[i + 1];
        }
    }
}
