/*
 * Gathers the fixed strings used to name and parse in-app routes: short route path names, two
 * relative H5 page paths, URL schemes and hosts, and the key names for route arguments such as
 * shopId or itemId. Each field is a public static final String literal, so Java copies its text
 * into every class that reads it, and a changed value needs those classes rebuilt. Several values
 * repeat across fields, for example home, account, chat_list, person_profile and id, and any
 * string comparison treats such fields as one.
 */
package com.jalnelix.android.wdb.route;

/**
 * Has only static fields, so nothing here changes while the app runs; match routes on these values
 * with exact, case-sensitive equality.
 */
public class RouteConstants {

    /**
     * 首页
     */
    public static final String ROUTE_PATH_HOME = "home";

    /**
     * 首页发现tag
     */
    public static final String ROUTE_PATH_HOME_FIND = "home";

    /**
     * 首页发现搜索项
     */
    public static final String ROUTE_PATH_HOME_SEARCH = "search";

    /**
     * 首页发现-我(朕的)
     */
    public static final String ROUTE_PATH_HOME_ACCOUNT = "account";

    /**
     * 首页最末tag
     */
    public static final String ROUTE_PATH_HOME_LAST = "last";

    /**
     * 聊天列表
     */
    public static final String ROUTE_PATH_CHATLIST = "chat_list";

    /**
     * Same text as ROUTE_PATH_CHATLIST above and ROUTE_PATH_IM_CHAT_LIST below; giving one of the
     * three a new value would split it from the other two, while the rest still compare equal.
     */
    public static final String ROUTE_PATH_CHAT_LIST = "chat_list";

    /**
     * 动态tab
     */
    public static final String ROUTE_PATH_COMMUNITY = "community";

    /**
     * 关注tab(朕的)
     */
    public static final String ROUTE_PATH_ACCOUNT = "account";

    /**
     * 商店街
     */
    public static final String ROUTE_SHOP_STREET = "street";

    /**
     * 个人主页
     */
    public static final String ROUTE_PERSONAL_FEED_LIST = "person_feed_list";

    /**
     * 关注列表模块route路径
     */
    public static final String ROUTE_PATH_FOLLOW = "follow";

    /**
     * 免费领饭
     */
    public static final String ROUTE_PATH_FREE_FOOD = "free_food";

    /**
     * 商品评价模块route路径
     */
    public static final String ROUTE_PATH_EVALUATION_DETAIL = "evaluation_detail";

    /**
     * spu商品评价模块route路径
     */
    public static final String ROUTE_PATH_SPU_EVALUATION_DETAIL = "spu_evaluation_detail";

    /**
     * 选择多件商品模块route路径
     */
    public static final String ROUTE_PATH_SELECT_ITEMS = "select_items";

    /**
     * 选择产品模块route路径
     */
    public static final String ROUTE_PATH_SELECT_GOODS_LINK = "select_goods_link";

    /**
     * Its value is goods_topic, so a lookup for this route must use that text, not a form built
     * from the field name.
     */
    public static final String ROUTE_PATH_GOODS_THEME = "goods_topic";

    /**
     * 扫码登录http地址
     */
    public static final String ROUTE_QR_ACTION = "action_qr_result";

    /**
     * 设置
     */
    public static final String ROUTE_PATH_SETTINGS = "settings";

    /**
     * 清除缓存
     */
    public static final String ROUTE_PATH_CLEAN_CACHE = "clean_cache";

    /**
     * 店铺页面
     */
    public static final String ROUTE_PATH_SHOP_ALL_GOODS = "shop_all_goods";

    /**
     * 添加标签名称
     */
    public static final String ROUTE_PATH_ADD_TAG_NAME = "add_tag_name";

    /**
     * 选择标签
     */
    public static final String ROUTE_PATH_SELECT_TAGS = "select_tags";

    /**
     * 首页订单查询列表
     */
    public static final String ROUTE_PATH_ORDER_LIST = "order_list";

    /**
     * 订单搜索
     */
    public static final String ROUTE_PATH_SEARCHING_ORDER = "searching_order";

    /**
     * 订单搜索结果
     */
    public static final String ROUTE_PATH_SEARCH_ORDER_RESULT = "order_search_result";

