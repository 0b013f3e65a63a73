package com.fenvolin.videolib.preview;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

/**
 * A video file's length in whole seconds, read from its metadata, and its size in bytes as the upload sends it.
 */
public class VideoUtils {

    public static long getVideoDuration(String path) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration) / 1000;
        } finally {
            retriever.release();
        }
    }

    public static String getFileSizes(File file) {
        return String.valueOf(file.length());
    }
}
