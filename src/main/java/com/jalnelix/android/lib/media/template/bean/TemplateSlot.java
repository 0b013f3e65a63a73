package com.jalnelix.android.lib.media.template.bean;

import java.io.Serializable;

/**
 * A picked file that fills one slot of a video template.
 */
public abstract class TemplateSlot implements Serializable {

    private final String path;

    protected TemplateSlot(String path) {
        this.path = path;
    }

    public String path() {
        return path;
    }
}