    /**
     * tags覆盖层
     */
    public static final String ROUTE_PATH_FEED_TAGS_COVERGE = "feed_tag_detail";

    /**
     * 专区覆盖层
     */
    public static final String ROUTE_PATH_SHOP_TAGS_COVERGE = "shop_tag_detail";

    /**
     * 发现小镇城镇详情
     */
    public static final String ROUTE_WEEX_SMALL_TOWN = "town_detail";

    /**
     * 小镇列表
     */
    public static final String ROUTE_HOME_TOWN_LIST = "home_town_list";

    /**
     * Shares the wdb_ prefix with ROUTE_WDB_QR_HISTORY and ROUTE_FOOTPRINT, and differs from
     * ROUTE_QR_ACTION, whose text is action_qr_result.
     */
    public static final String ROUTE_WDB_QR_CODE = "wdb_qr_code";

    public static final String ROUTE_WDB_QR_HISTORY = "wdb_qr_history";

    /**
     * 订阅列表
     */
    public static final String ROUTE_FEED_DAILY_COLLECT = "daily_collect_list";
    /**
     * 全站搜索首页
     */
    public static final String ROUTE_PATH_SEARCH_BOX = "search_new";

    /**
     * 相册预览
     */
    public static final String ROUTE_PATH_GALLERY = "gallery";

    /**
     * Differs from shop_collect and collect_shop_tab below; product and shop collections use three
     * separate texts.
     */
    public static final String ROUTE_PATH_PRODUCT_COLLECT = "product_collect";

    /**
     * message_list, msg_list and msg_default_list are three different values, so each needs its
     * own exact match.
     */
    public static final String ROUTE_PATH_MESSAGE_LIST = "message_list";

    /**
     * 浏览历史页路由
     */
    public static final String ROUTE_FOOTPRINT = "wdb_footprint";

   /**
    * The text shop_new_list does not echo the field name, so search by value when tracing where
    * this path is handled.
    */
   public static final String ROUTE_FEED_DIS_DETAIL = "shop_new_list";

    public static final String ROUTE_FEED_ACTIVITY_DETAIL = "feed_activity_detail";

    /**
     * 公用的消息列表
     */
    public static final String ROUTE_PATH_MSGLIST = "msg_default_list";

    /**
     * 交互消息
     */
    public static final String ROUTE_PATH_MSGINTERACT = "msg_interact_list";

    /**
     * 店铺详情，获取sellerId的key
     */
    public static final String SHOP_DETAIL_ID = "shopId";

    /**
     * Written subid as one word, unlike the IM key sub_id below; keys compare exactly, so the two
     * are not interchangeable.
     */
    public static final String SHOP_DETAIL_SUBID = "subid";

    /**
     * 发现搜索结果
     */
    public static final String SEARCH_RESULT_ID = "id";

    /**
     * A bare key; its partner SEARCH_RESULT_ID has the value id, the same text as FEED_DETAIL_ID
     * below.
     */
    public static final String SEARCH_RESULT_TYPE = "type";

    /**
     * 动态详情id
     */
    public static final String FEED_DETAIL_ID = "id";

    /**
     * 动态详情作者id
     */
    public static final String FEED_DETAIL_AUTHOR_ID = "author_id";

    /**
     * The value shop_category of ROUTE_PATH_COMMODITY_FILTER is a prefix of this one, so only an
     * exact comparison keeps the two apart; a startsWith test on shop_category would accept both.
     */
    public static final String ROUTE_PATH_SHOP_CATEGORY_LIST = "shop_category_list";

    /**
     * 相似店铺
     */
    public static final String ROUTE_PATH_SIMILARITY_SHOP = "similar_shop";

    /**
     * 商品评论列表
     */
    public static final String ROUTE_PATH_COMMODITY_COMMENTLIST = "goods_comments";

    /**
     * 商品详情
     */
    public static final String GOODS_DETAIL_ID = "itemId";

    /**
     * 商品详情
     */
    public static final String GOODS_DETAIL_ID2 = "itemID";

    /**
     * search tag
     */
    public static final String ROUTE_PATH_SEARCH_TAG = "search_tag";

    /**
     * 店铺搜索结果
     */
    public static final String ROUTE_PATH_SEARCH_SHOP_RESULT = "search_shop_result";

