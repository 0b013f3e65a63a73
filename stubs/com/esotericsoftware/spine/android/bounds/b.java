// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.esotericsoftware.spine.android.bounds;

/** Works out the bounds a SpineView fits its skeleton into. */
public interface b {
    a a(com.esotericsoftware.spine.android.b source);
}
