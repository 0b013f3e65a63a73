/*
 * Holds the buyer app's shared constants: key names for stored and passed values, action strings,
 * page addresses, third-party login settings and a few numeric intervals. Every field is a static
 * final literal or constant expression, so nothing is computed at run time and callers read the
 * fields directly. The nested classes AppKeys, PrefKeys and ShareParams keep related keys apart
 * from the long top-level list. Some names hold the same string, so those keys address one entry
 * wherever they are used together.
 */
package com.fenvolin.qualator.buyer.base;

public class Constants {
    /**
     * This is the standard charset name, so Charset.forName and String.getBytes(String) accept it
     * on any Java platform, because every platform must support UTF-8.
     */
    public static final String UTF8_CODEING = "UTF-8";

    /**
     * The same text also starts ACTION_LOGIN_SUCCESS and ACTION_LOGOUT, so changing it here does
     * not change those action strings.
     */
    public static final String APP_NAME = "wdbuyer";

    /**
     * This is one segment shorter than BuildConfig.LIBRARY_PACKAGE_NAME, which ends in .base, so
     * the two are not interchangeable.
     */
    public static final String PACKAGE_NAME = "com.fenvolin.qualator.buyer";
    // Weibo
    public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * The literals join into one comma-separated list with no spaces, and the whole expression is
     * still a compile-time constant. When adding a scope, keep the trailing comma on the piece
     * before it, or two names run together.
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    public static final String APP_ID_WEIBO = "YOUR_WEIBO_APP_ID";

    //QQ
    public static final String APP_ID_QQ = "YOUR_QQ_APP_ID";
    public static final String APP_LOGO_URL = "https://si.cdn.example/hz_img_059f0000015cc8a1741b0a02685e_96_96_unadjust.png";
    public static final String defaultLogoWhenShareToWeiXinHTTPS = "https://si.cdn.example/hz_img_2a6000000164b7209d0f0a02853e_144_144_unadjust.png";
    
    // 绑定手机
    public static final String URL_MODIFY_PHONENUM = "https://h5.shop.example/m/buyer/update-phone/index.html";
    
    // 七天无理由退货页面
    public static final String URL_SEVEN_DAT_RETURN = "https://shop.example/diyPage/index.php?id=113015";
    
    /**
     * 5 * 60 * 1000 evaluates to 300000, which is five minutes if read as milliseconds, well
     * inside the int range.
     */
    public static final int LOC_TIME_INTERVAL = 5 * 60 * 1000;
    
    public static final int LOC_DIS_INTERVAL = 1000;

    /**
     * These three keys must stay distinct strings, because in a key-value store a reused string
     * would make one value overwrite another.
     */
    public static final String SPKEY_CITY_MD5 = "city_md5";
    public static final String SPKEY_LOC_INFO = "loc_info";
    public static final String SPKEY_LOC_LASTTIME = "loc_lasttime";
    
    public static final String COMMODITY_ID = "itemId";

    public static final String KEY_SEARCH_WORD = "keyWord";

    /**
     * WIND_TRACK_SPOOR and KEY_SPOOR both hold "spoor", so either name reads and writes the same
     * entry. Changing only one of them splits them apart.
     */
    public static final String WIND_TRACK_SPOOR = "spoor";

    public static final int WIND_TRACK_SPOOR_TIME = 500;

    public static final String KEY_SPOOR = "spoor";

    public static final String KEY_CPC_SPOOR = "cpc";

    public static final String KEY_ADSK = "adsk";

    public static final String KEY_SK = "sk";
    /**
     * These are values rather than key names, and the two strings differ, so a comparison with
     * equals tells them apart. Copy them exactly.
     */
    public static final String ENCRYPT_FLAG_PUBLIC = "3.0.1";
    public static final String ENCRYPT_FLAG_PRIVATE = "1.8.0";
    
    public static final String WEI_SHOP_ID = "shop_id";
    
    public static final String WEI_SHOP_JIA_MEN = "jiamen";

    public static final String WEI_SHOP_TEMPLATE_TYPE = "template_type";
    
    /**
     * This has the same string as TRADING_AREA_CATEGORY_ID, so both names address one entry in any
     * shared bundle or store.
     */
    public static final String WEI_SHOP_CATEGORY_ID = "category_id";

    public static final String WEI_FEED_ID = "feed_id";
    
    // 唯一标识
    public static final String SPKEY_GUID = "guid";
    
    public static final String SPKEY_ADD_SHORTCUT = "add_shortcut";

    public static final String TRADING_AREA_ID = "area_id";

    public static final String TRADING_AREA_NAME = "area_name";

    public static final String TRADING_AREA_CATEGORY_ID = "category_id";

    public static final String TRADING_AREA_CATEGORY_NAME = "category_name";
    
    public static final String COUNT_TYPE = "count_type";
    
    public static final String COUNT = "count";

