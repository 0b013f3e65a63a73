/*
 * Carries an enabled flag and an untyped extras map, plus constant keys for upload-related values
 * such as a picture URL and a video's id, cover, duration, size and GIF.
 */
package com.jalnelix.android.lib.media.upload.bean;

import java.util.Map;

public class MediaUploadKeys {

    public boolean enabled;

    /**
     * Raw Map, so no key or value types are checked.
     */
    public Map extras;

    public static final String KEY_ADD_MEDIA_CENTER = "add_media_center";

    public static final String KEY_VIDEO_GENERATE = "video_generate";

    public static final String KEY_PIC_URL = "pic_url";
    public static final String KEY_VIDEO_VID = "video_vid";
    public static final String KEY_VIDEO_COVER_URL = "video_cover_url";
    public static final String KEY_VIDEO_DURATION = "video_duration";
    public static final String KEY_VIDEO_SIZE = "video_size";
    public static final String KEY_VIDEO_GIF = "video_gif";


}
