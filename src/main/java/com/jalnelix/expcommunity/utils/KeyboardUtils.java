package com.jalnelix.expcommunity.utils;

/**
 * The community's shared state and names: whether the group page must reload, the soft
 * keyboard's last height, the label red-spot switch, default and help links, and the analytics
 * event names and keys.
 */
public final class KeyboardUtils {

    /**
     * Set when a change on another screen (labels, settings) means the group page reloads on
     * return.
     */
    public static boolean needRefresh = false;
    /**
     * The soft keyboard's height in pixels, as last measured by a screen that shows it.
     */
    public static int keyboardHeight = 0;
    /**
     * The preference that keeps the red spot on the label entry until it is first opened.
     */
    public static final String LABEL_RED_SPOT_KEY = "group_label_red_spot";
    public static String labelRedSpotKey = LABEL_RED_SPOT_KEY;
    /**
     * Opened for a link topic whose own link is missing.
     */
    public static String defaultLinkUrl = "https://h5.example/";

    private KeyboardUtils() {
    }

    public static final class HelpUrls {
        public static final String EXPERT_HELP_URL = "https://help.example/community/expert";

        private HelpUrls() {
        }
    }

    /**
     * Analytics event names and parameter keys of the community.
     */
    public static final class TrackEvent {
        public static final String KEY_CIRCLE_ID = "circleId";
        public static final String KEY_TYPE = "type";
        public static final String KEY_TOPIC_ID = "topicId";
        public static final String KEY_POSITION = "position";
        public static final String KEY_TAB_POSITION = "tabPosition";

        public static final String TAB_SELECTED = "community_tab_selected";
        public static final String CLICK_BACK_TOP = "community_back_top";
        public static final String TOPIC_CLICK = "community_topic_click";
        public static final String TOPICS_MORE_CLICK = "community_topics_more";
        public static final String GROUP_DETAIL = "group_detail";
        public static final String GROUP_MESSAGE = "group_message";
        public static final String OPEN_GROUP_SETTING = "group_setting";
        public static final String VIEW_GROUP_LOGO = "group_logo";
        public static final String CLICK_SAVE_CHECK_MODE = "group_save_check_mode";
        public static final String DISCUSSION = "group_discussion";
        public static final String DISCUSSION_BTN = "group_discussion_btn";
        public static final String IMAGE_CLICK = "group_topic_image";
        public static final String VIDEO_PLAY = "group_topic_video";
        public static final String SHARE = "group_topic_share";
        public static final String USER_HOME = "group_user_home";
        public static final String TOPIC_DELETE = "group_topic_delete";
        public static final String TOPIC_AUDIT = "group_topic_audit";
        public static final String TOPIC_AUDIT_PASS = "group_topic_audit_pass";
        public static final String TOPIC_AUDIT_IGNORE = "group_topic_audit_ignore";
        public static final String TOPIC_AUDIT_DELETE = "group_topic_audit_delete";
        public static final String RELEASE_TEXT_CLICK = "group_release_text";
        public static final String RELEASE_VIDEO_CLICK = "group_release_video";
        public static final String RELEASE_LINK_CLICK = "group_release_link";

        private TrackEvent() {
        }
    }
}
