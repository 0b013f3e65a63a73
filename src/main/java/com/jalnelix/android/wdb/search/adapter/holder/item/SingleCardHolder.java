/*
 * Binds a recommended-products card with a heading and up to four product pictures and prices from
 * a SearchItem. The constructor finds the four picture and price views through two parallel id
 * arrays. bind fills the first slots from the items list and clears the rest. A picture tap opens
 * the product detail page through WDBRoute, then reports the click with the card's qualifier and
 * the hotItem flag that bind stored.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.util.ListUtil;
import com.jalnelix.android.wdb.search.util.PriceFormatter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

import melrelor.track2.SearchTrackUtil;

/**
 * 推荐商品卡片
 */
public class SingleCardHolder extends BaseSearchHolder {
    /**
     * The two id arrays are index-aligned: slot i uses picIds[i] for its picture and priceIds[i]
     * for its price.
     */
    private int[] picIds = {R.id.pic_one, R.id.pic_two, R.id.pic_three, R.id.pic_four};
    private int[] priceIds = {R.id.price_one, R.id.price_two, R.id.price_three, R.id.price_four};
    // 商品图片
    private WdImageView[] picViews;
    // 商品价格
    private TextView[] priceViews;
    // 推荐文案
    private TextView recommendNameView;
    /**
     * Set on each bind and read later in trackItemClick, so a click reports the hot flag of the
     * latest bind.
     */
    private boolean hotItem;

    public SingleCardHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_rec_list_single, parent, false));
        picViews = new WdImageView[4];
        priceViews = new TextView[4];
        recommendNameView = itemView.findViewById(R.id.recommend_name);

        for (int i = 0; i < 4; i++) {
            priceViews[i] = (TextView) itemView.findViewById(priceIds[i]);
            picViews[i] = (WdImageView) itemView.findViewById(picIds[i]);
            // The bold typeface is set once here, so each bind only changes the price text.
            AppUtil.setTypeface(Typeface.BOLD, priceViews[i]);
        }
    }

    public void bind(SearchItem searchItem) {
        // A null item or an empty items list returns early and leaves the previous bind's heading,
        // pictures and click listeners in place.
        if (searchItem == null || ListUtil.isEmpty(searchItem.items)) {
            return;
        }
        // Hot items use the fixed label 热门 instead of tagName; the same qualifier feeds both the
        // fallback heading and click tracking.
        String qualifier = searchItem.hotItem ? "热门" : searchItem.tagName;
        hotItem = searchItem.hotItem;

        // 卡片上的文案
        if (!TextUtils.isEmpty(searchItem.recQueryText)) {
            recommendNameView.setText(searchItem.recQueryText);
        } else if (!TextUtils.isEmpty(searchItem.tagTitle)) {
            recommendNameView.setText(searchItem.tagTitle);
        } else {
            // Fallback heading when there is neither recQueryText nor tagTitle: with qualifier 热门
            // and keyword abc, the text is “热门”abc.
            recommendNameView.setText("“" + qualifier + "”" + mFilterInfo.keyword);
        }

        // 卡片上的商品图片
        int count = Math.min(4, searchItem.items.size());
        for (int i = 0; i < count; i++) {
            SearchItemDO item = searchItem.items.get(i);
            picViews[i].load(item.itemMainPic);
            bindPrice(i, item);
            bindItemClick(i, item, qualifier);
        }
        for (int i = count; i < 4; i++) {
            // Loading an empty string replaces the picture left in this slot by a previous bind.
            picViews[i].load("");
            bindPrice(i, null);
            bindItemClick(i, null, qualifier);
        }

    }

    private void bindPrice(int position, SearchItemDO item) {
        if (item != null) {
            // itemPrice is divided by 100D, so 1999 is shown as 19.99 after the ¥ sign.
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
        // The item id is sent under both product_id and itemId; adsk, spoor and the picture URL
        // are added only when non-empty.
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
        // putBaseData adds the base holder's fields first; any key set after it with the same name
        // replaces that value.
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
