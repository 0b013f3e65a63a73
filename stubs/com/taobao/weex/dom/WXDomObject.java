// Stand-in for the Weex engine (com.taobao.weex), which can't run here: a page node: its ref, attributes, styles, events and laid-out size.
package com.taobao.weex.dom;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WXDomObject {
    private final String ref;
    private final String type;
    private final Map<String, Object> attrs = new HashMap<>();
    private final Map<String, Object> styles = new HashMap<>();
    private final Set<String> events = new HashSet<>();
    private float layoutWidth;
    private float layoutHeight;

    public WXDomObject(String ref, String type) {
        this.ref = ref;
        this.type = type;
    }

    public String getRef() {
        return ref;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public Map<String, Object> getStyles() {
        return styles;
    }

    public Set<String> getEvents() {
        return events;
    }

    public float getLayoutWidth() {
        return layoutWidth;
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }

    public void setLayoutSize(float width, float height) {
        layoutWidth = width;
        layoutHeight = height;
    }
}
