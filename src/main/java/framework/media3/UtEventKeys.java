/*
 * Holds the string constants that MediaUtTracker's events use as page names, event names and
 * argument keys.
 */
package framework.media3;

public class UtEventKeys {

    /**
     * MediaUtTracker stores the current session id under this key in its common parameters.
     */
    public static final String SESSION_ID_KEY = "mediaSessionId";

    // page
    public static final String TEMPLATE_LIST = "template_list";
    public static final String TEMPLATE_VIDEO_LIST = "template_video_list";
    public static final String TEMPLATE_VIDEO_MAKE = "template_video_make";

    // event
    public static final String PAGE_APPEAR = "pageAppear";
    public static final String PAGE_DISAPPEAR = "pageDisappear";
    public static final String REQUEST_PERMISSION = "requestPermission";
    public static final String PHOTO_SELECT = "photoSelect";
    public static final String PHOTO_SELECT_DONE = "photoSelect_done";
    public static final String PHOTO_SELECT_CANCEL = "photoSelect_cancel";
    public static final String TEMPLATE_MAKING = "templateMaking";
    public static final String TEMPLATE_MAKING_SUCCESS = "templateMaking_success";
    public static final String TEMPLATE_MAKING_FAILURE = "templateMaking_failure";
    public static final String DOWNLOAD_TEMPLATE_FAILURE = "download_template_failure";
    public static final String DURATION = "duration";
    /**
     * MediaUtTracker adds this key, with a value of 0 or 1, to the common parameters of every
     * event.
     */
    public static final String EDIT_TYPE = "editType";
    public static final String TEMPLATE_CLICK = "templateClick";
    public static final String TEMPLATE_APPEAR = "templateAppear";
    public static final String TEMPLATE_DETAIL_APPEAR = "templateDetailAppear";

}
