package com.jalnelix.android.lib.media.template.bean;

/**
 * A video clip that fills a template slot.
 */
public class VideoSlotAsset extends TemplateSlot {

    public VideoSlotAsset(String path) {
        super(path);
    }
}
