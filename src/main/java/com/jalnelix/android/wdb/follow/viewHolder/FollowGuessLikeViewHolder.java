/*
 * Shows a guess-you-like card of up to six recommended goods in two rows of three, taken from the
 * feed's topItems list. bindItem stores the bean in guessLikeBean, binds the first three items
 * into the top row and the next three into the bottom row, and hides the bottom row when there are
 * three or fewer. A tap on any slot logs recitem_item and opens goods detail. The sixth slot is
 * the exception: it logs recitem_more instead and opens the card's target URL with the shown items
 * appended as a query parameter.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FollowBuyerTipCommodityBean;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.model.FollowGuessLikeBean;
import com.jalnelix.android.wdb.follow.view.FeedGuessLikeItemLayout;
import com.jalnelix.android.wdb.follow.view.FollowWeiShopUpdateDiscountView;
import com.jalnelix.android.wdb.route.WDBRoute;
import melrelor.feed.FeedCallback;

import java.util.List;
import java.util.Map;

/**
 * @description 猜你喜欢Template
 */

public class FollowGuessLikeViewHolder extends BaseFeedViewHolder<FollowGuessLikeBean> {
    /**
     * Slot view ids in display order; indices 0 to 2 belong to the top row and 3 to 5 to the
     * bottom row.
     */
    private static final int[] ITEM_IDS = new int[] {
            R.id.item_one, R.id.item_two, R.id.item_three, R.id.item_four, R.id.item_five, R.id.item_six
    };

    private static final int ITEMS_PER_ROW = 3;
    /**
     * Must equal the length of ITEM_IDS, since itemLayouts is sized by this value and filled from
     * ITEM_IDS.
     */
    private static final int MAX_GUESS_ITEMS = 6;

    private FeedGuessLikeItemLayout[] itemLayouts;
    private FollowWeiShopUpdateDiscountView topLayout;
    private FollowWeiShopUpdateDiscountView bottomLayout;
    private TextView titleView;
    /**
     * Captured at construction and used as the context for goods-detail routing.
     */
    private final Context context;

    /**
     * The bound bean, read later by the click handlers and onMoreClick.
     */
    private FollowGuessLikeBean guessLikeBean;

    public FollowGuessLikeViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    @Override
    public void bindViews(View itemView) {
        itemLayouts = new FeedGuessLikeItemLayout[MAX_GUESS_ITEMS];
        titleView = itemView.findViewById(R.id.tv_title);
        topLayout = itemView.findViewById(R.id.item_layout_one);
        bottomLayout = itemView.findViewById(R.id.item_layout_two);

        for (int i = 0; i < ITEM_IDS.length; i++) {
            itemLayouts[i] = (FeedGuessLikeItemLayout) itemView.findViewById(ITEM_IDS[i]);
        }
    }

