package com.jalnelix.android.lib.media.materialbox.uteventdata;

/**
 * One applied video effect in an edit event: its material id and title.
 */
public class FxEventInfo implements UtEventData {
    private long id;
    private String name;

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
}
