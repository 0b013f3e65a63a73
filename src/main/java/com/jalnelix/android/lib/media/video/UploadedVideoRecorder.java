package com.jalnelix.android.lib.media.video;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembers the videos this process uploaded: the server's video id and the local file it came
 * from, the latest last.
 */
public final class UploadedVideoRecorder {

    private static final Map<String, String> UPLOADED = new LinkedHashMap<>();

    private UploadedVideoRecorder() {
    }

    public static synchronized void record(String vid, String videoPath) {
        if (vid == null) {
            return;
        }
        UPLOADED.remove(vid);
        UPLOADED.put(vid, videoPath);
    }
}
