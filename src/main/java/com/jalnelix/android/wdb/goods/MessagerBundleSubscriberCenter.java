/*
 * Routes named messages to the subscriber methods that handle them, using one static table filled
 * once when the class loads. The static block registers each pairing through put, which files a
 * Subscriber under its message name; a name can carry several subscribers, such as the video stop
 * message, which reaches three view classes. Callers then look a name up with get to find every
 * class and method to invoke, with the thread mode recorded on each entry. Lookups and
 * registrations all share the one map held in SUBSCRIBERS.
 */
package com.jalnelix.android.wdb.goods;

import androidx.annotation.Keep;

import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keep stops code shrinking from removing or renaming this class, so it can still be found under
 * this name.
 */
@Keep
public class MessagerBundleSubscriberCenter {
    
    /**
     * Maps a message name to its subscribers in the order they were registered; put creates a list
     * the first time a name is seen, so no stored list is empty.
     */
    private static final Map<String, List<Subscriber>> SUBSCRIBERS = new HashMap<String, List<Subscriber>>();
    
    static {
        // Each registration names the subscriber class, the method to call, its parameter types
        // and the message name again, and uses ThreadMode.POST.
        put("wdb_goods_shop_focus_state_change",
        Subscriber.create(com.jalnelix.android.wdb.goods.adapter.ShopInfoAdapter.class)
            .setMethodSubscriber("onShopFocusStateChange", new Class[]{WDMessage.class}, "wdb_goods_shop_focus_state_change", ThreadMode.POST));
        put("wdb_goods_pic_in_pic_message",
        Subscriber.create(com.jalnelix.android.wdb.goods.view.GoodsHeadVideoView.class)
            .setMethodSubscriber("onPicInPicChange", new Class[]{WDMessage.class}, "wdb_goods_pic_in_pic_message", ThreadMode.POST));
        // This name and the next share one key, so both the picture-in-picture view and the
        // floating video view end up in a single list.
        put("wdb_goods_video_play_state_change",
        Subscriber.create(com.jalnelix.android.wdb.goods.view.PicInPicView.class)
            .setMethodSubscriber("onPicInPicChange", new Class[]{WDMessage.class}, "wdb_goods_video_play_state_change", ThreadMode.POST));
        put("wdb_goods_video_play_state_change",
        Subscriber.create(com.jalnelix.android.wdb.goods.widget.FloatingVideoView.class)
            .setMethodSubscriber("onPicInPicChange", new Class[]{WDMessage.class}, "wdb_goods_video_play_state_change", ThreadMode.POST));
        put("wdb_goods_subscribe_change",
        Subscriber.create(com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity.class)
            .setMethodSubscriber("onGoodsSubscribeEvent", new Class[]{WDMessage.class}, "wdb_goods_subscribe_change", ThreadMode.POST));
        // Three entries share this message name, so get returns a list of three subscribers for
        // it.
        put("wdb_goods_video_stop_auto_play",
        Subscriber.create(com.jalnelix.android.wdb.goods.view.GoodsHeadVideoView.class)
            .setMethodSubscriber("stopAutoPlay", new Class[]{WDMessage.class}, "wdb_goods_video_stop_auto_play", ThreadMode.POST));
        put("wdb_goods_video_stop_auto_play",
        Subscriber.create(com.jalnelix.android.wdb.goods.view.GoodsVideoView.class)
            .setMethodSubscriber("stopAutoPlay", new Class[]{WDMessage.class}, "wdb_goods_video_stop_auto_play", ThreadMode.POST));
        put("wdb_goods_video_stop_auto_play",
        Subscriber.create(com.jalnelix.android.wdb.goods.view.GoodsDetailVideoView.class)
            .setMethodSubscriber("stopAutoPlay", new Class[]{WDMessage.class}, "wdb_goods_video_stop_auto_play", ThreadMode.POST));
        put("WDBShareOnlyDisplayFunction",
        Subscriber.create(com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity.class)
            .setMethodSubscriber("onShareFun", new Class[]{WDMessage.class}, "WDBShareOnlyDisplayFunction", ThreadMode.POST));
        put("sku_select",
        Subscriber.create(com.jalnelix.android.wdb.goods.activity.CommodityCommentListActivity.class)
            .setMethodSubscriber("onSkuSelectEvent", new Class[]{WDMessage.class}, "sku_select", ThreadMode.POST));
        put("sku_select",
        Subscriber.create(com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity.class)
            .setMethodSubscriber("onSkuSelectEvent", new Class[]{WDMessage.class}, "sku_select", ThreadMode.POST));
        // The empty parameter array registers onShot as a method that takes no arguments; every
        // other entry here takes a single WDMessage.
        put("event_screenshot_happened",
        Subscriber.create(com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity.class)
            .setMethodSubscriber("onShot", new Class[]{}, "event_screenshot_happened", ThreadMode.POST));
        put("event_commodity_negative",
        Subscriber.create(com.jalnelix.android.wdb.goods.adapter.RecommendTitleAdapter2.class)
            .setMethodSubscriber("removeNegativeCommodity", new Class[]{WDMessage.class}, "event_commodity_negative", ThreadMode.POST));
        put("event_commodity_negative",
        Subscriber.create(com.jalnelix.android.wdb.goods.adapter.GuessYouLikeAdapter.class)
            .setMethodSubscriber("removeNegativeCommodity", new Class[]{WDMessage.class}, "event_commodity_negative", ThreadMode.POST));
        put("purpleClubPaySuccess",
        Subscriber.create(com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity.class)
            .setMethodSubscriber("onPurplePaySuccess", new Class[]{WDMessage.class}, "purpleClubPaySuccess", ThreadMode.POST));
        put("mini_sku_select",
        Subscriber.create(com.jalnelix.android.wdb.goods.activity.CommodityCommentListActivity.class)
            .setMethodSubscriber("onMiniSkuConfirm", new Class[]{WDMessage.class}, "mini_sku_select", ThreadMode.POST));
        put("goods_collect",
        Subscriber.create(com.jalnelix.android.wdb.goods.activity.GoodsDetailActivity.class)
            .setMethodSubscriber("onGoodsCollect", new Class[]{WDMessage.class}, "goods_collect", ThreadMode.POST));
        put("wdb_goods_head_visiblity_state_change",
        Subscriber.create(com.jalnelix.android.wdb.goods.view.PicInPicView.class)
            .setMethodSubscriber("onHeadViewStateChange", new Class[]{WDMessage.class}, "wdb_goods_head_visiblity_state_change", ThreadMode.POST));
        put("wdb_goods_head_visiblity_state_change",
        Subscriber.create(com.jalnelix.android.wdb.goods.view.GoodsHeadVideoView.class)
            .setMethodSubscriber("onHeadViewStateChange", new Class[]{WDMessage.class}, "wdb_goods_head_visiblity_state_change", ThreadMode.POST));
        put("coupon_card_update",
        Subscriber.create(com.jalnelix.android.wdb.goods.adapter.RecommendTitleAdapter2.class)
            .setMethodSubscriber("updateCouponCard", new Class[]{WDMessage.class}, "coupon_card_update", ThreadMode.POST));
        put("coupon_card_update",
        Subscriber.create(com.jalnelix.android.wdb.goods.adapter.GuessYouLikeAdapter.class)
            .setMethodSubscriber("updateCouponCard", new Class[]{WDMessage.class}, "coupon_card_update", ThreadMode.POST));
    }
    
    /**
     * Returns the stored list itself, not a copy, or null for a name that was never registered, so
     * callers must check for null.
     */
    public static List<Subscriber> get(String uri) {
        return SUBSCRIBERS.get(uri);
    }
    
    /**
     * Adds a subscriber under a name, creating the list on first use; calls after class loading
     * add to the same shared table.
     */
    public static void put(String uri, Subscriber subscriber) {
        // A null or empty name, or a null subscriber, is ignored without any error.
        if (uri == null || uri.length() == 0 || subscriber == null) {
            return;
        }
        List<Subscriber> subscribers = SUBSCRIBERS.get(uri);
        if (subscribers == null) {
            subscribers = new ArrayList<Subscriber>();
            subscribers.add(subscriber);
            SUBSCRIBERS.put(uri, subscribers);
        } else {
            // contains compares by equals, so a subscriber equal to one already listed under this
            // name is not added twice.
            if (subscribers.contains(subscriber)) {
                return;
            }
            subscribers.add(subscriber);
        }
    }
    
}
