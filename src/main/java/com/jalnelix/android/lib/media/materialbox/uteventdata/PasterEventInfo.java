package com.jalnelix.android.lib.media.materialbox.uteventdata;

/**
 * One applied sticker in an edit event: material id and title, rotation in degrees and its
 * position in the list.
 */
public class PasterEventInfo implements UtEventData {
    private long id;
    private String name;
    private int rotation;
    private int position;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
