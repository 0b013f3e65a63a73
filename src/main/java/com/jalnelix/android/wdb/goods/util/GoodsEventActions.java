/*
 * Holds the string names of goods-page events: video play state, header visibility,
 * picture-in-picture messages, subscription and shop follow changes, and stopping video autoplay;
 * every name starts with wdb_goods_.
 */
package com.jalnelix.android.wdb.goods.util;

public class GoodsEventActions {
    public static final String videoPlayStateChange = "wdb_goods_video_play_state_change";
    public static final String headVisibilityStateChange = "wdb_goods_head_visiblity_state_change";
    public static final String picInPicMessage = "wdb_goods_pic_in_pic_message";
    public static final String subscribeChange = "wdb_goods_subscribe_change";
    public static final String shopFocusStateChange = "wdb_goods_shop_focus_state_change";
    public static final String videoStopAutoPlay = "wdb_goods_video_stop_auto_play";

}