    public static final String FIRST_COLLECT = "first_collect";

    public static final String KEY_ACTION_ID = "actionId";

    /** H5页 适用于js调用native方法 的sp */
    public static final String SPKEY_LOCAL_JS = "local_js";

    /** 小红点控制：关注tab的全部和推荐按钮未读提示sp key */
    public static final String SPKEY_HOME_ATTENTION_TIP = "home_attention_all_tip";
    
    /** 小红点控制：首页 新功能小红点 提示sp key */
    public static final String SPKEY_HOME_NEW_FUNCTION = "home_new_function";
    
    /** 小红点控制：首页 关注tab小红点 提示sp key */
    public static final String SPKEY_HOME_FOLLOW_DOT = "home_follow_dot";
    
    /** 小红点控制: 借用页和好友专属页分享H5页面时 引导用户自定义分享文案 只提示一次 */
    public static final String SPKEY_HOME_SHOW_RECOMMEND_RESAON = "home_show_recommend_resaon";
    
    /** 小红点控制：首页 小组tab小红点 提示sp key */
    public static final String SPKEY_HOME_GROUP_RED_POINT = "home_group_red_point";
    
    /** 小红点控制: 小组tab的八卦小组是否已经加入 tip气泡引导 */
    public static final String SPKEY_HOME_GROUP_QUITE_GUIDE = "home_group_quite_guide";
    
    /** 关注小组成功的toast title */
    public static final String SPKEY_FOLLOW_GROUP_TOAST = "follow_group_toast";
    
    public static final String TEMP_MSG = "temp_msg";

    public static final String SPKEY_PUSH_FR = "push_fr";

    /** 表示换号登录成功 */
    public static final String ACTION_CHANGE_ACCOUNT_SUCCESS = "com.android.action.change_account.success";

    /** 表示未读消息数量 */
    public static final String UNREAD_MESSAGE_COUNT = "unread_message_count";

    /** 首页融合关注和推荐的版本SP_KEY */
    public static final String HOME_FIRST_LOAD = "home_first_load";
    
    /** 关注走马灯SP_KEY and 关注feed缓存 **/
    public static final String HOME_CACHE_WTG_JYSQ = "cache_wtg_jysq";   //关注综合动态缓存，JSON表
    public static final String HOME_CACHE_BANNER = "cache_banner";

    /** 刊页引导层SP_KEY */
    public static final String SPKEY_SHOW_GUIDE = "show_guide";
    
    /** 刊页引导层SP_KEY */
    public static final String SPKEY_HOME_GUIDE_IMG = "home_guide_img";
    
    /** 本地消息（我加入的小组）引导层SP_KEY */
    public static final String SPKEY_HOME_MSG_GUIDE_IMG ="home_msg_guide_img";
    
    /** 刊页引导层会自动消失的toast SP_KEY*/
    public static final String SPKEY_SHOW_GUIDE_HOME_TOAST = "show_guide_home_toast";
    /** 什么时候通知公告上次关闭 */
    public static final String SPKEY_NOTICE_LAST_CLOSE_TIME = "notice_last_close_time";
    /** 视频非wifi环境的提示语 **/
    public static final String VIDEO_4G_TOAST = "video_4g_toast";
    
    /** 启动图是否需要在下次显示 */
    public static final String SHOW_SPLASH = "isShowSplash";
    
    public static final String SPKEY_SHOP_SIGNAGE = "shop_signage";
    
    /** 更新信息 */
    public static final String UPDATE_INFO = "update_info";

    /**
     * HOME_FIND_CACHE and HOME_FIND_CACHE_DEAD_LINE are separate keys, so the cached value and its
     * deadline are written and removed independently. Clearing one leaves the other in place.
     */
    public static final String HOME_FIND_CACHE = "home_find_cache";

    public static final String HOME_FIND_CACHE_DEAD_LINE = "home_find_cache_dead_line";

    public static final String SPKEY_CHAT_GUIDE_IMG = "chat_guide_img";
    
    /**第一次搜索时在左侧有一个筛选引导提示*/
    public static final String SPKEY_SEARCH_LEFT_FILTER_NOTICE = "search_left_filter";
    
    public static final String SPKEY_SEARCH_GOODS_OR_SHOP_NOTICE = "search_goods_or_shop";
    
    /**卖家笔记页面顶部的颜色区分提示*/
    public static final String SPKEY_SELLER_NOTE_NOTICE = "seller_note_notice";

    /**本地匿名用户ID*/
    public static final String SPKEY_ANONY_USERID = "anony_userid";

    /**
     * The action strings in this block use the reverse-domain form of Android intent actions. A
     * receiver matches only on the identical string, so a typo in either place stops delivery
     * without an error.
     */
    public static final String ACTION_RELEASE_AD_SUCCESS = "com.android.action.release_ad.success";