    /**
     * 店内商品搜索
     */
    public static final String ROUTE_PATH_SEARCH_PRODUCT_IN_SHOP = "search_product_in_shop";

    /**
     * 商品搜索结果
     */
    public static final String ROUTE_PATH_SEARCH_GOODS_RESULT = "search_goods_result";

    /**
     * Adds _internal to the value above; equals keeps them apart, but
     * "search_goods_result_internal".startsWith("search_goods_result") is true, so a prefix test
     * would merge them.
     */
    public static final String ROUTE_PATH_SEARCH_GOODS_RESULT_INTERNAL = "search_goods_result_internal";

    /**
     * spu详情
     */
    public static final String ROUTE_PATH_SPU_SUBPAGE = "spuDetail";

    /**
     * Same pattern as above: spuDetail_internal extends spuDetail, and unlike most paths here both
     * values use camel case.
     */
    public static final String ROUTE_PATH_SPU_SUBPAGE_INTERNAL = "spuDetail_internal";

    /**
     * 店铺分类
     */
    public static final String ROUTE_PATH_COMMODITY_FILTER = "shop_category";

    /**
     * 推荐店铺
     */
    public static final String ROUTE_PATH_RECOMMOND_SHOP = "shop_suggest";

    /**
     * 搜索地址
     */
    public static final String ROUTE_PATH_SEARCH_ADDRESS = "search_address";

    /**
     * 选择图片
     */
    public static final String ROUTE_PATH_SELECT_PIC = "select_pic";

    /**
     * 跳转图片预览界面
     */
    public static final String ROUTE_PATH_FEED_PIC_PREVIEW = "feed_pic_preview";

    /**
     * 发布动态
     */
    public static final String ROUTE_PATH_PUBLISH_FEED = "publish_feed";

    /**
     * 社群路由路径
     */
    public static final String ROUTE_PATH_COMMUNICITY_GROUP_MESSAGE = "group_message";
    /**
     * Adds an im_ prefix to the group_message value above, so the two paths stay distinct.
     */
    public static final String ROUTE_PATH_IM_COMMUNICITY_GROUP_MESSAGE = "im_group_message";

    /**
     * The group paths from here through group_manage all start their values with group_.
     */
    public static final String ROUTE_PATH_COMMUNICITY_GROUP_DETAIL = "group_detail";

    public static final String ROUTE_PATH_DISCOVER_GROUP = "group_discover";

    public static final String ROUTE_PATH_CREATE_GROUP = "group_create";

    public static final String ROUTE_PATH_GROUP_MANAGER = "group_manage";

    public static final String ROUTE_PATH_MY_BANK_CARD = "my_bank_card";

    public static final String ROUTE_PATH_WEBVIEW = "webview";

    /**
     * 新浪分享
     */
    public static final String ROUTE_PATH_SINA_SHARE = "sina_share";

    public static final String ROUTE_PATH_USER_DYNAMIC = "user_dynamic";

    public static final String ROUTE_PATH_CHECKIN = "checkin";

    public static final String ROUTE_PATH_USER_INFO = "user_info";

    public static final String ROUTE_PATH_LOGIN_PAGE = "login_page";

    public static final String ROUTE_PATH_REGISTER_INPUTPHONE = "register_input_phone";

    public static final String ROUTE_PATH_REGISTER_OR_RESETPASSWD = "register_or_resetpasswd";

    public static final String ROUTE_PATH_CHOOSE_ACTIVITY = "choose_activity";

    public static final String ROUTE_PATH_RELEASE_ACTIVITY = "release_activity";

    public static final String ROUTE_PATH_RELEASE_DYNAMIC = "new_dynamic_post";

    public static final String ROUTE_PATH_MY_COUPONS = "my_coupons";

    /**
     * Uses hyphens and a .php ending, unlike my_coupons above, so the two coupon values never
     * compare equal.
     */
    public static final String ROUTE_PATH_MY_COUPONS_PHP = "my-coupons.php";

    public static final String ROUTE_PATH_ORDER_DETAIL = "order_detail";

    public static final String ROUTE_PATH_SHOP_DETAIL = "shop_detail";

