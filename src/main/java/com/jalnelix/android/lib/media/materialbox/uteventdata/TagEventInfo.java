package com.jalnelix.android.lib.media.materialbox.uteventdata;

/**
 * One tag of an edited photo, as the applied-tags event reports it: its kind, text, side and place.
 */
public class TagEventInfo implements UtEventData {
    private int type;
    private String label;
    private int alignment;
    private Position position;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public Position getPosition() {
        return position;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    /** The tag point's offsets within the picture. */
    public static class Position {
        private float x;
        private float y;

        public Position(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }
}
