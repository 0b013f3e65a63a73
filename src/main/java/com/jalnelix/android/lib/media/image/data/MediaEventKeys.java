/*
 * String keys for media event records: one for the session id, one for a duration, one for the
 * action type, and the rest as action values for clicks, page appear and disappear, permission
 * requests, taking a photo and applying a filter to all.
 */
package com.jalnelix.android.lib.media.image.data;

public class MediaEventKeys {

    public static final String MEDIA_SESSION_ID = "mediaSessionId";

    /**
     * Each value is the constant's name written in camel case, so a key can be told from its
     * string alone.
     */
    public static final String DURATION = "duration";
    public static final String ACTION_TYPE = "actionType";
    public static final String CLICK_FRONT = "clickFront";
    public static final String CLICK_RATIO = "clickRatio";
    public static final String CAMERA = "camera";
    public static final String CLICK_CLEAR = "clickClear";
    public static final String CLICK_DONE = "clickDone";
    public static final String CLICK_BACK = "clickBack";
    public static final String PAGE_APPEAR = "pageAppear";
    public static final String PAGE_DISAPPEAR = "pageDisappear";
    public static final String CLICK_HISTORY = "clickHistory";
    public static final String REQUEST_PERMISSION = "requestPermission";
    public static final String TAKE_PHOTO = "takePhoto";
    public static final String APPLY_FILTER_TO_ALL = "applyFilterToAll";

}
