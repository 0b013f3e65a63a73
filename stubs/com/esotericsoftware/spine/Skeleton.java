// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.b;

/** A posed instance of skeleton data: its slots and the skin on them. */
public class Skeleton {

    public enum Physics {
        none, reset, update, pose
    }

    private final SkeletonData data;
    private final b<s> slots = new b<>();
    private r skin;

    public Skeleton(SkeletonData data) {
        this.data = data;
        for (String name : data.slotNames) {
            slots.add(new s(name));
        }
    }

    /** Updates world transforms; nothing moves without a renderer. */
    public void a(Physics physics) {
    }

    /** The slot with the name, or null. */
    public s b(String name) {
        for (s slot : slots) {
            if (slot.a().equals(name)) {
                return slot;
            }
        }
        return null;
    }

    /** Sets the skin; its attachments go on their slots. */
    public void a(r newSkin) {
        skin = newSkin;
        if (newSkin == null) {
            return;
        }
        for (r.a entry : newSkin.a()) {
            if (entry.a() >= 0 && entry.a() < slots.b_3) {
                slots.a(entry.a()).a(entry.c());
            }
        }
    }

    /** Back to the setup pose: slot tints reset. */
    public void d() {
        for (s slot : slots) {
            slot.d().a(1, 1, 1, 1);
        }
    }

    public b<s> i() {
        return slots;
    }

    public SkeletonData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Skeleton{skin=" + (skin == null ? null : skin.e()) + ", slots=" + slots.b_3 + "}";
    }
}
