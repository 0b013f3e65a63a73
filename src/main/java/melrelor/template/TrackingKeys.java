/*
 * String constants used as analytics page names, event names and argument keys. TemplateTracker
 * reads mediaSessionIdKey and editTypeKey for its common arguments and templateListPage for list
 * events. The other constants are meant to be passed as page names, event names or argument keys.
 */
package melrelor.template;

public class TrackingKeys {
    public static final String mediaSessionIdKey = "mediaSessionId";

    /**
     * Page names, given as the page argument of TemplateTracker's page-tracking methods.
     */
    public static final String templateListPage = "template_list";

    public static final String templateVideoListPage = "template_video_list";

    public static final String templateVideoMakePage = "template_video_make";

    /**
     * Event names, sent as the event's arg1 by TemplateTracker.
     */
    public static final String pageAppearEvent = "pageAppear";

    public static final String pageDisappearEvent = "pageDisappear";

    public static final String requestPermissionEvent = "requestPermission";

    public static final String photoSelectEvent = "photoSelect";

    public static final String photoSelectDoneEvent = "photoSelect_done";

    public static final String photoSelectCancelEvent = "photoSelect_cancel";

    public static final String templateMakingEvent = "templateMaking";

    public static final String templateMakingSuccessEvent = "templateMaking_success";

    public static final String templateMakingFailureEvent = "templateMaking_failure";

    public static final String downloadTemplateFailureEvent = "download_template_failure";

    /**
     * Argument key, set alongside the mediaSessionId and editType keys in an event's argument map.
     */
    public static final String durationKey = "duration";

    public static final String editTypeKey = "editType";

    public static final String templateClickEvent = "templateClick";
    public static final String templateAppearEvent = "templateAppear";
    public static final String templateDetailAppearEvent = "templateDetailAppear";
}
