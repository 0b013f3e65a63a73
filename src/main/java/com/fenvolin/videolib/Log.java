package com.fenvolin.videolib;

/**
 * The video library's log, written through android.util.Log under the caller's tag.
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    /** A message under the library's own tag. */
    public static void d(String message) {
        d("videolib", message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }
}
