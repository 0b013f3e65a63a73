package com.jalnelix.android.wdb.main.ui.model;

import java.io.Serializable;

/**
 * A keyword tag the user can block from the feed; parsed from the page's "tags" JSON.
 */
public class TagKeyBean implements Serializable {
    private String tagId;
    private String tagName;

    public TagKeyBean() {
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