    public static final String ACTION_PUBLISH_SUCCESS = "com.android.action.publish.success";

    public static final String ACTION_MARKVIEW_VISIBLE = "com.android.action.mark_view.visible";

    public static final String ACTION_UPDATEVERSION = "com.android.geili.updateversion";

    /**
     * 本地推送
     */
    public static final String ACTION_LOCAL_PUSH = "com.fenvolin.qualator.buyer.action.local_push";

    /**
     * 打破后台概念的广播
     */
    public static final String ACTION_BREAK_BACKGROUND = "com.fenvolin.qualator.buyer.action.break_background";

    public static final String SPKEY_SHOW_GUIDE_SELECT_TAGS = "home_show_select_tags";

    /**
     * This holds a single key string, reached as Constants.AppKeys.KEY.
     */
    public static final class AppKeys {
        public static final String KEY = "YOUR_APP_KEY";
    }

    /**
     * PROXY_HOSTS, PROXY_HOST_INDEX and PROXY_HOST_LAST_UPDATE_TIME are three separate keys, so
     * the hosts, the index and the update time can each be stored or cleared alone.
     */
    public static final class PrefKeys {

        public static final String PROXY_HOSTS = "proxy_hosts";
        public static final String PROXY_HOST_LAST_UPDATE_TIME = "proxy_host_last_update_time";
        public static final String PROXY_HOST_INDEX = "proxy_host_index";
        public static final String LAST_UPDATE_COUNTRY_CODE_TIME = "last_update_country_code_time";
        public static final String LOCAL_PUSH_IDS = "local_push_ids";
    }

    /**
     * This mixes string keys with the ints TYPE_ONE to TYPE_FOUR, which run consecutively from 1
     * to 4. Code that switches on them sees only these four values.
     */
    public static final class ShareParams {

        public static final String FROM = "from";
        public static final String TITLE = "title";
        public static final String DESC = "desc";
        public static final String IMAGE_URL = "imageUrl";
        public static final String AREA_JUMP_URL = "areaJumpUrl";
        public static final String ITEM = "item";
        public static final String SHOP = "shop";
        public static final String FYSC = "fysc";
        public static final String DYNAMIC = "dynamic";
        public static final String H5 = "h5";
        public static final int TYPE_ONE = 1;
        public static final int TYPE_TWO = 2;
        public static final int TYPE_THREE = 3;
        public static final int TYPE_FOUR = 4;
    }

    /**
     * Unlike the com.* actions around it, ACTION_LOGIN_SUCCESS and ACTION_LOGOUT use the short
     * prefix wdbuyer. Senders and receivers should use these constants rather than retyped
     * literals.
     */
    public static final String ACTION_LOGIN_SUCCESS = "wdbuyer.action.login";

    public static final String ACTION_COUNT_CHANGED = "com.fenvolin.action.COUNT_CHANGED";

    public static final String ACTION_COUNT_GROUP_TAB = "com.fenvolin.action.GROUP_TAB";

    public static final String ACTION_FIND_GROUP_TAB = "com.fenvolin.action.GROUP_FIND_TAB_ROUTE";

    public static final String ACTION_LOGOUT = "wdbuyer.action.logout";

    public static final String ACTION_WX_AUTH_SUCCESS = "com.fenvolin.wdbuyer.action.WX_AUTH_SUCCESS";

    /**
     * 用户服务协议
     */
    public static final String URL_USER_SERVICE = "https://h5.shop.example/m/wb-agreement/index/index.html";
    public static final String URL_TRADE_DESC = "https://shop.example/others/rules/manageDispute.html";
    /**
     * 地址
     */
    public static final String ADDRESS = "address";

    /**
     * 纬度
     */
    public static final String LATITUDE = "latitude";

    /**
     * 经度
     */
    public static final String LONGITUDE = "longitude";

    /**
     * SEARCH_TYPE and SEARCH_KEY differ from KEY_SEARCH_WORD ("keyWord"), so a value put under one
     * of these is not found under that key.
     */
    public static final String SEARCH_TYPE = "searchType";

    public static final String SEARCH_KEY = "searchKey";

    public static final String NODATA_FLAG = "0_0";

    public static final String SHOPPING_AREA_MORE_CATEGORY = "more_category";

    public static final String CATEGORY_TYPE = "category_type";

    /**
     * 用户光荣标识相关
     */
    public final static String USER_GLORY_STATE = "is_glory";
    /**
     * USER_GLORY_STATE, USER_GLORY_ICON and USER_GLORY_URL share the is_glory prefix, while
     * USER_ID has none. All four are distinct keys.
     */
    public final static String USER_GLORY_ICON = "is_glory_icon";
    public final static String USER_ID = "user_id";
    public final static String USER_GLORY_URL = "is_glory_url";

    public static final String WHITE_LIST_URL = "in_whitelist";//html白名单打标
}
