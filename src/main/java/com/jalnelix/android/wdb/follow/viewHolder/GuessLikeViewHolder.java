/*
 * Binds a "guess you like" recommendation card: a title taken from the feed's recommend reason and
 * a grid of up to nine commodity slots. bindViews looks up the slot views once and wires the ad
 * close button. bindItem then sets the title and calls bindItems, which fills the first nine top
 * items, hides unused slots and sets a click handler per slot. A click takes one of three paths:
 * the ninth slot opens the feed's target URL through openMore, an item without an experience id
 * opens goods detail, and any other item routes to a buyer tips page; each path commits a click
 * event before navigating.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FollowBuyerTipCommodityBean;
import com.jalnelix.android.wdb.follow.model.FollowCommodityBean;
import com.jalnelix.android.wdb.follow.model.FollowGuessLikeBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackUtil;
import com.jalnelix.android.wdb.follow.util.FollowCommonUtil;
import com.jalnelix.android.wdb.follow.view.FollowUpdateDiscountItem;
import com.jalnelix.android.wdb.follow.view.FollowWeiShopUpdateDiscountView;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import melrelor.feed.FeedCallback;

import java.util.Map;

public class GuessLikeViewHolder extends BaseFeedViewHolder<FollowGuessLikeBean> {
    /**
     * bindItems indexes items by ITEM_IDS positions, so the items array sized here must have at
     * least as many entries as ITEM_IDS has ids.
     */
    private static final int MAX_ITEMS = 9;
    private static final int[] ITEM_IDS = new int[]{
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

    private TextView titleView;
    private FollowWeiShopUpdateDiscountView discountView;
    private FollowUpdateDiscountItem[] items;
    private View adCloseView;

    public GuessLikeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindViews(View view) {
        items = new FollowUpdateDiscountItem[MAX_ITEMS];
        discountView = view.findViewById(R.id.wdb_update_discount_view);
        for (int i = 0; i < items.length && i < ITEM_IDS.length; i++) {
            items[i] = (FollowUpdateDiscountItem) view.findViewById(ITEM_IDS[i]);
        }

        titleView = view.findViewById(R.id.tv_title);
        adCloseView = view.findViewById(R.id.ad_close);
        // The listener is set once and reads data and listener only when clicked, so it acts on
        // whatever bean is bound at that moment and does nothing before the first bind; adsk is
        // removed from the tracking params before the close event is sent.
        adCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null || listener == null) {
                    return;
                }
                NullMap<String, String> params = FeedTrackUtil.getTrackParams(data);
                params.remove("adsk");
                WDUT.commitClickEvent("adfeed_close", params);
                listener.onItemRemoved(data.getPosition());
            }
        });
    }

    @Override
    public void bindItem(int position, View nullView, ViewGroup parent, FollowGuessLikeBean bean, FeedCallback callback) {
        super.bindItem(position, nullView, parent, bean, callback);
        // A missing feed or empty recommend reason sets an empty title, so no title from an
        // earlier bound bean stays on screen.
        String title = bean.feed != null && !TextUtils.isEmpty(bean.feed.recommendReason) ? bean.feed.recommendReason : "";
        titleView.setText(title);
        bindItems(bean.feed);
    }

    private void bindItems(final FollowGuessLikeBean.FollowGuessLikeFeed feed) {

        // With no top items the whole grid view is hidden and the method returns before any slot
        // is touched.
        if (feed == null || feed.topItems == null || feed.topItems.size() <= 0) {
            discountView.setVisibility(View.GONE);
            return;
        }
        discountView.setVisibility(View.VISIBLE);
        discountView.setGap(3);
        int size = feed.topItems.size();
        // Caps the shown count at the nine slots, e.g. 12 top items show the first 9, while 5
        // items show 5 and leave four slots hidden.
        if (size > ITEM_IDS.length) {
            size = ITEM_IDS.length;
        }
        discountView.setSize(size);
        FollowWeiShopUpdateDiscountView.Policy policy = FollowWeiShopUpdateDiscountView.Policy.DISCOUNT_MULTI;
        discountView.setPolicy(policy, false);
        // Loops over every slot rather than just size, so slots filled by an earlier, larger bind
        // are hidden again.
        for (int i = 0; i < ITEM_IDS.length; i++) {
            if (i < size) {
                FollowCommodityBean commodity = (FollowCommodityBean) feed.topItems.get(i);
                // Stores the slot index on the commodity; the "更多>" label below goes only on the
                // ninth slot, so it appears only when there are at least nine top items.
                commodity.setPosition((int) i);
                // 最后一格显示“更多”入口
                items[i].builder().setCommodity(commodity)
                        .setMoreText(i == ITEM_IDS.length - 1 ? "更多>" : "")
                        .setTextSize(14f)
                        .setImageUrl(commodity.getImgUrl())
                        .setShowPrice(true)
                        .build().apply();
                // Copies i into a final local so the anonymous listener keeps this slot's index;
                // the listener reads feed.topItems when clicked, using the feed passed to this
                // bind.
                final int itemIndex = i;
                items[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemIndex == ITEM_IDS.length - 1) {
                            openMore();
                        } else {
                            FollowBuyerTipCommodityBean bean = feed.topItems.get(itemIndex);
                            // An item with no experience id opens goods detail; any other sends a
                            // recitem_item event with the card's spoor and adsk and routes to the
                            // buyer_tips_feed page with type 1.
                            if (FollowCommonUtil.isNull(bean.getExperienceId())) {
                                openItemDetail(feed.topItems.get(itemIndex), itemIndex);
                            } else {
                                Map<String, String> itemInfo = new NullMap<>();
                                itemInfo.put("itemId", bean.getItemId());
                                itemInfo.put("spoor", ((FollowGuessLikeBean) data).spoor);
                                itemInfo.put("positionIndex", getPositionKey());
                                itemInfo.put("from", String.valueOf(((FollowGuessLikeBean) data).sourceType));
                                itemInfo.put("index", String.valueOf(itemIndex));
                                itemInfo.put("adsk", ((FollowGuessLikeBean) data).adsk);
                                itemInfo.put("shopId", feed.topItems.get(itemIndex).sellerId);
                                itemInfo.put("type", ((FollowGuessLikeBean) data).frontType + "");
                                WDUT.commitClickEvent("recitem_item", itemInfo);
                                NullMap<String, String> params = new NullMap<>(5);
                                params.put("id", String.valueOf(bean.getExperienceId()));
                                params.put("itemId", bean.getItemId());
                                params.put("type", "1");
                                params.put("adsk", ((FollowGuessLikeBean) data).adsk);
                                params.put("spoor", ((FollowGuessLikeBean) data).spoor);
                                RouteUtils.route(AppUtil.getAppContext(), RouteUtils.getRouteURL("buyer_tips_feed", params));
                            }
                        }
                    }
                });
                items[i].setVisibility(View.VISIBLE);
            } else {
                items[i].setVisibility(View.GONE);
            }
        }
    }

    private void openItemDetail(FollowCommodityBean commodity, int position) {
        String spoor = null;
        // Uses the commodity's own spoor and falls back to the card's when it is empty; the same
        // value goes into both the click event and the goods detail parameters.
        if (TextUtils.isEmpty(commodity.spoor)) {
            spoor = ((FollowGuessLikeBean) data).spoor;
        } else {
            spoor = commodity.spoor;
        }

        Map<String, String> itemInfo = new NullMap<String, String>();
        itemInfo.put("itemId", commodity.itemId);
        itemInfo.put("spoor", spoor);
        itemInfo.put("positionIndex", getPositionKey());
        itemInfo.put("from", String.valueOf(((FollowGuessLikeBean) data).sourceType));
        itemInfo.put("index", String.valueOf(position));
        // Here adsk comes from the commodity, while the buyer tips path takes it from the card.
        itemInfo.put("adsk", commodity.adsk);
        itemInfo.put("shopId", commodity.sellerId);
        itemInfo.put("type", ((FollowGuessLikeBean) data).frontType + "");
        WDUT.commitClickEvent("recitem_item", itemInfo);
        Map<String, String> shopParams = new NullMap<String, String>();
        shopParams.put("product_id", commodity.itemId);
        shopParams.put("spoor", spoor);
        shopParams.put("isOfficialRec", "1");
        shopParams.put("shopId", commodity.sellerId);
        shopParams.put("adsk", commodity.adsk);
        WDBRoute.goodsDetail(itemView.getContext(), shopParams);
    }

    private void openMore() {

        String targetUrl = ((FollowGuessLikeBean.FollowGuessLikeFeed) ((FollowGuessLikeBean) data).feed).targetUrl;
        // With no target URL, nothing is tracked and nothing is opened.
        if (TextUtils.isEmpty(targetUrl)) {
            return;
        }

        Map<String, String> shopIdInfo = new NullMap<>();
        shopIdInfo.put("spoor", ((FollowGuessLikeBean) data).spoor);
        shopIdInfo.put("positionIndex", getPositionKey());
        shopIdInfo.put("type", ((FollowGuessLikeBean) data).frontType + "");
        WDUT.commitClickEvent("recitem_more", shopIdInfo);
        Uri uri = Uri.parse(targetUrl);

        // The click event is already sent, so an empty value from generateCPCQueryValue still
        // records recitem_more but opens nothing; otherwise items and the feed source are appended
        // as query parameters, e.g. a target ending in ?a=1 becomes
        // ?a=1&items=<value>&source=<source>.
        String cbtValue = ((FollowGuessLikeBean) data).feed.generateCPCQueryValue();
        if (!TextUtils.isEmpty(cbtValue)) {
            Nav.from(itemView.getContext())
                    .toUri(uri.buildUpon()
                            .appendQueryParameter("items", cbtValue)
                            .appendQueryParameter("source",
                                    ((FollowGuessLikeBean.FollowGuessLikeFeed) ((FollowGuessLikeBean) data).feed).source)
                            .build());
        }
    }

}
