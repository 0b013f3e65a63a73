package com.jalnelix.android.lib.media.template.bean;

/**
 * A picture that fills a template slot.
 */
public class ImageSlotAsset extends TemplateSlot {

    public ImageSlotAsset(String path) {
        super(path);
    }
}
