/*
 * Builds a fixed lookup table, when the class is initialized, from event id strings to lists of
 * Subscriber descriptors. Each descriptor names a class, a handler method name, its parameter
 * types, the event id again and a ThreadMode. The static block fills the table only through put.
 * put creates the list on the first use of an id and appends later descriptors in call order, so
 * several classes can share one id. get is the read side: it returns the list held for an id, or
 * null if none was added. Handler methods are named by strings, so renaming a handler in its class
 * is not caught by the compiler here; the matching string must be edited by hand.
 */
package com.jalnelix.android.messager_generate;

import com.fenvolin.qualator.buyer.activity.ChatDialogActivity;
import com.fenvolin.qualator.buyer.activity.MainTabsActivity;
import com.fenvolin.qualator.buyer.activity.PostVideoActivity;
import com.fenvolin.qualator.buyer.activity.ProductCollectActivity;
import com.fenvolin.qualator.buyer.activity.ReleaseActivityActivity;
import com.fenvolin.qualator.buyer.activity.ReleaseDynamicActivity;
import com.fenvolin.qualator.buyer.activity.SyveVanActivity;
import com.fenvolin.qualator.buyer.activity.feed.FeedActivityDetailActivity;
import com.fenvolin.qualator.buyer.activity.feed.FeedCommentDetailActivity;
import com.fenvolin.qualator.buyer.activity.feed.PersonalFeedListActivity;
import com.fenvolin.qualator.buyer.backuser.BackUserActivity;
import com.fenvolin.qualator.buyer.guide.collect.SyveVanGuide;
import com.fenvolin.qualator.buyer.fragment.ContactsFragment;
import com.fenvolin.qualator.buyer.fragment.FocusFragment;
import com.fenvolin.qualator.buyer.fragment.MineInfoFragment;
import com.fenvolin.qualator.buyer.fragment.MyHomeFeedFragment;
import com.fenvolin.qualator.buyer.fragment.attention.AttentionListFragment;
import com.fenvolin.qualator.buyer.fragment.attention.HomeFindListFragment;
import com.fenvolin.qualator.buyer.goodsdetail.CommodityCommentListActivity;
import com.fenvolin.qualator.buyer.goodsdetail.GoodsDetailActivity;
import com.fenvolin.qualator.buyer.home.HomePageFragment;
import com.jalnelix.android.messager.core.Subscriber;
import com.jalnelix.android.messager.core.MessageEvent;
import com.jalnelix.android.messager_annotation.ThreadMode;
import com.jalnelix.transaction.cart.ItemAmountAlterView;
import com.jalnelix.transaction.cart.ShoppingItemView;
import com.jalnelix.transaction.cart.SkuDialogActivity;
import com.jalnelix.transaction.order.OrderConfirmActivity;
import com.jalnelix.transaction.widget.ShopDeliveryView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps event ids to the subscribers registered for them.
 */
public class SubscriberStoreByGenerator{

    /**
     * Keys are event ids and values are ArrayLists of Subscriber, both held through raw types.
     * Java runs the static block below before any other class can call get or put, so callers
     * always see the full initial table.
     */
    private static final Map SUBSCRIBERS = new HashMap();

