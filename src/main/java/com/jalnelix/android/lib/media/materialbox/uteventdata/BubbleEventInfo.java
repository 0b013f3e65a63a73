package com.jalnelix.android.lib.media.materialbox.uteventdata;

/**
 * One caption bubble of an edited photo, as the applied-captions event reports it.
 */
public class BubbleEventInfo implements UtEventData {
    private long id;
    private String name;
    private int rotation;
    private String text;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
