/*
 * Describes one template material: a long id, a text type, name, cover and url, a local path,
 * width and height, mode and blend mode, duration, paster type and a mutable flag. Duration is
 * accepted as a long but stored and returned as an int. The other setters store their argument
 * unchanged.
 */
package com.jalnelix.android.lib.media.materialbox.model.theme;

public class MaterialInfo {

    private long id;
    /**
     * A String here, while ConfigItem keeps its type as an int, so the two type values are not
     * directly comparable.
     */
    private String type;
    private String name;
    private String cover;
    /**
     * url and path are separate fields; nothing in this class fills one from the other.
     */
    private String url;
    private String path;
    private int width;
    private int height;
    private int mode;
    private int blendMode;
    private int duration;
    private int pasterType;
    private boolean mutable;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    /**
     * Milliseconds; a template's durations fit an int.
     */
    public int getDuration() {
        return duration;
    }

    /**
     * The (int) cast keeps only the low 32 bits instead of clamping: 2147483648 becomes
     * -2147483648, so the int-range note on getDuration is what keeps the value intact.
     */
    public void setDuration(long duration) {
        this.duration = (int) duration;
    }

    /**
     * For pasters: 2 is a folder of frames played as a sequence.
     */
    public int getPasterType() {
        return pasterType;
    }

    /**
     * The value is stored as given; nothing here limits it to the codes the getter comment names.
     */
    public void setPasterType(int pasterType) {
        this.pasterType = pasterType;
    }

    /**
     * True when the user's own media fills this material.
     */
    public boolean isMutable() {
        return mutable;
    }

    /**
     * Primitive, so an instance reads false until this is called with true.
     */
    public void setMutable(boolean mutable) {
        this.mutable = mutable;
    }
}
