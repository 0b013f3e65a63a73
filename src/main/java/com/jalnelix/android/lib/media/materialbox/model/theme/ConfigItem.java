/*
 * Holds one configuration entry as plain mutable state: a numeric id and int type, an optional
 * enabled flag, and title and description text. Each field is read and written only through its
 * matching getter and setter.
 */
package com.jalnelix.android.lib.media.materialbox.model.theme;

public class ConfigItem {
    private long id;
    private int type;
    /**
     * A wrapper Boolean, so it stays null until set; a caller that unboxes the getter's result
     * into a boolean gets a NullPointerException in that case.
     */
    private Boolean enabled;
    //标题
    private String title;
    //描述
    private String description;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
