// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.esotericsoftware.spine.android;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;

/** Drives a SpineView: told once the view has its skeleton, it then starts animations. */
public class h {

    public interface a {
        void a(h controller);
    }

    private final a onInitialized;
    private b drawable;
    private AnimationState animationState;

    public h(a onInitialized) {
        this.onInitialized = onInitialized;
    }

    void init(b drawable) {
        this.drawable = drawable;
        SkeletonData data = drawable.c();
        this.animationState = new AnimationState(data);
        if (onInitialized != null) {
            onInitialized.a(this);
        }
    }

    public b c() {
        return drawable;
    }

    public AnimationState e() {
        return animationState;
    }
}
