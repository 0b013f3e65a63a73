package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;

/**
 * A tag of a dynamic, shown as "#icon-text tag-name" in its text; desc is the tag's description.
 */
public class DetailTagBean implements Serializable {
    public String tagName;
    public String tagIconDesc;
    public String desc;

    public String getDesc() {
        return desc;
    }
}
