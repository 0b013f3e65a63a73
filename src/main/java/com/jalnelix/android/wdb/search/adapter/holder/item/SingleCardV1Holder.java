/*
 * Binds a richer recommended-products card. Besides up to four pictures and prices, each slot
 * shows a description and a tag read from the item's feature tags; the card body can open an
 * aggregate page, and a look-more link opens a further recommendation list. bind fills the first
 * min(4, items) slots, clears the rest and wires picture taps to the product detail page. A
 * look-more tap passes on the current filter info and the ids of the items shown. hotItem and
 * mFilterInfo are read by the click handlers when the tap happens, not when bind runs.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.FeatureTag;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.util.ListUtil;
import com.jalnelix.android.wdb.search.util.PriceFormatter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import melrelor.track2.SearchTrackUtil;

public class SingleCardV1Holder extends BaseSearchHolder {
    /**
     * The four id arrays are index-aligned, so slot i pairs picIds[i], priceIds[i], desIds[i] and
     * tagIds[i].
     */
    private int[] picIds = {R.id.pic_one, R.id.pic_two, R.id.pic_three, R.id.pic_four};
    private int[] priceIds = {R.id.price_one, R.id.price_two, R.id.price_three, R.id.price_four};

    // 商品描述
    private int[] desIds;

    private int[] tagIds;
    private WdImageView[] picViews;
    private TextView[] priceViews;
    private TextView[] tagViews;
    private TextView[] desViews;
    private TextView recommendNameView;
    /**
     * Set in bind and read in trackItemClick when a tap happens.
     */
    private boolean hotItem;
    /**
     * Card body; when aggregatePageUrl is given, tapping it opens that page.
     */
    private View cardView;
    private TextView moreView;

    public SingleCardV1Holder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_rec_list_single_v1, parent, false));
        desIds = new int[]{R.id.des_one, R.id.des_two, R.id.des_three, R.id.des_four};
        tagIds = new int[]{R.id.tag_one, R.id.tag_two, R.id.tag_three, R.id.tag_four};
        picViews = new WdImageView[4];
        priceViews = new TextView[4];
        tagViews = new TextView[4];
        desViews = new TextView[4];
        recommendNameView = itemView.findViewById(R.id.recommend_name);
        cardView = itemView.findViewById(R.id.card_view);
        moreView = itemView.findViewById(R.id.tv_look_more);

        for (int i = 0; i < 4; i++) {
            priceViews[i] = (TextView) itemView.findViewById(priceIds[i]);
            picViews[i] = (WdImageView) itemView.findViewById(picIds[i]);
            tagViews[i] = (TextView) itemView.findViewById(tagIds[i]);
            desViews[i] = (TextView) itemView.findViewById(desIds[i]);
        }
    }

    public void bind(final SearchItem item) {
        // Returns early on a null item or empty items, leaving the last bind's views and listeners
        // unchanged, including the look-more link.
        if (item == null || ListUtil.isEmpty(item.items)) {
            return;
        }
        // 热门 replaces tagName for hot items in the heading and click tracking, but onMoreClick
        // still sends item.tagName as its qualifier.
        String qualifier = item.hotItem ? "热门" : item.tagName;
        hotItem = item.hotItem;

        // 卡片上的文案
        if (!TextUtils.isEmpty(item.recQueryText)) {
            recommendNameView.setText(item.recQueryText);
        } else if (!TextUtils.isEmpty(item.tagTitle)) {
            recommendNameView.setText(item.tagTitle);
        } else {
            recommendNameView.setText("“" + qualifier + "”" + mFilterInfo.keyword);
        }

        // 卡片上的商品图片
        int count = Math.min(4, item.items.size());
        // The listener is cleared when the URL is empty, so a reused holder does not open the
        // aggregate page of a card it showed before.
        if (!TextUtils.isEmpty(item.aggregatePageUrl)) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteUtils.route(itemView.getContext(), item.aggregatePageUrl);
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("url", item.aggregatePageUrl);
                    WDUT.trackClickEvent("blank", map);
                }
            });
        } else {
            cardView.setOnClickListener(null);
        }
        for (int i = 0; i < count; i++) {
            SearchItemDO searchItemDO = item.items.get(i);
            picViews[i].load(searchItemDO.itemMainPic);
            bindPrice(i, searchItemDO);
            bindTags(i, searchItemDO);
            bindItemClick(i, searchItemDO, qualifier);
        }
        // Unfilled slots get an empty image, no price, no description or tag, and no click
        // listener.
        for (int i = count; i < 4; i++) {
            picViews[i].load("");
            bindPrice(i, null);
            bindTags(i, null);
            bindItemClick(i, null, qualifier);
        }
        if (item.showMore) {
            moreView.setVisibility(View.VISIBLE);
            HashMap<String, String> map = new HashMap<>();
            // An exposure event with an empty parameter map is sent on every bind where showMore
            // is true.
            WDUT.trackExposure(map, WDUT.getCurPage(), "lookMore");
        } else {
            moreView.setVisibility(View.GONE);
        }
        // The listener is set even when the link is hidden, and it captures this bind's item and
        // count.
        moreView.setOnClickListener(v -> onMoreClick(item, count, v));

    }

    /**
     * With 6 items, count is 4, so requestedItemList holds the first four ids, the ones shown on
     * the card. The route URL carries the keyword, recQueryText as title and tagName as qualifier.
     */
    private void onMoreClick(SearchItem item, final int limitCount, View v) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", mFilterInfo.keyword);
        params.put("title", item.recQueryText);
        params.put("qualifier", item.tagName);
        // 记录推荐商品的 id
        ArrayList<String> itemIds = new ArrayList<>();
        for (int i = 0; i < limitCount; i++) {
            itemIds.add(item.items.get(i).itemId);
        }
        Bundle extra = new Bundle();
        // The filter info travels in the Bundle next to the id list, so the next page receives
        // both the current filters and the items already shown.
        extra.putSerializable("filterInfo", mFilterInfo);
        extra.putStringArrayList("requestedItemList", itemIds);
        RouteUtils.route(itemView.getContext(),
                RouteUtils.getRouteURL("search/more_recommend_goods", params), extra);

        HashMap<String, Object> utParams = new HashMap<>(3);
        // positionIndex comes from getItemPositionForUT and cardType from the view type, both as
        // strings.
        utParams.put("positionIndex", getItemPositionForUT() + "");
        utParams.put("cardType", getItemViewType() + "");
        WDUT.trackClickEvent("toMore", utParams);
    }

    /**
     * Clears the description and hides the tag first, so a null item or an item without tags shows
     * neither. Type 80 sets the description, type 90 shows the tag, and other types are ignored.
     * When several tags share a type the last one wins: 80 "A", 90 "B", 80 "C" shows description C
     * and tag B.
     */
    private void bindTags(int position, SearchItemDO searchItemDO) {
        desViews[position].setText("");
        tagViews[position].setVisibility(View.GONE);
        if (searchItemDO == null || searchItemDO.tagList == null || searchItemDO.tagList.size() <= 0) {return;}
        for (FeatureTag tag : searchItemDO.tagList) {
            if (tag.type == 80) { // 商品描述
                desViews[position].setText(tag.data);
            } else if (tag.type == 90) { // 标签
                tagViews[position].setText(tag.data);
                tagViews[position].setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindPrice(int position, SearchItemDO item) {
        if (item != null) {
            // itemPrice is divided by 100D, so 1999 is shown as ¥19.99.
            String price = "¥" + PriceFormatter.formatPrice(item.itemPrice / 100D);
            priceViews[position].setText(price);
        } else {
            priceViews[position].setText("");
        }
    }

    private void bindItemClick(int position, SearchItemDO item, final String qualifier) {
        if (item == null) {
            // Removing the listener stops an empty slot from opening an item from an earlier bind.
            picViews[position].setOnClickListener(null);
            return;
        }
        final SearchItemDO finalItem = item;
        picViews[position].setOnClickListener(v -> {
            onItemClick(finalItem, qualifier, v);
        });
    }

    private void onItemClick(SearchItemDO item, final String qualifier, View view) {
        Map<String, String> params = new HashMap<>();
        // The item id is sent under both product_id and itemId; the other values are added only
        // when non-empty, and the keyword only when mFilterInfo is set.
        params.put("product_id", item.itemId);
        params.put("itemId", item.itemId);
        if (!TextUtils.isEmpty(item.adsk)) {
            params.put("adsk", item.adsk);
        }
        if (!TextUtils.isEmpty(item.spoor)) {
            params.put("spoor", item.spoor);
        }
        if (!TextUtils.isEmpty(item.itemMainPic)) {
            params.put("top_pic_url", item.itemMainPic);
        }
        if (mFilterInfo != null) {
            params.put("keyWord", mFilterInfo.keyword);
        }
        WDBRoute.goodsDetail(itemView.getContext(), params);
        trackItemClick(item, qualifier);
    }

    protected void trackItemClick(SearchItemDO item, final String qualifier) {
        Map<String, String> params = new HashMap<>();
        // putBaseData adds the base holder's fields first; later keys with the same name replace
        // them.
        putBaseData(params);
        params.put("tagName", qualifier);
        if (!TextUtils.isEmpty(item.pictureId)) {
            params.put("imgId", item.pictureId);
        }
        if (!TextUtils.isEmpty(item.picSpoor)) {
            params.put("picSpoor", item.picSpoor);
        }
        params.put("hotItem", hotItem ? "1" : "0");
        SearchTrackUtil.trackItemClick(params, item);
    }
}
