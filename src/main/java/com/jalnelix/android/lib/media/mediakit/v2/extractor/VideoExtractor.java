/*
 * Video-track extractor that, once prepared, caches the cropped frame size and the rotation from
 * the track format. It reports the displayed size after applying the rotation.
 */
package com.jalnelix.android.lib.media.mediakit.v2.extractor;

import melrelor.image.MediaFormatUtils;

public class VideoExtractor extends BaseExtractor {

    private int width;
    private int height;
    private int rotation;

    public VideoExtractor() {
        // video track type
        super(2);
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();
        width = MediaFormatUtils.getCroppedWidth(getFormat());
        height = MediaFormatUtils.getCroppedHeight(getFormat());
        rotation = MediaFormatUtils.getInt(getFormat(), "rotation-degrees");
    }

    /**
     * Zeroes the cached size and rotation so that values from the old track don't outlive it.
     */
    @Override
    public void release() {
        super.release();
        width = 0;
        height = 0;
        rotation = 0;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Swaps the axes for 90 and 270 degrees: a 1920x1080 track rotated 90 reports a display width
     * of 1080.
     */
    public int getDisplayWidth() {
        return rotation % 180 == 0 ? width : height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getDisplayHeight() {
        return rotation % 180 == 0 ? height : width;
    }
}
