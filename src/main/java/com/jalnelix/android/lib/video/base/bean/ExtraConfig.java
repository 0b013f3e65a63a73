package com.jalnelix.android.lib.video.base.bean;

import android.app.Activity;

/**
 * Texts and hooks the host app gives the video pages: the cover notice image and text, the label
 * of the "other video" entry on the gallery page and what that entry does.
 */
public class ExtraConfig {

    public interface ActionCallBack {
        void onAction(Activity activity, int requestCode);
    }

    private String coverNoticeUrl;
    private String coverNoticeText;
    private String text;
    private ActionCallBack actionCallBack;

    public String getCoverNoticeUrl() {
        return coverNoticeUrl;
    }

    public ExtraConfig setCoverNoticeUrl(String coverNoticeUrl) {
        this.coverNoticeUrl = coverNoticeUrl;
        return this;
    }

    public String getCoverNoticeText() {
        return coverNoticeText;
    }

    public ExtraConfig setCoverNoticeText(String coverNoticeText) {
        this.coverNoticeText = coverNoticeText;
        return this;
    }

    public String getText() {
        return text;
    }

    public ExtraConfig setText(String text) {
        this.text = text;
        return this;
    }

    public ActionCallBack getActionCallBack() {
        return actionCallBack;
    }

    public ExtraConfig setActionCallBack(ActionCallBack actionCallBack) {
        this.actionCallBack = actionCallBack;
        return this;
    }
}