    @Override
    public void bindItem(int position, View parent, ViewGroup parentGroup, FollowGuessLikeBean item, FeedCallback listener) {
        super.bindItem(position, parent, parentGroup, item, listener);
        // An empty card hides both rows and returns before guessLikeBean is replaced, so the field
        // keeps the previous bean.
        if (item == null || item.feed == null || item.feed.isEmpty()) {
            bottomLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            return;
        }

        this.guessLikeBean = item;

        setPosition(position);
        // With eight items, the top row gets indices 0 to 2 and the bottom row gets subList(3, 6),
        // so items past the sixth are dropped. With two items, only the top row is bound and the
        // bottom row is hidden.
        List<FollowBuyerTipCommodityBean> allItems = item.feed.topItems;
        if (allItems.size() > 0) {
            bindRow(allItems.subList(0, Math.min(ITEMS_PER_ROW, allItems.size())), topLayout, 0);
        }
        if (allItems.size() > ITEMS_PER_ROW) {
            bindRow(allItems.subList(ITEMS_PER_ROW, Math.min(ITEMS_PER_ROW * 2, allItems.size())), bottomLayout, 1);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    private void bindRow(List<FollowBuyerTipCommodityBean> items, FollowWeiShopUpdateDiscountView layout, int row) {
        // Shows again a row hidden by an earlier bind.
        if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
        }

        layout.setScale(1.43F);
        layout.setGap(3);

        int itemCount = items.size();
        layout.setSize(itemCount);
        layout.applyPolicy(FollowWeiShopUpdateDiscountView.Policy.FOLLOW_GUESS_LIKE, false);
        for (int i = 0; i < ITEMS_PER_ROW; i++) {
            // Global slot index: row 1, column 2 gives 1 * 3 + 2 = 5.
            final int index = row * ITEMS_PER_ROW + i;
            if (i < itemCount) {
                final FollowCommodityBean item = items.get(i);
                // A null entry leaves its slot's visibility and listener as they were.
                if (item != null) {
                    // Only slot 5, the last id, becomes the more entry, so it appears only when
                    // there are at least six items.
                    final boolean lastItem = index == ITEM_IDS.length - 1;
                    itemLayouts[index].bindData(item, lastItem);
                    itemLayouts[index].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (lastItem) {
                                onMoreClick();
                            } else {
                                navigateToGoods(item, index);
                            }
                        }
                    });
                    itemLayouts[index].setVisibility(View.VISIBLE);
                }
            } else {
                // Columns past the row's item count are hidden.
                itemLayouts[index].setVisibility(View.GONE);
            }
        }
    }

    private void navigateToGoods(FollowCommodityBean item, int index) {
        // The item's spoor wins, and an empty one falls back to the card's spoor for both tracking
        // and routing; shopId is taken from the item's sellerId.
        String spoor = TextUtils.isEmpty(item.spoor) ? guessLikeBean.spoor : item.spoor;

        Map<String, String> params = new NullMap<>();
        params.put("itemId", item.itemId);
        params.put("spoor", spoor);
        params.put("positionIndex", getPositionKey());
        params.put("from", String.valueOf(guessLikeBean.sourceType));
        params.put("index", String.valueOf(index));
        params.put("adsk", item.adsk);
        params.put("shopId", item.sellerId);
        params.put("type",  "" + guessLikeBean.frontType);
        WDUT.commitClickEvent("recitem_item", params);

        Map<String, String> routeParams = new NullMap<>();
        routeParams.put("product_id", item.itemId);
        routeParams.put("spoor", spoor);
        routeParams.put("isOfficialRec", "1");
        routeParams.put("shopId", item.sellerId);
        routeParams.put("adsk", item.adsk);
        WDBRoute.goodsDetail(context, routeParams);
    }

    private void onMoreClick() {
        // Without a target URL, nothing is logged and nothing opens.
        String url = guessLikeBean.feed.targetUrl;
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // 埋点
        Map<String, String> params = new NullMap<>();
        params.put("spoor", guessLikeBean.spoor);
        params.put("positionIndex", getPositionKey());
        params.put("type",  "" + guessLikeBean.frontType);
        WDUT.commitClickEvent("recitem_more", params);

        Uri uri = Uri.parse(url);
        // Navigation happens only when the feed yields a non-empty items value; otherwise the
        // click is logged but nothing opens.
        String itemIdsWithAkAndSupo = guessLikeBean.feed.generateCPCQueryValue();

        if (!TextUtils.isEmpty(itemIdsWithAkAndSupo)) {
            String source;
            // The source tag depends on whether the card counts as a user feed for the listener's
            // page type; without a listener it is wd_follow_new_glike.
            if (listener != null && guessLikeBean.isUserFeed(listener.getPageType())) {
                source = "wd_follow_shop_glike";
            } else {
                source = "wd_follow_new_glike";
            }
            // The items and source values are appended after any query already on the target URL.
            final Uri newUri = uri.buildUpon().appendQueryParameter("items", itemIdsWithAkAndSupo).appendQueryParameter("source", source).build();
            Nav.from(itemView.getContext()).toUri(newUri);
        }
    }
}
