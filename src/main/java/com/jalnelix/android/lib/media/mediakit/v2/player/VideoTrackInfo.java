/*
 * Opens a media file with a MediaExtractor, picks the first track whose MIME type contains
 * "video", and reads its rotation, width and height. The display getters swap width and height for
 * rotations of 90 or 270 degrees. setDataSource must run before the getters give real values, and
 * release frees the extractor.
 */
package com.jalnelix.android.lib.media.mediakit.v2.player;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import melrelor.image.ExtractorUtils;
import framework.util2.MediaFormatUtils;

class VideoTrackInfo {
    private int rotation = 0;
    private int width = 0;
    private int height = 0;

    public MediaExtractor extractor = new MediaExtractor();

    private MediaFormat videoFormat;

    public VideoTrackInfo() {
    }

    public void setDataSource(String path){
        ExtractorUtils.setDataSourcePath(extractor,path);
        findVideoTrack();
    }

    private void findVideoTrack() {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format == null) {
                continue;
            }
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.contains("video")) {
                videoFormat = format;
                break;
            }
        }
        // If no video track is found, rotation, width and height all stay 0.
        if(videoFormat!=null){
            rotation = MediaFormatUtils.getInteger(videoFormat, MediaFormat.KEY_ROTATION);
            width = MediaFormatUtils.getInteger(videoFormat, MediaFormat.KEY_WIDTH);
            height = MediaFormatUtils.getInteger(videoFormat, MediaFormat.KEY_HEIGHT);
        }
    }


    public int getDisplayWidth() {
        // For example, a 1920x1080 track with rotation 90 reports a display width of 1080 and a
        // display height of 1920.
        return rotation % 180 == 0 ? width : height;
    }
    public int getDisplayHeight() {
        return rotation % 180 == 0 ? height : width;
    }

    public void release(){
        if(extractor!=null){
            extractor.release();
        }
    }

}
