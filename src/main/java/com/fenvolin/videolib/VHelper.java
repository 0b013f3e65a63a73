package com.fenvolin.videolib;

import android.content.Intent;

/**
 * The video library's settings: who uploads (user id, token), the duration limits of recording,
 * cutting and picking, and the upload server's addresses. The server is named by the settings
 * "upload.host" (host[:port]) and "upload.scheme", as the app's other uploads are.
 */
public class VHelper {

    public static final String UPLOAD_ACTION = "com.fenvolin.videolib.action.UPLOAD";
    public static final String VIDEO_SCOPE = "video";

    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_MIN_CUT_DURATION = "min_duration";
    public static final String EXTRA_MAX_CUT_DURATION = "max_duration";
    public static final String EXTRA_MIN_VIDEO_DURATION = "min_video_duration";
    public static final String EXTRA_MAX_VIDEO_DURATION = "max_video_duration";

    private static final String DEFAULT_HOST = "upload.example";

    public static String USER_ID = "";
    public static String TOKEN = "";
    /** The shortest and longest cut a recording or a picked video is trimmed to. */
    public static int minRecordCutDurationMs = 3 * 1000;
    public static int maxRecordCutDurationMs = 60 * 1000;
    /** The shortest and longest video that may be picked at all. */
    public static int minVideoDurationMs = 3 * 1000;
    public static int maxVideoDurationMs = 10 * 60 * 1000;

    /**
     * Takes the user and the limits from the starting intent; what it doesn't carry stays.
     */
    public static void initConfig(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.hasExtra(EXTRA_USER_ID)) {
            USER_ID = intent.getStringExtra(EXTRA_USER_ID);
        }
        if (intent.hasExtra(EXTRA_TOKEN)) {
            TOKEN = intent.getStringExtra(EXTRA_TOKEN);
        }
        minRecordCutDurationMs = intent.getIntExtra(EXTRA_MIN_CUT_DURATION, minRecordCutDurationMs);
        maxRecordCutDurationMs = intent.getIntExtra(EXTRA_MAX_CUT_DURATION, maxRecordCutDurationMs);
        minVideoDurationMs = intent.getIntExtra(EXTRA_MIN_VIDEO_DURATION, minVideoDurationMs);
        maxVideoDurationMs = intent.getIntExtra(EXTRA_MAX_VIDEO_DURATION, maxVideoDurationMs);
    }

    private static String baseUrl() {
        String host = System.getProperty("upload.host");
        if (host == null || host.length() == 0) {
            host = DEFAULT_HOST;
        }
        String scheme = "http".equalsIgnoreCase(System.getProperty("upload.scheme")) ? "http" : "https";
        return scheme + "://" + host;
    }

    /**
     * Where a whole video, or one chunk of it, is posted.
     */
    public static String getVideoUrlV3(boolean chunk) {
        return baseUrl() + (chunk ? "/upload/v3/chunk" : "/upload/v3/direct");
    }

    public static String getVideoPartInitUrlV3() {
        return baseUrl() + "/upload/v3/part/init";
    }

    public static String getVideoPartFinishUrlV3() {
        return baseUrl() + "/upload/v3/part/finish";
    }
}