    /**
     * A relative page path with no scheme, host or leading slash; forming a full address means
     * adding a scheme, a host and a slash before it.
     */
    public static final String ROUTE_PATH_SHOP_DETAIL_H5 = "m/wb-shop/detail/index.html";

    public static final String ROUTE_PATH_SHOP_RELATE_GOODS = "shop_relate_goods";

    public static final String ROUTE_PATH_SHOP_UPDATE = "shop_update";

    /**
     * 收藏店铺
     */
    public static final String ROUTE_PATH_MINE_SHOP_COLLECT = "collect_shop_tab";

    /**
     * 收藏店铺
     */
    public static final String ROUTE_PATH_SHOP_COLLECT = "shop_collect";

    /**
     * 修改昵称
     */
    public static final String ROUTE_PATH_EDIT_NICKNAME = "edit_nickname";

    /**
     * 确认修改密码
     */
    public static final String ROUTE_PATH_CONFIRM_CHANGE_PASSWORD = "confirm_change_pwd";

    /**
     * 创建联系人分类
     */
    public static final String ROUTE_PATH_CREATE_CLASSIFY = "create_classify";

    /**
     * 新朋友
     */
    public static final String ROUTE_PATH_NEW_FRIEND = "new_friend";

    /**
     * h5认证页面
     */
    public static final String ROUTE_CERTIFY = "certify";

    /**
     * 屏蔽列表
     */
    public static final String ROUTE_PATH_IM_BLOCK_LIST = "im_block_list";

    /**
     * 聊天记录
     */
    public static final String ROUTE_PATH_IM_CHAT_HISTORY = "chat_history";

    /**
     * IM 聊天
     */
    public static final String ROUTE_PATH_IM_CHAT_VIEW = "chat_view";

    /**
     * IM 聊天会话列表
     */
    public static final String ROUTE_PATH_IM_CHAT_LIST = "chat_list";

    /**
     * IM 聊天弹框
     */
    public static final String ROUTE_PATH_IM_CHAT_DIALOG = "chat_dialog";

    /**
     * Crop Image
     */
    public static final String ROUTE_PATH_CROP_IMAGE = "crop_image";

    /**
     * Shares the text person_profile with the next field, so either name resolves to the same
     * route.
     */
    public static final String ROUTE_PATH_PERSONAL_PROFILE = "person_profile";

    public static final String ROUTE_PATH_PERSON_MAIN_PAGE = "person_profile";
    public static final String ROUTE_PATH_EDIT_MARKNAME = "edit_mark";
    public static final String ROUTE_PATH_MSG_BOX = "msg_box";

    /**
     * 消息列表
     */
    public static final String ROUTE_PATH_MSG_LIST = "msg_list";

    /**
     * 消息处理界面
     */
    public static final String ROUTE_PATH_PUSH_MSG_HANDLER = "push_msg_handler";

    public static final String ROUTE_PATH_FEED_SEARCH_IN_SHOP_RESULT = "search_in_shop_feed_result";

    public static final String ROUTE_DYNAMIC_IMAGE_PREVIEW = "dynamic_image_preview";

    public static final String ROUTE_PATH_SELECT_SELLER_NOTE = "select_seller_note";

    public static final String ROUTE_PATH_COMMENT_REPLY_DETAIL = "feed_comment_reply_detail";

    public static final String ROUTE_PATH_COMMENT_DETAIL = "feed_comment_detail";

    /**
     * Routes match on the value dynamic_video_parse, not on the field name.
     */
    public static final String ROUTE_PATH_VIDEO_SELECT = "dynamic_video_parse";

    public static final String ROUTE_PATH_VIDEO_POST = "dynamic_video_post";

    public static final String ROUTE_PATH_COMMENT_IMAGE = "comment_image";

    public static final String ROUTE_PATH_TAG_IMAGE = "tag_image";

    public static final String ROUTE_PATH_CATEGORY_DETAIL = "category_detail";

    public static final String ROUTE_PATH_DYNAMIC_DETAIL = "dynamic_detail";

    public static final String ROUTE_PATH_DYNAMIC_IMAGE = "dynamic_image";

    public static final String ROUTE_PATH_GUIDE_PAGE ="guide_page";

    /**
     * The field name lacks PATH_, but the value full_video is a route path like those around it.
     */
    public static final String ROUTE_FULL_VIDEO = "full_video";

