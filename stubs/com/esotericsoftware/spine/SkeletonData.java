// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.b;

/** Slots, skins and animations read from a skeleton file. */
public class SkeletonData {
    final b<String> slotNames = new b<>();
    final b<r> skins = new b<>();
    final b<Animation> animations = new b<>();

    public b<String> getSlotNames() {
        return slotNames;
    }

    public void addSlot(String name) {
        slotNames.add(name);
    }

    public void addSkin(r skin) {
        skins.add(skin);
    }

    public void addAnimation(Animation animation) {
        animations.add(animation);
    }

    /** The skin with the name, or null. */
    public r c(String name) {
        for (r skin : skins) {
            if (skin.e().equals(name)) {
                return skin;
            }
        }
        return null;
    }

    public b<r> d() {
        return skins;
    }

    /** The animation with the name, or null. */
    public Animation e(String name) {
        for (Animation animation : animations) {
            if (animation.c().equals(name)) {
                return animation;
            }
        }
        return null;
    }

    public int slotIndex(String name) {
        for (int i = 0; i < slotNames.b_3; i++) {
            if (slotNames.a(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
