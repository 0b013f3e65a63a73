package com.jalnelix.android.wdb.talk.model;

import java.io.Serializable;

/**
 * One input-panel extension: subType picks its kind (camera, album, web page...), icons are
 * URLs for its normal and pressed states, referenceUrl the page a web extension opens.
 */
public class ExtendItem implements Serializable {
    public int subType;
    public String title;
    public String icon;
    public String iconPressed;
    public String referenceUrl;
}
