/*
 * Holds the string names of events passed through the routing layer, one public constant per
 * event. They are grouped by feature, such as IM, orders, SKU selection, sharing, following and
 * the home tabs. A field's name and its value don't always match, as with syveVanGuide, whose
 * value is "shop_collect_guide". Most values are lowercase snake_case, but a few keep capitals or
 * camelCase and must be used exactly as written.
 */
package com.jalnelix.android.wdb.route;

/**
 * 路由事件的名称
 */
public class RouteEventNames {
    //IM结束
    public static final String imFinish = "im_finish";
    //IM删除好友
    public static final String imDeleteFriend = "im_delete_friend";
    // 商品负面信息事件
    public static final String eventCommodityNegative = "event_commodity_negative";
    //更新订单详情
    public static final String eventRefreshOrderDetail = "event_refresh_order_detail";
    //小程序规格选择结果
    public static final String miniSkuSelect = "mini_sku_select";
    //订单确认页规格编辑结果
    public static final String orderConfirmSkuEdit = "order_confirm_sku_edit";
    //首页关注Tab上的消息数量更新通知
    public static final String mainFollowTabMessageCount = "main_follow_tab_message_count";
    //首页Tab上的动态消息通知
    public static final String mainFeedTabTweetMessage = "main_feed_tab_tweet_message";

    //商品收藏操作结果
    public static final String goodsCollect = "goods_collect";
    //店铺关注指导页
    public static final String syveVanGuide = "shop_collect_guide";
    //分享平台分享结果
    public static final String platformShareSuccess = "platform_share_success";
    /**
     * Together with platformShareSuccess above, these three constants name the possible outcomes
     * of a platform share: success, cancel and fail.
     */
    public static final String platformShareCancel = "platform_share_cancel";
    public static final String platformShareFail = "platform_share_fail";

    public static final String schemeJumpTip = "scheme_jump_tip";
    public static final String shopSpecialCollect = "shop_special_collect";
    /**
     * This value ends in a capital S, unlike the all-lowercase values around it, so it has to be
     * matched exactly as written.
     */
    public static final String syveVanFromShop = "shop_collect_from_Shop";

    // SKU选择结果
    public static final String skuSelect = "sku_select";

    // SKU编辑
    public static final String skuEdit = "sku_edit";

    // 紫色会员入会成功
    public static final String purpleClubPaySuccess = "purpleClubPaySuccess";

    // 显示动态弹窗
    public static final String showDynamicDialog = "show_dynamic_dialog";

    // 皮肤切换
    public static final String eventSkinChange = "event_skin_change";

    //回复用户成功，返回回复用户列表
    public static final String backUserListRefresh = "back_user_list_refresh";
    //关注广告状态
    public static final String followAdState = "follow_ad_state";
    //用户关注
    public static final String userCollect = "user_collect";
    //关注气泡
    public static final String eventFollowBubble = "event_follow_bubble";
    //关注置顶店铺
    public static final String eventFollowTopShop = "event_follow_TOP_SHOP";
    //首页Tab切换
    public static final String eventHomeTabChange = "event_home_tab_change";
    //关注气泡已展示
    public static final String eventFollowBubbleShowed = "event_follow_bubble_showed";
    //评论与回复
    public static final String feedCommentCallReply = "feed_comment_call_reply";
    //点赞成功，通知更新状态
    public static final String eventDynamicContentLike = "event_dynamic_content_like";
    //用户标签选择初始化通知
    public static final String userInitSelTag = "user_init_sel_tag";
    //通知购物车
    public static final String eventRefreshCart = "event_refresh_cart";
}
