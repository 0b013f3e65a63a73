/*
 * Describes one local media item: id, name, an int source type, source width and height, a file
 * path, rotation, a start and end time, and a selected flag. Every field is a primitive or String
 * with a plain getter and setter, and none of the setters checks or adjusts its value.
 */
package com.jalnelix.android.lib.media.materialbox.model.theme;

/**
 * 本地素材
 *
 */
public class LocalMediaInfo {
    private long id;
    private String name;
    private int sourceType;
    private int sourceWidth;
    private int sourceHeight;
    private String path;
    /**
     * Stored exactly as given, so any int, negative or above 360 included, is kept without
     * normalising.
     */
    private int rotation;
    /**
     * startTime and endTime are independent ints that read 0 until set; nothing here checks that
     * startTime is not after endTime.
     */
    private int startTime;
    private int endTime;
    /**
     * Initialized to false, the value a boolean field would get anyway, so each new instance
     * starts unselected until setSelected(true) is called.
     */
    private boolean selected = false;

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

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public void setSourceWidth(int sourceWidth) {
        this.sourceWidth = sourceWidth;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }

    public void setSourceHeight(int sourceHeight) {
        this.sourceHeight = sourceHeight;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
