/*
 * Renders a card of up to four recommended qualifier cells under a header built from the tag title
 * and the current search keyword. Each cell is a picture, a qualifier label and an optional tag.
 * bind fills the cells from recQualifiers in order and resets the rest. A tap on a filled cell
 * routes to the more-recommend-goods page with the keyword, title, qualifier and the cell's item
 * id, then reports the click through SearchTrackUtil. mFilterInfo, inherited from the base holder,
 * supplies the keyword and is passed to the target page.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item.doublelines;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.SearchItemBaseHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.FeatureTag;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchStarAdGoodBean;
import com.fenvolin.lib.utils.CollectionUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import melrelor.track2.SearchTrackUtil;

public class DoubleStarAdGoodHolder extends SearchItemBaseHolder {
    private TextView recommendNameText;
    /**
     * The three id arrays and the three view arrays are parallel: index i in each refers to the
     * same cell. Each holds exactly four entries to match the loops' bound.
     */
    private int[] picIds = new int[]{R.id.pic_one, R.id.pic_two, R.id.pic_three, R.id.pic_four};
    private int[] priceIds = new int[]{R.id.price_one, R.id.price_two, R.id.price_three, R.id.price_four};
    private int[] tagIds = new int[]{R.id.tag_one, R.id.tag_two, R.id.tag_three, R.id.tag_four};
    private WdImageView picViews[] = new WdImageView[4];
    private TextView priceViews[] = new TextView[4];
    private TextView tagViews[] = new TextView[4];

    public DoubleStarAdGoodHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_rec_list_v2, parent, false));

        recommendNameText = itemView.findViewById(R.id.recommend_name);

        // Typeface 1 is set on the price views once here rather than on each bind.
        for (int i = 0; i < 4; i++) {
            priceViews[i] = (TextView) itemView.findViewById(priceIds[i]);
            picViews[i] = (WdImageView) itemView.findViewById(picIds[i]);
            tagViews[i] = (TextView) itemView.findViewById(tagIds[i]);
            AppUtil.setTypeface(1, priceViews[i]);
        }

    }

    public void bind(SearchItem item) {
        // Returns early when the item is null or its items list is empty; the cells themselves are
        // filled from recQualifiers.
        if (item == null || CollectionUtil.isEmpty(item.items)) {
            return;
        }

        String tag = item.tagTitle;
        // With no tag title, the header shows that title as given. Otherwise it shows the quoted
        // tag followed by the keyword, so tag "A" and keyword "shoe" give “A”shoe.
        if (TextUtils.isEmpty(item.tagTitle)) {
            recommendNameText.setText(item.tagTitle);
        } else {
            recommendNameText.setText("“" + tag + "”" + mFilterInfo.keyword);
        }


        // Binds at most four cells. With two qualifiers, cells 0 and 1 get data and the loop below
        // resets cells 2 and 3: it clears the picture with an empty URL, blanks the price, removes
        // the picture and price listeners and hides the tag.
        int count = item.recQualifiers == null ? 0 : Math.min(4, item.recQualifiers.size());
        for (int i = 0; i < count; i++) {
            SearchStarAdGoodBean bean = item.recQualifiers.get(i);
            picViews[i].load(bean.mainPic);
            bindQualifier(i, bean);
            bindClickListener(i, bean, tag);
            bindTags(i, bean);
        }

        for (int i = count; i < 4; i++) {
            picViews[i].load("");
            bindQualifier(i, null);
            bindClickListener(i, null, tag);
            bindTags(i, null);
        }
    }

    /**
     * Hides the tag first so a recycled cell does not keep an old one, then shows it for a tag of
     * type 90. If several tags have that type, the last one's data is shown.
     */
    private void bindTags(int index, SearchStarAdGoodBean bean) {
        tagViews[index].setVisibility(View.GONE);
        if (bean != null && bean.tagList != null && bean.tagList.size() > 0) {
            for (FeatureTag tag : bean.tagList) {
                if (tag.type == 90) {
                    tagViews[index].setText(tag.data);
                    tagViews[index].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void bindQualifier(int index, SearchStarAdGoodBean bean) {
        if (bean != null) {
            priceViews[index].setText(bean.qualifier);
        } else {
            priceViews[index].setText("");
        }
    }

    /**
     * A null bean removes the listeners from the picture and price. A non-null bean shares one
     * listener across picture, price and tag, so any of them opens the same page.
     */
    private void bindClickListener(int index, SearchStarAdGoodBean bean, String tag) {
        if (bean == null) {
            picViews[index].setOnClickListener(null);
            priceViews[index].setOnClickListener(null);
            return;
        }

        View.OnClickListener listener = view -> onGoodClick(tag, bean, view);

        picViews[index].setOnClickListener(listener);
        priceViews[index].setOnClickListener(listener);
        tagViews[index].setOnClickListener(listener);
    }

    /**
     * The route URL carries the keyword, title and qualifier, while the bundle carries the whole
     * filter info and a one-element list holding this cell's item id.
     */
    private void onGoodClick(String title, SearchStarAdGoodBean bean, View view) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", mFilterInfo.keyword);
        params.put("title", title);
        params.put("qualifier", bean.qualifier);

        ArrayList<String> itemList = new ArrayList<>();
        itemList.add(bean.itemId);

        Bundle bundle = new Bundle();
        bundle.putSerializable("filterInfo", mFilterInfo);
        bundle.putStringArrayList("requestedItemList", itemList);

        RouteUtils.route(itemView.getContext(), RouteUtils.getRouteURL("search/more_recommend_goods", params), bundle);

        trackRecommendClick(bean, title);
    }

    /**
     * Adds the base tracking data first, then the tag name and the qualifier as category, and
     * passes 0 as the tracker's last argument.
     */
    protected void trackRecommendClick(SearchStarAdGoodBean bean, String tagName) {
        Map<String, String> params = new HashMap<>();
        putBaseData(params);
        params.put("tagName", tagName);
        params.put("category", bean.qualifier);

        SearchTrackUtil.trackCollectCardClick(params, bean, 0);
    }

}
