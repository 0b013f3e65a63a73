// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.b;

/** Which animation plays on each track. */
public class AnimationState {

    /** A track's entry: the animation and whether it loops. */
    public static class d {
        private final Animation animation;
        private final boolean loop;

        d(Animation animation, boolean loop) {
            this.animation = animation;
            this.loop = loop;
        }

        public Animation b() {
            return animation;
        }

        public boolean isLoop() {
            return loop;
        }
    }

    private final SkeletonData data;
    private final b<d> tracks = new b<>();

    public AnimationState(SkeletonData data) {
        this.data = data;
    }

    /** Plays the named animation on the track; a name the data lacks throws. */
    public d a(int track, String name, boolean loop) {
        Animation animation = data.e(name);
        if (animation == null) {
            throw new IllegalArgumentException("Animation not found: " + name);
        }
        b<d> next = new b<>();
        d entry = new d(animation, loop);
        for (int i = 0; i < Math.max(tracks.b_3, track + 1); i++) {
            next.add(i == track ? entry : (i < tracks.b_3 ? tracks.a(i) : null));
        }
        tracks.clear();
        for (d t : next) {
            tracks.add(t);
        }
        return entry;
    }

    public b<d> g() {
        return tracks;
    }
}
