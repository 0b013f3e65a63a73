/*
 * Base fields shared by pasters: the type constants, icon and file path, and the text fields that
 * PasterParser writes directly.
 */
package com.jalnelix.android.lib.media.materialbox.effect.paster;

public class PasterBase {

    public static int TYPE_STATIC = 1;
    public static int TYPE_KEYFRAME = 2;
    public static int TYPE_LOCATION = 3;

    protected String icon;
    protected String path;
    public String title;
    public String subtitle;
    public String description;
    /**
     * Stays TYPE_STATIC unless a subclass or the parser sets it.
     */
    protected int type = TYPE_STATIC;

    public int getType() {
        return this.type;
    }

    public String getPath() {
        return this.path;
    }
}
