// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.esotericsoftware.spine;

public class Animation {
    private final String name;

    public Animation(String name) {
        this.name = name;
    }

    /** The animation's name. */
    public String c() {
        return name;
    }
}
