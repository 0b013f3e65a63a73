/*
 * One placed element: a position and a reference to its resource, either by path or by index,
 * chosen by resourceType. The two constants name the type values, but the setters accept any
 * string.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.compose.info;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ElementInfo implements Serializable {

    public static final String PATH_TYPE = "path";
    public static final String INDEX_TYPE = "index";

    @JSONField(name = "position")
    private PositionInfo position;

    @JSONField(name = "resourceType")
    private String resourceType;

    /**
     * A plain int, so a missing key reads as 0, the same value as an explicit index 0.
     */
    @JSONField(name = "resourceIndex")
    private int resourceIndex;

    @JSONField(name = "resourcePath")
    private String resourcePath;

    public PositionInfo getPosition() {
        return position;
    }

    public void setPosition(PositionInfo position) {
        this.position = position;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public int getResourceIndex() {
        return resourceIndex;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourceIndex(int resourceIndex) {
        this.resourceIndex = resourceIndex;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }
}
