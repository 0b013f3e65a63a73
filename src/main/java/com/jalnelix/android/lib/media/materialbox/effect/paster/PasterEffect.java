/*
 * Common implementation of PasterInfo. It adds id and offset fields with setters, exposes the
 * inherited icon, path, title, description and type through the interface, and leaves isDynamic to
 * subclasses. PasterParser creates a subclass and then fills these fields on it in one pass.
 */
package com.jalnelix.android.lib.media.materialbox.effect.paster;

public abstract class PasterEffect extends PasterBase implements PasterInfo {
    private long id;

    private int offsetX;
    private int offsetY;

    public void setId(long id) {
        this.id = id;
    }
    @Override
    public long getId() {
        return id;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
    @Override
    public String getIcon() {
        return icon;
    }

    public void setPath(String path) {
        this.path = path;
    }
    @Override
    public String getPath() {
        return path;
    }
    @Override
    public String getTitle() {
        return title;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }
    @Override
    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
    @Override
    public int getOffsetY() {
        return offsetY;
    }
    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * KeyframeEffect, LocationPaster and StaticPaster each return false.
     */
    public abstract boolean isDynamic();
}
