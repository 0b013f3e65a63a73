package com.jalnelix.android.lib.media.materialbox.model.theme;

import java.io.Serializable;
import java.util.List;

/**
 * A track of a template: its type, its flag (0 main, 1 sub) and its segments.
 */
public class TracksBean implements Serializable {

    private String type;
    private int flag;
    private List<SegmentsBean> segments;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public List<SegmentsBean> getSegments() {
        return segments;
    }

    public void setSegments(List<SegmentsBean> segments) {
        this.segments = segments;
    }
}