    public static final String ROUTE_PATH_UPDATE = "update_page";

    /**
     * This and the next four values all begin with liteav_.
     */
    public static final String ROUTE_LITEA_PUBLISH_FEED = "liteav_publish_feed";

    public static final String ROUTE_LITEA_PUBLISH_LINK_FEED = "liteav_publish_link_feed";

    public static final String ROUTE_LITEA_PUBLISH_WRITE_FEED = "liteav_publish_write_feed";

    public static final String ROUTE_LITEA_RECORD = "liteav_record";

    public static final String ROUTE_LITEA_PLAY_FEED_DETAIL = "liteav_player_feed_detail";

    /**
     * search_in_shop is a prefix of search_in_shop_feed_result above, so only exact comparison
     * keeps them separate.
     */
    public static final String ROUTE_PATH_SEARCH_IN_SHOP = "search_in_shop";

    public static final String ROUTE_PATH_CART = "cart";

    public static final String ROUTE_PATH_PAY = "pay";

    public static final String ROUTE_PATH_GUIDE_SELECT_TAGS_PAGE = "guide_select_tags_page";

    public static final String ROUTE_PATH_GOOD_SHOP = "good_shop";

    public static final String ROUTE_PATH_GOODS_DETAIL = "goods_detail";

    /**
     * Same relative form as the shop detail H5 path: it needs a scheme and host prepended before
     * use as an address.
     */
    public static final String ROUTE_PATH_GOODS_DETAIL_H5 = "m/wb-item/detail/index.html";

    public static final String ROUTE_PATH_UPDATE_GENDER = "update_gender";

    public static final String ROUTE_PATH_BUSINESS_CIRCLE_LEVEL3 = "business_circle_level3";

    public static final String ROUTE_PATH_RECHARGE_MONEY = "recharge_money";

    public static final String ROUTE_PATH_SERCH_SEC = "search_sec";

    /**
     * Plain and secure web schemes are separate values, so a test meant to accept both must
     * compare against each.
     */
    public static final String ROUTE_SCHEME_HTTP = "http";

    public static final String ROUTE_SCHEME_HTTPS = "https";

    public static final String ROUTE_SCHEME_KDAPP = "kdapp";

    /**
     * Custom scheme text; compare it exactly, as weidianbuyer, without a trailing colon or
     * slashes.
     */
    public static final String ROUTE_SCHEME_WDB = "weidianbuyer";

    /**
     * The host text wdb is a bare label with no dot, unlike the two hosts that follow.
     */
    public static final String ROUTE_HOST_WDB = "wdb";

    /**
     * Both hosts are given without scheme, port or path, so they compare only against a URI's host
     * part.
     */
    public static final String ROUTE_HOST_H5 = "h5.shop.example";

    public static final String ROUTE_HOST_I = "i.shop.example";


    /**
     * IM CHAT & GROUP TYPE
     */
    public static final String IM_CHAT_TYPE = "key_chat_type";

    /**
     * SELLER ID
     */
    public static final String IM_SELLER_ID = "sid";

    /**
     * IM PLUGIN SUBTYPE KEY
     */
    public static final String IM_SUBTYPE = "sub_type";

    /**
     * IM PLUGIN SUBID KEY
     */
    public static final String IM_SUBID = "sub_id";

    /**
     * PATH INDEX
     */
    public static final String MSG_INDEX = "index";

    /**
     * Singular key; MSG_TITLES next holds the plural form titles, and the two are separate keys.
     */
    public static final String MSG_TITLE = "title";

    public static final String MSG_TITLES = "titles";

    /**
     * Keys here are camel case, scopeId and scopeIds, unlike the snake-case keys above; case
     * matters in every comparison.
     */
    public static final String MSG_SCOPEID = "scopeId";

    public static final String MSG_SCOPES = "scopeIds";

    /**
     * 编辑回头客
     */
    public static final String ROUTE_BACKUSER_EDIT = "repur_say_edit";
    /**
     * Shares the repur_say_ prefix with ROUTE_BACKUSER_EDIT and the list route below.
     */
    public static final String ROUTE_BACKUSER_SUCCESS = "repur_say_success";
    public static final String ROUTE_BACKUSER_LIST = "repur_say_list";
}
