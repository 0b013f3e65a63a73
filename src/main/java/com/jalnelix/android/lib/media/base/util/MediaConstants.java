/*
 * Holds string keys and int codes shared across the media module. A key's string value, not its
 * constant name, is what a writer and a reader must agree on, so changing a value breaks any data
 * still stored or passed under the old one.
 */
package com.jalnelix.android.lib.media.base.util;

public class MediaConstants {

    public static final String KEY_RECORD_TYPE = "record";
    public static final String KEY_RECORD_LAST_DRAFT = "record_last_draft";

    public static final String KEY_RESULT_RECEIVER = "result_receiver";
    /**
     * The result codes are zero for success and negative for failure or cancel, so a caller can
     * test for success with a simple zero check.
     */
    public static final int RESULT_CODE_OK = 0;
    public static final int RESULT_CODE_FAILED = -1;
    public static final int RESULT_CODE_CANCELLED = -2;
    public static final String KEY_RESULT_MESSAGE = "result_message";
    public static final String KEY_RESULT_DATA = "result_data";

    /**
     * The editor keys' string values are spelled differently from their constant names, so refer
     * to the constants rather than retyping the strings.
     */
    public static final String KEY_VIDEO_EDITOR_PATH = "key_video_editer_path";

    public static final String KEY_VIDEO_EDITOR_ASSETS = "key_video_editer_assets";

    public static final String KEY_RECORD_BITRATE = "record_config_bite_rate";
    /**
     * record speed
     */
    public static final String KEY_RECORD_SPEED = "record_speed";
    public static final String KEY_TYPE = "type";
    public static final String KEY_COVER_PATH = "coverpath";
    public static final String KEY_RESOLUTION = "resolution";

    public static final String KEY_BGM_POSITION = "bgm_position";
    public static final String KEY_BGM_PATH = "bgm_path";
    public static final String KEY_BGM_NAME = "bgm_name";



    /**
     * These groups reuse the same small integers; for example, CODE_TWO, STATE_TWO, FRAGMENT_TWO
     * and MODE_2 are all 2. A value alone cannot show which group it came from.
     */
    public static final int CODE_TWO = 2;
    public static final int CODE_SEVEN = 7;
    public static final int CODE_EIGHT = 8;
    public static final int CODE_NINE = 9;
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;

    public static final int DEFAULT_FRAME_RATE = 8;

    /**
     * MODE_DEFAULT is 0, which lies outside the MODE_1 to MODE_6 range.
     */
    public static final int MODE_DEFAULT=0;

    public static final int FRAGMENT_ONE = 1;
    public static final int FRAGMENT_TWO = 2;
    public static final int FRAGMENT_THREE = 3;
    public static final int FRAGMENT_FOUR = 4;
    public static final int FRAGMENT_FIVE = 5;
    public static final int FRAGMENT_SIX = 6;
    public static final String KEY_FRAGMENT_TYPE = "fragment_type";
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;
    public static final int MODE_6 = 6;
    public static final String KEY_VIDEO_RATIO = "video_ratio";

    /**
     * MODE_1_ALT has the same value as MODE_1, so the two cannot be told apart at runtime.
     */
    public static final int MODE_1_ALT = 1;
    /**
     * The two custom request codes are consecutive, 0x03E8 and 0x03E9, that is 1000 and 1001.
     */
    public static final int REQUEST_CODE_CUSTOM = 0x03E8;
    public static final int REQUEST_CODE_CUSTOM_TWO = 0x03E9;
    public static final String KEY_LICENCE = "TXUgcSDK.licence";
}
