/*
 * Serializable composition parameters that fastjson maps by the key named in each @JSONField. It
 * holds video, picture and foreground settings, a background colour and a list of placed elements.
 * Nothing here validates or defaults the values, so any field absent from the JSON stays null.
 */
package com.jalnelix.android.lib.media.create.lifefourbox.compose.info;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 拼装参数
 */
public class ComposeInfo implements Serializable {

    @JSONField(name = "video")
    private VideoInfo video;

    @JSONField(name = "picture")
    private PictureInfo picture;

    @JSONField(name = "foreground")
    private ForegroundInfo foreground;

    /**
     * Kept as the raw string from the JSON; no colour parsing happens in this class.
     */
    @JSONField(name = "backgroundColor")
    private String backgroundColor;

    /**
     * Stays null when the key is missing, which is different from an empty list.
     */
    @JSONField(name = "elementList")
    private List<ElementInfo> elementList;

    public VideoInfo getVideo() {
        return video;
    }

    public void setVideo(VideoInfo video) {
        this.video = video;
    }

    public PictureInfo getPicture() {
        return picture;
    }

    public void setPicture(PictureInfo picture) {
        this.picture = picture;
    }

    public ForegroundInfo getForeground() {
        return foreground;
    }

    public void setForeground(ForegroundInfo foreground) {
        this.foreground = foreground;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public List<ElementInfo> getElementList() {
        return elementList;
    }

    public void setElementList(List<ElementInfo> elementList) {
        this.elementList = elementList;
    }
}
