package com.jalnelix.android.lib.media.data;

/**
 * The user's saved creation settings (follow_user_config): whether long videos may be added and
 * how long they may be.
 */
public class UserConfigBean {
    private static final long DEFAULT_LONG_VIDEO_SECONDS = 60;

    public boolean canAddLongVideo;
    public long longVideoSeconds = DEFAULT_LONG_VIDEO_SECONDS;

    public void resetToDefault() {
        canAddLongVideo = false;
        longVideoSeconds = DEFAULT_LONG_VIDEO_SECONDS;
    }
}
