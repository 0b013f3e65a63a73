// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.esotericsoftware.spine;

import com.badlogic.gdx.utils.b;

/** A skin: its name and the slot entries it puts attachments on. */
public class r {

    /** One attachment of the skin, on the slot with index a(). */
    public static class a {
        private final int slotIndex;
        private final String name;
        private final com.esotericsoftware.spine.attachments.b attachment;

        public a(int slotIndex, String name, com.esotericsoftware.spine.attachments.b attachment) {
            this.slotIndex = slotIndex;
            this.name = name;
            this.attachment = attachment;
        }

        public int a() {
            return slotIndex;
        }

        public String b() {
            return name;
        }

        public com.esotericsoftware.spine.attachments.b c() {
            return attachment;
        }
    }

    private final String name;
    private final b<a> entries = new b<>();

    public r(String name) {
        this.name = name;
    }

    public b<a> a() {
        return entries;
    }

    /** Adds the other skin's entries to this one. */
    public void a(r other) {
        for (a entry : other.entries) {
            entries.add(entry);
        }
    }

    public void add(a entry) {
        entries.add(entry);
    }

    /** The skin's name. */
    public String e() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