    static {
        // The map key comes only from put's first argument. The id passed again to
        // setMethodSubscriber goes to the descriptor, so the two strings need to be kept identical
        // when an entry is copied or renamed. Five of the 39 entries use ThreadMode.MAIN (this
        // one, one sku_select entry, shop_collect_guide and both sku_edit entries); all the rest
        // use POST.
        put("sku_pay_method_change"
                , Subscriber.create(SkuDialogActivity.class)
                        .setMethodSubscriber("onPayMethodChangeEvent",new Class[]{MessageEvent.class},"sku_pay_method_change", ThreadMode.MAIN));




        put("im_delete_friend"
                , Subscriber.create(ContactsFragment.class)
                        .setMethodSubscriber("onDltEvent",new Class[]{MessageEvent.class},"im_delete_friend", ThreadMode.POST));


        put("back_user_list_refresh"
                , Subscriber.create(BackUserActivity.class)
                        .setMethodSubscriber("onSendSayingSuccess",new Class[]{MessageEvent.class},"back_user_list_refresh", ThreadMode.POST));


        // This is the only entry with an empty parameter-type array, so it describes onIMEvent as
        // taking no arguments. Every other entry lists a single MessageEvent parameter.
        put("im_finish"
                , Subscriber.create(ChatDialogActivity.class)
                        .setMethodSubscriber("onIMEvent",new Class[]{},"im_finish", ThreadMode.POST));

        // Five classes register under this id. The list for "shop_collect_from_Shop" ends up as
        // SyveVanActivity, FocusFragment, AttentionListFragment, HomeFindListFragment,
        // MyHomeFeedFragment, in that order. HashMap keys match exactly, so the mixed-case id must
        // be used with the same capital S by whoever looks it up.
        put("shop_collect_from_Shop"
                , Subscriber.create(SyveVanActivity.class)
                        .setMethodSubscriber("onSyveVanEvent",new Class[]{MessageEvent.class},"shop_collect_from_Shop", ThreadMode.POST));
        put("shop_collect_from_Shop"
                , Subscriber.create(FocusFragment.class)
                        .setMethodSubscriber("onSyveVanEvent",new Class[]{MessageEvent.class},"shop_collect_from_Shop", ThreadMode.POST));
        put("shop_collect_from_Shop"
                , Subscriber.create(AttentionListFragment.class)
                        .setMethodSubscriber("onSyveVanEvent",new Class[]{MessageEvent.class},"shop_collect_from_Shop", ThreadMode.POST));
        put("shop_collect_from_Shop"
                , Subscriber.create(HomeFindListFragment.class)
                        .setMethodSubscriber("onSyveVanEvent",new Class[]{MessageEvent.class},"shop_collect_from_Shop", ThreadMode.POST));
        put("shop_collect_from_Shop"
                , Subscriber.create(MyHomeFeedFragment.class)
                        .setMethodSubscriber("onSyveVanEvent",new Class[]{MessageEvent.class},"shop_collect_from_Shop", ThreadMode.POST));



        put("backuser_praise_finish"
                , Subscriber.create(BackUserActivity.class)
                        .setMethodSubscriber("onPraiseSuccess",new Class[]{MessageEvent.class},"backuser_praise_finish", ThreadMode.POST));


        put("main_feed_tab_tweet_message"
                , Subscriber.create(AttentionListFragment.class)
                        .setMethodSubscriber("onFeedTweetEvent",new Class[]{MessageEvent.class},"main_feed_tab_tweet_message", ThreadMode.POST));


        // Thread mode is set per descriptor, not per id: under "sku_select", ShoppingItemView uses
        // MAIN, while the two activities that follow use POST.
        put("sku_select"
                , Subscriber.create(ShoppingItemView.class)
                        .setMethodSubscriber("onSkuSelectEvent",new Class[]{MessageEvent.class},"sku_select", ThreadMode.MAIN));
        put("sku_select"
                , Subscriber.create(CommodityCommentListActivity.class)
                        .setMethodSubscriber("onSkuSelectEvent",new Class[]{MessageEvent.class},"sku_select", ThreadMode.POST));
        put("sku_select"
                , Subscriber.create(GoodsDetailActivity.class)
                        .setMethodSubscriber("onSkuSelectEvent",new Class[]{MessageEvent.class},"sku_select", ThreadMode.POST));

        // "platform_share_fail" gets three subscribers. The matching "platform_share_success"
        // further down gets four, because SyveVanActivity listens only for success.
        put("platform_share_fail"
                , Subscriber.create(ReleaseDynamicActivity.class)
                        .setMethodSubscriber("onPlatShareEventFail",new Class[]{MessageEvent.class},"platform_share_fail", ThreadMode.POST));

        put("platform_share_fail"
                , Subscriber.create(PostVideoActivity.class)
                        .setMethodSubscriber("onPlatShareEventFail",new Class[]{MessageEvent.class},"platform_share_fail", ThreadMode.POST));
        put("platform_share_fail"
                , Subscriber.create(ReleaseActivityActivity.class)
                        .setMethodSubscriber("onPlatShareEventFail",new Class[]{MessageEvent.class},"platform_share_fail", ThreadMode.POST));

        put("update_user_info"
                , Subscriber.create(MineInfoFragment.class)
                        .setMethodSubscriber("onUpdateUserInfoEvent",new Class[]{MessageEvent.class},"update_user_info", ThreadMode.POST));

        put("feed_comment_call_reply"
                , Subscriber.create(FeedCommentDetailActivity.class)
                        .setMethodSubscriber("callCommentReply",new Class[]{MessageEvent.class},"feed_comment_call_reply", ThreadMode.POST));

        put("self_address_select"
                , Subscriber.create(ShopDeliveryView.class)
                        .setMethodSubscriber("onAddressSelect",new Class[]{MessageEvent.class},"self_address_select", ThreadMode.POST));
        put("self_address_select"
                , Subscriber.create(OrderConfirmActivity.class)
                        .setMethodSubscriber("onAddressSelect",new Class[]{MessageEvent.class},"self_address_select", ThreadMode.POST));

        // Four classes share "feed_comment_num" and the same method name updateCommentNum. Two of
        // them, AttentionListFragment and MyHomeFeedFragment, also appear under
        // "shop_collect_from_Shop".
        put("feed_comment_num"
                , Subscriber.create(FeedActivityDetailActivity.class)
                        .setMethodSubscriber("updateCommentNum",new Class[]{MessageEvent.class},"feed_comment_num", ThreadMode.POST));

        put("feed_comment_num"
                , Subscriber.create(PersonalFeedListActivity.class)
                        .setMethodSubscriber("updateCommentNum",new Class[]{MessageEvent.class},"feed_comment_num", ThreadMode.POST));


        put("feed_comment_num"
                , Subscriber.create(AttentionListFragment.class)
                        .setMethodSubscriber("updateCommentNum",new Class[]{MessageEvent.class},"feed_comment_num", ThreadMode.POST));


        put("feed_comment_num"
                , Subscriber.create(MyHomeFeedFragment.class)
                        .setMethodSubscriber("updateCommentNum",new Class[]{MessageEvent.class},"feed_comment_num", ThreadMode.POST));

        put("platform_share_success"
                , Subscriber.create(ReleaseDynamicActivity.class)
                        .setMethodSubscriber("onPlatShareEvent",new Class[]{MessageEvent.class},"platform_share_success", ThreadMode.POST));
        put("platform_share_success"
                , Subscriber.create(PostVideoActivity.class)
                        .setMethodSubscriber("onPlatShareEvent",new Class[]{MessageEvent.class},"platform_share_success", ThreadMode.POST));
        put("platform_share_success"
                , Subscriber.create(ReleaseActivityActivity.class)
                        .setMethodSubscriber("onPlatShareEvent",new Class[]{MessageEvent.class},"platform_share_success", ThreadMode.POST));
        put("platform_share_success"
                , Subscriber.create(SyveVanActivity.class)
                        .setMethodSubscriber("onPlatShareEvent",new Class[]{MessageEvent.class},"platform_share_success", ThreadMode.POST));

        put("main_follow_tab_message_count"
                , Subscriber.create(AttentionListFragment.class)
                        .setMethodSubscriber("onFollowCount",new Class[]{MessageEvent.class},"main_follow_tab_message_count", ThreadMode.POST));


        // This id is separate from "shop_collect_from_Shop", even though the method name
        // onSyveVanEvent is the same. So SyveVanGuide is listed only under "shop_collect_guide"
        // and gets nothing from the other id.
        put("shop_collect_guide"
                , Subscriber.create(SyveVanGuide.class)
                        .setMethodSubscriber("onSyveVanEvent",new Class[]{MessageEvent.class},"shop_collect_guide", ThreadMode.MAIN));


        // Method names can differ within one id: under "goods_collect", ProductCollectActivity
        // names onCommodityCollectEvent, while the two goodsdetail activities name onGoodsCollect.
        put("goods_collect"
                , Subscriber.create(ProductCollectActivity.class)
                        .setMethodSubscriber("onCommodityCollectEvent",new Class[]{MessageEvent.class},"goods_collect", ThreadMode.POST));
        put("goods_collect"
                , Subscriber.create(CommodityCommentListActivity.class)
                        .setMethodSubscriber("onGoodsCollect",new Class[]{MessageEvent.class},"goods_collect", ThreadMode.POST));
        put("goods_collect"
                , Subscriber.create(GoodsDetailActivity.class)
                        .setMethodSubscriber("onGoodsCollect",new Class[]{MessageEvent.class},"goods_collect", ThreadMode.POST));

        // Both "sku_edit" descriptors use MAIN. ShoppingItemView is registered here and again
        // under "sku_select", with a different method for each id.
        put("sku_edit"
                , Subscriber.create(ItemAmountAlterView.class)
                        .setMethodSubscriber("onCardEditResultEvent",new Class[]{MessageEvent.class},"sku_edit", ThreadMode.MAIN));
        put("sku_edit"
                , Subscriber.create(ShoppingItemView.class)
                        .setMethodSubscriber("onCardEditResultEvent",new Class[]{MessageEvent.class},"sku_edit", ThreadMode.MAIN));


        // Three classes, one activity and two fragments, share "event_skin_change" with the same
        // onSkinChangeEvent name. This block is the last set of puts, so nothing is appended to
        // the table after it.
        put("event_skin_change"
                , Subscriber.create(MainTabsActivity.class)
                        .setMethodSubscriber("onSkinChangeEvent",new Class[]{MessageEvent.class},"event_skin_change", ThreadMode.POST));
        put("event_skin_change"
                , Subscriber.create(HomeFindListFragment.class)
                        .setMethodSubscriber("onSkinChangeEvent",new Class[]{MessageEvent.class},"event_skin_change", ThreadMode.POST));
        put("event_skin_change"
                , Subscriber.create(HomePageFragment.class)
                        .setMethodSubscriber("onSkinChangeEvent",new Class[]{MessageEvent.class},"event_skin_change", ThreadMode.POST));


    }

