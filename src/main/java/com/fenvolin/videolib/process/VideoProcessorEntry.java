package com.fenvolin.videolib.process;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a page of the video library (the editor or the preview) on a video, for its result: the video's path, where
 * it came from and the cut's shortest and longest length (ms).
 */
public class VideoProcessorEntry {

    /** The request code the preview reads an edited video back under. */
    public static final int REQUEST_CODE = 1000;

    private final Activity activity;
    private final Intent intent = new Intent();

    public VideoProcessorEntry(Activity activity) {
        this.activity = activity;
    }

    public VideoProcessorEntry videoPath(String path) {
        intent.putExtra("video_path", path);
        return this;
    }

    public VideoProcessorEntry videoFrom(String from) {
        intent.putExtra("video_from", from);
        return this;
    }

    public VideoProcessorEntry minDuration(int durationMs) {
        intent.putExtra("min_duration", durationMs);
        return this;
    }

    public VideoProcessorEntry maxDuration(int durationMs) {
        intent.putExtra("max_duration", durationMs);
        return this;
    }

    public void start(Class<? extends Activity> page) {
        intent.setClass(activity, page);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
