/*
 * Renders a feed card of one shop's newly listed goods. It shows a single large item view when the
 * feed has exactly one item, and a grid of cells otherwise. initCardLayout looks up the views once
 * and wires click listeners that read the holder's data field at click time, so they follow
 * whatever bean was bound last. bindData hides or shows the two views and fills one of them; the
 * grid is capped at nine cells, or three for ad feeds. A cell click opens that item's detail page,
 * or opens the shop's discount detail route when the listener reports showMore.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.DiscountAndUpdateFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.VapDiscountAndUpdateFeedFlowBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.view.FeedSingleItemView;
import com.jalnelix.android.wdb.follow.view.FollowUpdateDiscountItem;
import com.jalnelix.android.wdb.follow.view.FollowWeiShopUpdateDiscountView;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

/**
 * 商品更新 ViewHolder
 */
public class DiscountFeedViewHolder2 extends FeedCardViewHolder<DiscountAndUpdateFeedFlowBeanVap> {

    /**
     * Length of discountItems; it matches itemViewIds so slot i holds the cell found by
     * itemViewIds[i].
     */
    private static final int maxItemCount = 9;
    /**
     * Layout ids of the nine grid cells in display order; the grid cap and every cell loop use
     * this length.
     */
    private static final int[] itemViewIds;
    private final int gap = 3;

    static {
        itemViewIds = new int[]{
                R.id.wdb_item_one,
                R.id.wdb_item_two,
                R.id.wdb_item_three,
                R.id.wdb_item_four,
                R.id.wdb_item_five,
                R.id.wdb_item_six,
                R.id.wdb_item_seven,
                R.id.wdb_item_eight,
                R.id.wdb_item_nine
        };
    }

    private FollowUpdateDiscountItem[] discountItems;
    private FollowWeiShopUpdateDiscountView discountView;
    private TextView newCountText; // 新增商品数量文案

    // 当商品个数为 1 时，使用这个 View
    private FeedSingleItemView singleItemView;

    public DiscountFeedViewHolder2(View itemView) {
        super(itemView);
    }

    @Override
    public View createCardContent(ViewGroup parent) {
        return LayoutInflater
                .from(context)
                .inflate(R.layout.wdb_follow_discount_content, parent);
    }

    @Override
    public void initCardLayout(View contentView) {
        discountItems = new FollowUpdateDiscountItem[maxItemCount];
        discountView = contentView.findViewById(R.id.wdb_update_discount_view);
        // Both bounds are nine, so every slot receives its cell view; the listener loop below
        // relies on this when it indexes by itemViewIds.length.
        for (int i = 0; i < discountItems.length && i < itemViewIds.length; i++) {
            discountItems[i] = (FollowUpdateDiscountItem) contentView.findViewById(itemViewIds[i]);
        }

        newCountText = contentView.findViewById(R.id.new_count_tv);
        singleItemView = contentView.findViewById(R.id.single_item_view);

        for (int i = 0; i < itemViewIds.length; i++) {
            discountItems[i].setFunctionListener(new FollowUpdateDiscountItem.OnFunctionListener() {
                @Override
                public void onClick(int index, View clickMark, boolean showMore) {
                    // Reads data at click time and ignores the tap when nothing is bound or index
                    // is past the item list, e.g. index 4 on a three-item feed does nothing.
                    if (FollowCommonUtil.isNull(data)) return;
                    VapDiscountAndUpdateFeedFlowBean feed = data.feed;
                    if (!FollowCommonUtil.isNull(feed)
                            && !FollowCommonUtil.isCollectionEmpty(feed.items)
                            && feed.items.size() > index) {
                        // 如果已经显示更多了需要跳转到更多
                        if (showMore) {
                            // With showMore the cell stands for the remaining items, so it routes
                            // to the shop's listing and records the 'all' click instead of opening
                            // one item.
                            updateHeader();
                            WDUT.commitClickEvent("follow_sxcx_all", FeedTrackParams.buildFeedParams(data, getPositionKey()));
                        } else {
                            openGoodsDetail(feed.items.get(index).itemId, data.adsk);
                        }
                    }
                }
            });
        }

        singleItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FollowCommonUtil.isNull(data)) return;
                VapDiscountAndUpdateFeedFlowBean feed = data.feed;
                if (!FollowCommonUtil.isNull(feed)
                        && !FollowCommonUtil.isCollectionEmpty(feed.items)) {
                    // This view is visible only for a one-item feed, so item 0 is the one on
                    // screen.
                    openGoodsDetail(feed.items.get(0).itemId, data.adsk);
                }
            }
        });

        newCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the count text part of the single item: taps are forwarded only while that
                // view is showing, so in grid mode the text does nothing.
                if (singleItemView == null || singleItemView.getVisibility() != View.VISIBLE) {
                    return;
                }
                singleItemView.performClick();
            }
        });
    }

    @Override
    public void bindData(int adapterPosition, View convertView, ViewGroup parent, DiscountAndUpdateFeedFlowBeanVap bean) {
        bindDiscountFeed(bean.feed);
    }

    private void bindDiscountFeed(VapDiscountAndUpdateFeedFlowBean bean) {
        // With no items both content views are hidden and the method returns before touching the
        // count text.
        if (FollowCommonUtil.isCollectionEmpty(bean.items)) {
            discountView.setVisibility(View.GONE);
            singleItemView.setVisibility(View.GONE);
            return;
        }

        // Label comes from data.feed rather than the parameter; e.g. newItemCount 12 gives
        // "12件上新".
        newCountText.setText(data.feed.newItemCount + "件上新");
        if (bean.items.size() == 1) {      // 当商品个数为 1 时，使用这个 View
            discountView.setVisibility(View.GONE);
            singleItemView.setVisibility(View.VISIBLE);
            singleItemView.bindData(bean.items.get(0));
        } else {
            discountView.setVisibility(View.VISIBLE);
            singleItemView.setVisibility(View.GONE);

            bindItemGrid(bean);
        }
    }

    private void bindItemGrid(VapDiscountAndUpdateFeedFlowBean bean) {
        discountView.setGap(gap);
        // Cells to show: capped at nine, then at three for ad feeds; e.g. 12 items on a normal
        // feed gives 9, 5 items on an ad feed gives 3, and 2 items on an ad feed stays 2.
        int realSize = bean.items.size();
        if (realSize > itemViewIds.length) {
            realSize = itemViewIds.length;
        }

        if(data.isCpmingAdFeed() && realSize >= 3){
            realSize = 3;
        }

        discountView.setSize(realSize);

        // Always the multi policy, because a one-item feed takes the single view and never reaches
        // this method.
        FollowWeiShopUpdateDiscountView.Policy policy = FollowWeiShopUpdateDiscountView.Policy.DISCOUNT_MULTI;
        discountView.setPolicy(policy, false);

        // Cells at or past realSize are hidden so a reused holder does not keep cells from a
        // longer feed bound earlier.
        for (int i = 0; i < itemViewIds.length; i++) {
            if (i < realSize) {
                discountItems[i].edit()
                        .setPosition(data.feed.newItemCount, i, realSize)
                        .showItemInfo()
                        .setItem(bean.items.get(i))
                        .setImageUrl(bean.items.get(i).getImgUrl())
                        .apply();
                discountItems[i].setVisibility(View.VISIBLE);
            } else {
                discountItems[i].setVisibility(View.GONE);
            }
        }
    }

    private void updateHeader() {
        Map<String, String> params = new HashMap<>();
        // The author's shop id is the route's only parameter.
        params.put("shop_id", data.authorInfo.shopId);
        WDBRoute.feedDisDetail(context, params);
    }

}
