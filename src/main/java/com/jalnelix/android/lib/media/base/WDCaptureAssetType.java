/*
 * Enumerates capture entry kinds, from video template to playground. The constructor ignores the
 * integer given to each constant, and the priority field has only private accessors.
 */
package com.jalnelix.android.lib.media.base;

public enum WDCaptureAssetType {
    /**
     * 视频模板
     */
    VideoTemplate(0),

    /**
     * 相册
     */
    AlbumPicker(1),

    /**
     * 拍照
     */
    TakePhoto(2),

    /**
     * 拍视频
     */
    CaptureVideo(3),

    PlayStation(4),

    PicSegment(5),

    Playground(6);

    private int priority;

    WDCaptureAssetType(int index) {
    }

    private void setPriority(int priority) {
        this.priority = priority;
    }

    private int getPriority() {
        return priority;
    }
}
