/*
 * Opens a media file and reads the size and rotation of its first video track, then reports the
 * displayed size after rotation. The constructor creates the extractor, setSource loads the path
 * and scans the tracks, and release frees the extractor.
 */
package com.jalnelix.android.lib.media.mediakit.v2.player;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import melrelor.image.ExtractorUtils;
import melrelor.image.MediaFormatUtils;

class VideoTrackSource {

    public MediaExtractor extractor;
    private MediaFormat videoFormat;

    public VideoTrackSource() {
        extractor = new MediaExtractor();

    }
    private int rotation = 0;
    private int width = 0;
    private int height = 0;
    public void setSource(String path) {
        ExtractorUtils.setDataSourcePath(extractor, path);

        findVideoTrack();
    }


    private void findVideoTrack() {
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat fmt = extractor.getTrackFormat(i);
            // Picks the first track whose mime type contains "video". The track is not selected
            // for reading.
            if (fmt != null && fmt.getString(MediaFormat.KEY_MIME).contains("video")) {
                videoFormat = fmt;
                break;
            }
        }
        if (videoFormat != null) {
            rotation = MediaFormatUtils.getInt(videoFormat, "rotation-degrees");
            // Uses the raw width and height keys, not a cropped size.
            width = MediaFormatUtils.getInt(videoFormat, MediaFormat.KEY_WIDTH);
            height = MediaFormatUtils.getInt(videoFormat, MediaFormat.KEY_HEIGHT);
        }
    }


    /**
     * 90 or 270 degrees swaps the axes. Until setSource finds a video track, both values are 0.
     */
    public int getDisplayWidth() {
        return rotation % 180 == 0 ? width : height;
    }

    public int getDisplayHeight() {
        return rotation % 180 == 0 ? height : width;
    }

    public void release() {

        if (extractor != null) {
            extractor.release();


        }
    }
}
