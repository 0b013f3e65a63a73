// Stand-in for the Spine runtime for Android (com.esotericsoftware.spine, on libGDX utils), a renderer not rebuilt here; names are the ones the app calls.
package com.esotericsoftware.spine;

/** A slot of the skeleton: its name, tint and current attachment. */
public class s {
    private final String name;
    private final Color color = new Color();
    private com.esotericsoftware.spine.attachments.b attachment;

    public s(String name) {
        this.name = name;
    }

    public String a() {
        return name;
    }

    public Color d() {
        return color;
    }

    public com.esotericsoftware.spine.attachments.b f() {
        return attachment;
    }

    public void a(com.esotericsoftware.spine.attachments.b attachment) {
        this.attachment = attachment;
    }
}
