package com.fenvolin.videolib.ffmpeg;

import android.util.Log;

/**
 * Stand-in for the video library's native ffmpeg bridge: the native library that runs an ffmpeg command line is
 * outside code that no registry serves. Without it no command can run, so each answers failure (NOT_AVAILABLE), and
 * the commands that have another way (the clip's transcoder) use it first.
 */
public class FFMpegBridge {

    public static final int NOT_AVAILABLE = -2;

    public static int ffmpegRun(String cmd) {
        Log.e("FFMpegBridge", "native ffmpeg is not available: " + cmd);
        return NOT_AVAILABLE;
    }
}
