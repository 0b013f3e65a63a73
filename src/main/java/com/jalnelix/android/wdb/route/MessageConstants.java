/*
 * Holds compile-time string keys for events, each a distinct lower-case text, and nothing else.
 * Because every field is a public static final String literal, Java copies the text into each
 * class that reads it, so changing a value means rebuilding those readers too. Keys match only by
 * exact, case-sensitive text.
 */
package com.jalnelix.android.wdb.route;

/**
 * Declares fields only, with no methods or instance state.
 */
public class MessageConstants {

    /**
     * 跳转提示提示消息
     */
    public static final String EVENT_SCHEME_JUMP_TIP = "scheme_jump_tip";

    public static final String EVENT_USER_INIT_SEL_TAG = "user_init_sel_tag";

    /**
     * 分享成功
     */
    public static final String EVENT_PLATFORM_SHARE_SUCCESS = "platform_share_success";

    /**
     * Feed ad change event
     */
    public static final String EVENT_FOLLOW_AD_STATE = "follow_ad_state";

    /**
     * Follow badge event
     */
    public static final String EVENT_MAIN_FOLLOW_TAB_MESSAGE_COUNT =
            "main_follow_tab_message_count";

    /**
     * Distinct from the follow-tab key above, though both start with main_ and name a tab.
     */
    public static final String EVENT_MAIN_FEED_TAB_TWEET_MESSAGE = "main_feed_tab_tweet_message";

    /**
     * 回馈用户响应
     */
    public static final String EVENT_BACK_USER_LIST_REFRESH = "back_user_list_refresh";

    /**
     * IM 删除好友回调
     */
    public static final String EVENT_IM_DELETE_FRIEND = "im_delete_friend";

    /**
     * IM Finish
     */
    public static final String EVENT_IM_FINISH = "im_finish";

    /**
     * 商品详情，收藏
     */
    public static final String EVENT_GOODS_COLLECT = "goods_collect";

    /**
     * 专区，收藏
     */
    public static final String EVENT_SHOP_SPECIAL_COLLECT = "shop_special_collect";

    /**
     * 来自店铺，收藏
     */
    public static final String EVENT_SHOP_COLLECT_FROM_SHOP = "shop_collect_from_Shop";

    /**
     * 店铺列表收藏成功时的消息
     */
    public static final String EVENT_SHOP_COLLECT_GUIDE = "shop_collect_guide";

    /**
     * Like every key here, this text appears once in the class, so no other event shares it.
     */
    public static final String EVENT_FEED_COMMENT_CALL_REPLY = "feed_comment_call_reply";

    /**
     * 收藏用户
     */
    public static final String EVENT_USER_COLLECT = "user_collect";

    public static final String EVENT_SHOW_DYNAMIC_DIALO = "show_dynamic_dialog";

    /**
     * SKU切换
     */
    public static final String EVENT_SKU_SELECT = "sku_select";

    /**
     * SKU修改
     */
    public static final String EVENT_SKU_EDIT = "sku_edit";

    /**
     * Only this key repeats the word event inside its own text.
     */
    public static final String EVENT_SKIN_CHANGE = "event_skin_change";

}
