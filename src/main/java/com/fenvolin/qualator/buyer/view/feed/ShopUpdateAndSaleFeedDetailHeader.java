/*
 * Fills a feed detail header that shows a shop's new and discounted products as up to four image
 * slots, or hides that area when the feed has no items. createHeaderView must run before bindFeed,
 * because it inflates the layout and caches the discount container, the four slot views and the
 * alert that bindFeed later writes to. bindFeed picks a layout policy from the item count, builds
 * a picture record for each shown item and gives each slot its image URL, a badge position and a
 * click listener. The two tracking methods send shop and product events through FeedEventTracker
 * with a request id that starts with a fixed feed tag.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.tracker.FeedEventTracker;
import com.fenvolin.qualator.buyer.model.feed.DiscountAndUpdateFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.FeedFlowPicInfo;
import com.fenvolin.qualator.buyer.model.feed.VapDiscountAndUpdateFeedFlowBean;
import com.fenvolin.qualator.buyer.view.UpdateDiscountItem;
import com.fenvolin.qualator.buyer.view.WeiShopUpdateAndDiscountAlert;
import com.fenvolin.qualator.buyer.widget.WeiShopUpdateDiscountView;

import java.util.HashMap;
import java.util.Map;

public class ShopUpdateAndSaleFeedDetailHeader extends AbstractFeedDetailHeader<DiscountAndUpdateFeedFlowBeanVap> {

    private WeiShopUpdateDiscountView discountView;
    /**
     * Slot views in layout order, filled from itemIds in createHeaderView, so index m here matches
     * the m-th id below.
     */
    private UpdateDiscountItem[] itemViews = new UpdateDiscountItem[4];
    private WeiShopUpdateAndDiscountAlert updateAlert;

    /**
     * Layout ids of the four slots, in the order the items are bound.
     */
    private static final int[] itemIds = {
            R.id.wdb_item_one,
            R.id.wdb_item_two,
            R.id.wdb_item_three,
            R.id.wdb_item_four,
    };

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public ShopUpdateAndSaleFeedDetailHeader(Context context) {
        super(context);
    }

    public ShopUpdateAndSaleFeedDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopUpdateAndSaleFeedDetailHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createHeaderView(Context context, ViewGroup parent) {
        View view = inflate(context, R.layout.wdb_shop_update_and_discount_area, parent);
        discountView = view.findViewById(R.id.wdb_update_discount_view);
        // The loop stops at the shorter of the two arrays, so a length mismatch cannot index past
        // either; with both at four, slots 0 to 3 are filled.
        for (int i = 0; i < itemViews.length && i < itemIds.length; i ++) {
            itemViews[i] = (UpdateDiscountItem) view.findViewById(itemIds[i]);
        }
        updateAlert = view.findViewById(R.id.wdb_update_and_discount_alert);
        return view;
    }

    @Override
    protected void bindFeed(DiscountAndUpdateFeedFlowBeanVap feed, View parentView) {
        VapDiscountAndUpdateFeedFlowBean updateAndDiscountFeed = feed.feed;
        // An empty item list takes the else branch, which hides both the discount area and the
        // alert.
        if (updateAndDiscountFeed != null && updateAndDiscountFeed.items.size() > 0) {
            discountView.setVisibility(VISIBLE);
            int count = updateAndDiscountFeed.items.size();
            // Receives the full item count, which may be larger than the four slots that are
            // drawn.
            discountView.setSize(count);
            WeiShopUpdateDiscountView.Policy policy = null;
            // Maps the count to a layout policy; any count above four, such as 6, falls to default
            // and gets FOUR, the same as exactly four.
            switch(count) {
                case 1:
                    policy = WeiShopUpdateDiscountView.Policy.ONE;
                    break;
                case 2:
                    policy = WeiShopUpdateDiscountView.Policy.TWO;
                    break;
                case 3:
                    policy = WeiShopUpdateDiscountView.Policy.THREE;
                    break;
                case 4:
                    policy = WeiShopUpdateDiscountView.Policy.FOUR;
                    break;
                default:
                    policy = WeiShopUpdateDiscountView.Policy.FOUR;
                    break;
            }
            discountView.setPolicy(policy);
            // At most four items are shown
            for (int m = 0; m < count && m <= 3; m ++) {
                FeedFlowPicInfo pictureInfo = new FeedFlowPicInfo();
                pictureInfo.price = String.valueOf(updateAndDiscountFeed.items.get(m).getItemPriceFormat());
                pictureInfo.originalPrice = String.valueOf(updateAndDiscountFeed.items.get(m).getItemOriginalPriceFormat());
                pictureInfo.ratio = 0.6f;
                pictureInfo.url = updateAndDiscountFeed.items.get(m).itemImg;
                // The badge depends on the combined new and discounted counts plus the slot
                // position: the last shown slot folds the rest as "+N". For example, 3 new and 2
                // discounted pass 5 for every slot m from 0 to 3.
                itemViews[m].bindImage(pictureInfo.url, itemViews[m].createPosition(updateAndDiscountFeed.newItemCount + updateAndDiscountFeed.discountCount, m, Math.min(count, 4), policy));
                // Each shown slot gets its own listener, built around this header.
                itemViews[m].setFunctionListener(new UpdateItemClickListener(this));
            }

            // Clicks on the whole container go to this header, so the header must act as a click
            // listener.
            discountView.setOnClickListener(this);
            // The alert is hidden in both branches, so bindFeed never shows it.
            updateAlert.setVisibility(GONE);
        } else {
            discountView.setVisibility(GONE);
            updateAlert.setVisibility(GONE);
        }
    }

    /**
     * Reports a shop event only when the shop id is not empty; extInfo is appended to the request
     * id, so extInfo "2" gives FEED_PIC_NORMAL_ShopUpdate_2.
     */
    private void trackShopUpdate(String shopId, String extInfo) {
        if (!TextUtils.isEmpty(shopId)) {
            Map<String, String> map = new HashMap<>();
            map.put("shop_id", shopId);
            map.put("reqID", "FEED_PIC_NORMAL_ShopUpdate_" + extInfo);
            FeedEventTracker.reportShopEvent(getContext(), map);
        }
    }


    /**
     * Reports a product event with pos appended to the same request id prefix; unlike the shop
     * variant, it sends whatever productId it is given, empty or not.
     */
    final void trackProductUpdate(String productId, String pos) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("product_id", productId);
        map.put("reqID", "FEED_PIC_NORMAL_ShopUpdate_" + pos);
        FeedEventTracker.reportProductEvent(getContext(), map);
    }
}
