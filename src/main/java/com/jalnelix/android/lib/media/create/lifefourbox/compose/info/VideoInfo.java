package com.jalnelix.android.lib.media.create.lifefourbox.compose.info;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Size and length of the composed life-box video; duration in milliseconds.
 */
public class VideoInfo implements Serializable {

    @JSONField(name = "width")
    private int width;

    @JSONField(name = "height")
    private int height;

    @JSONField(name = "duration")
    private int duration;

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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
