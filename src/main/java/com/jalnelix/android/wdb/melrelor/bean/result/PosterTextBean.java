package com.jalnelix.android.wdb.melrelor.bean.result;

import java.io.Serializable;

/**
 * Live message or result bean; fields are filled from the server JSON (fastjson) or by the callers.
 */
public class PosterTextBean implements Serializable {
    private String liveNewStatus;
    private String richTextHtml;
    private int width;

    public String getLiveNewStatus() {
        return liveNewStatus;
    }

    public void setLiveNewStatus(String liveNewStatus) {
        this.liveNewStatus = liveNewStatus;
    }

    public String getRichTextHtml() {
        return richTextHtml;
    }

    public void setRichTextHtml(String richTextHtml) {
        this.richTextHtml = richTextHtml;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
