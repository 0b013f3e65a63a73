package com.fenvolin.videolib.process.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads a video file's metadata (length in ms, rotation, frame size) and frames, through one retriever kept open
 * until release().
 */
public class ExtractVideoInfoUtils {

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public ExtractVideoInfoUtils(String path) {
        retriever.setDataSource(path);
    }

    public String getVideoLength() {
        String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        return length == null ? "0" : length;
    }

    public int getVideoDegree() {
        return intOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
    }

    public int getRotation() {
        return getVideoDegree();
    }

    public int getVideoWidth() {
        return intOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public int getVideoHeight() {
        return intOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    /** The first frame. */
    public Bitmap extractFrame() {
        return retriever.getFrameAtTime();
    }

    /** The frame nearest the given time (ms). */
    public Bitmap extractFrame(long timeMs) {
        return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int intOf(int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Integer.parseInt(value);
    }
}
