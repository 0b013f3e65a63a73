/*
 * Shared string keys and numeric values for the homepage module, collected in one class of static
 * final fields. The strings are used as names for extras, events, stored flags and an intent
 * action, and the ints and longs set limits, request codes, result codes and delays. The class has
 * no behaviour, state or call order.
 */
package com.jalnelix.android.wdb.homepage.util;

public class Constants {
    public static final String TAG_NAME ="tagName";
    public static final String ACTION_NAME = "actionName";
    public static final String AUTHOR_ID ="authorId";
    public static final String CITY ="city";
    public static final String FOLLOW_TW_FOLLOW = "follow_tw_follow";
    public static final String FOLLOW_TW_UNFOLLOW = "follow_tw_unfollow";
    public static final String FOLLOW_TW_ZAN = "follow_tw_zan";
    public static final String FOLLOW_TW_SHARE = "follow_tw_share";
    public static final String FOLLOW_TW_PIC_ITEM = "follow_tw_pic_item";
    public static final String FOLLOW_TW_SHOP = "follow_tw_shop";
    public static final String SPOOR = "spoor";
    public static final String VIDEO_URL = "videoUrl";
    /**
     * Plain count limit, kept apart from the pixel width in MAX_IMAGE_WIDTH.
     */
    public static final int MAX_ITEM_COUNT = 6;
    public static final String USER_ID ="userId";
    public static final String USER_NAME ="userName";
    public static final String TAG_ID ="tagId";
    public static final String HOME ="home";
    public static final String HOME_CITY_NAME ="home_city_name";
    public static final String SOURCE_TYPE ="sourceType";
    public static final String SHOP_ID ="shopId";
    public static final String PERSONAL_PROFILE_PAGE = "personal_profile";
    public static final String LAST_GUIDE_SHOWTIME ="last_guide_showtime";
    public static final String VIDEO_ID = "videoId";
    public static final String TAB_TIPS_SHOWED ="tab_tips_showed";
    public static final String VIDEO_FLOW = "video_flow";
    public static final String FLAG_TO_ATTENTION = "flag_to_attention";
    public static final String ADSK = "adsk";
    public static final String IMGS = "imgs";
    public static final String TOP_VIDEO_BEAN ="top_video_bean";
    public static final String BUYER_SAY = "buyerSay";
    public static final String SELLER_PROFILE_PAGE ="seller_profile_page";
    /**
     * Fully qualified action string, unlike the short keys above.
     */
    public static final String PUBLISH_TIPS_SUCCESS_ACTION = "com.android.action.publishtips.success";
    public static final String CLICK_TIME = "clickTime";
    public static final String EVENT_VIDEO_COMMENT = "EVENT_VIDEO_COMMENT";
    public static final int MAX_IMAGE_WIDTH = 750;
    public static final String TOP_ICON_CLICK_REMIND_ID = "TOP_ICON_CLICK_REMIND_ID";
    public static final String SMALL_MODEL_VIEW_CARD_CLICK_REMIND_ID = "SMALL_MODEL_VIEW_CARD_CLICK_REMIND_ID";

    /**
     * Computed in int arithmetic: 24 × 60 × 60 × 1000 = 86,400,000, which fits in an int before
     * widening to long.
     */
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Login and publish use distinct codes, 2100 and 2101, so results can be told apart.
     */
    public static final int REQUEST_CODE_LOGIN = 2100;
    public static final int REQUEST_CODE_PUBLISH = 2101;
    public static final int DEFAULT_VALUE = 0;
    public static final int RESULT_CODE_CANCEL = 61;

    public static final int DEFAULT_DELAY_MS = 3000;
    public static final String FEEDCARD_FOLLOW = "feedcard_follow";

    public static final String FOLLOW_VIDEO_DETAIL = "follow_video_detail";
    public static final String DIALOG_4G_DISMISS = "dialog_4g_dismiss";

    public static final String FEED_ID ="feedId";
    public static final String ITEM_ID ="itemId";
    public static final String LEVEL_INDEX ="levelIndex";
    public static final String URL ="url";
    public static final String EXPOSURE_TYPE ="exposureType";
    public static final String POSITION_INDEX ="positionIndex";
    public static final String CARD_TYPE ="cardType";
    public static final String IS_DYNAMIC ="isDynamic";
}