    /**
     * Returns the stored list itself, so a caller that adds to or removes from it changes the
     * table for every later lookup. put never stores a null or empty key, so get(null), get("")
     * and any unregistered id all give null rather than an empty list.
     */
    public static List get(String eventId) {
        return (List) SUBSCRIBERS.get(eventId);
    }

    /**
     * Example: put("x", a) on an absent id stores a new list [a]. A later put("x", b) gives [a,
     * b]. Another put("x", a) leaves [a, b], as long as Subscriber.equals treats the two
     * descriptors as equal.
     */
    public static void put(String eventId, Subscriber subscriber) {
        // A null or empty id, or a null subscriber, is dropped silently with no error. This keeps
        // every key non-empty and every list element non-null.
        if (eventId == null || eventId.length()==0 || subscriber == null) {
            return;
        }
        // The cast is safe in practice because this method is the only place values are inserted,
        // and it always inserts an ArrayList.
        List subscribers = (List) SUBSCRIBERS.get(eventId);
        if (subscribers == null) {
            subscribers = new ArrayList();
            subscribers.add(subscriber);
            SUBSCRIBERS.put(eventId, subscribers);
        } else {
            // The duplicate check uses List.contains, which calls Subscriber.equals and scans the
            // list linearly. If equals is identity, two separately created descriptors for the
            // same class and method would both be kept.
            if (!subscribers.contains(subscriber)) {
                subscribers.add(subscriber);
            }
        }
    }
}
