// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.esotericsoftware.spine.attachments;

/** An attachment by name. */
public class b {
    private final String name;

    public b(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
