package com.jalnelix.expcommunity.vap.community.model;

import java.io.Serializable;

/**
 * A tag groups are found under, shown as a tab; id -1 is the recommended tab.
 */
public class FindGroupTagInfo implements Serializable {
    private int id;
    private String tagName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
