/*
 * String constants for the player's module name and the map keys for video URL, f20 URL and click
 * time.
 */
package com.jalnelix.android.lib.vdplayer;

public class PlayerConstants {
    public static final String MODULE_NAME = "VDPlayer";
    public static final String VIDEO_URL_KEY = "videoUrl";
    public static final String F20_URL_KEY = "f20Url";
    public static final String CLICK_TIME_KEY = "clickTime";
}
