package com.jalnelix.android.lib.media.create.lifefourbox.compose.info;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Size of the composed four-picture image, in pixels.
 */
public class PictureInfo implements Serializable {

    @JSONField(name = "width")
    private int width;

    @JSONField(name = "height")
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
