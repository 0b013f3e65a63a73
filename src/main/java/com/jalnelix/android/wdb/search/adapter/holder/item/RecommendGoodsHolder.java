/*
 * Shows a "recommended goods" card of up to four slots, each with a picture, a price line and a
 * tag. The views are found once in the constructor and kept in parallel arrays. The slot index
 * ties each array to the same place in the layout. bind fills the first slots from the item's
 * recQualifiers and resets every remaining slot, so a recycled holder shows no stale goods. A
 * click on a filled slot routes to the more-recommend-goods page and then reports a tracking
 * event. Both steps read mFilterInfo from the base class, so it must be set before bind runs and
 * before any click.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.FeatureTag;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchStarAdGoodBean;
import com.jalnelix.android.wdb.search.util.ListUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.track2.SearchTrackUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商品推荐list
 */
public class RecommendGoodsHolder extends BaseSearchHolder {


    /**
     * Each id array matches the view array below it by index, so picIds[i] fills picViews[i]. All
     * of them have four entries, and the hard-coded bound of 4 used in this class relies on that.
     */
    private int[] picIds = {R.id.pic_one, R.id.pic_two, R.id.pic_three, R.id.pic_four};
    private int[] priceIds = {R.id.price_one, R.id.price_two, R.id.price_three, R.id.price_four};
    private WdImageView[] picViews = new WdImageView[4];
    private TextView[] priceViews = new TextView[4];
    private int[] tagIds = {R.id.tag_one, R.id.tag_two, R.id.tag_three, R.id.tag_four};
    private TextView[] tagViews = new TextView[4];
    private TextView recommendNameView;

    public RecommendGoodsHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_rec_list_single_v2, parent, false));
        recommendNameView = itemView.findViewById(R.id.recommend_name);
        for (int i = 0; i < 4; i++) {
            priceViews[i] = itemView.findViewById(priceIds[i]);
            picViews[i] = itemView.findViewById(picIds[i]);
            tagViews[i] = itemView.findViewById(tagIds[i]);
            // Only the price text is made bold; the picture and tag views keep the layout's
            // styling.
            AppUtil.setTypeface(Typeface.BOLD, priceViews[i]);
        }
    }

    public void bind(final SearchItem item) {
        // Returns without touching any view, so a recycled holder keeps what it showed before. The
        // check is on item.items, while the slots below are filled from recQualifiers.
        if (item == null || ListUtil.isEmpty(item.items)) {
            return;
        }
        final String tagTitle = item.tagTitle;
        // An empty title is shown as it is. Otherwise the header is the title in curly quotes
        // followed by the search keyword, so title "red" and keyword "dress" give “red”dress.
        if (TextUtils.isEmpty(item.tagTitle)) {
            recommendNameView.setText(item.tagTitle);
        } else {
            recommendNameView.setText("“" + tagTitle + "”" + mFilterInfo.keyword);
        }
        // Caps the filled slots at four: six qualifiers give 4, two give 2 and a null list gives
        // 0.
        int count = item.recQualifiers == null ? 0 : Math.min(4, item.recQualifiers.size());
        for (int i = 0; i < count; i++) {
            final SearchStarAdGoodBean bean = item.recQualifiers.get(i);
            picViews[i].load(bean.mainPic);
            bindQualifier(i, bean);
            bindFeatureTag(i, bean);
            bindClick(i, bean, tagTitle);
        }

        // Blanks the slots after the filled ones. With count 2, slots 2 and 3 get an empty
        // picture, empty price, hidden tag and no listeners on picture or price.
        for (int i = count; i < 4; i++) {
            picViews[i].load("");
            bindQualifier(i, null);
            bindFeatureTag(i, null);
            bindClick(i, null, tagTitle);
        }
    }

    private void bindFeatureTag(int position, SearchStarAdGoodBean bean) {
        // Hides the tag first, so a slot only shows a tag when a type-90 entry is found. When
        // several entries qualify, the last one's text wins.
        tagViews[position].setVisibility(View.GONE);
        if (bean != null && bean.tagList != null && bean.tagList.size() > 0) {
            for (FeatureTag tag : bean.tagList) {
                if (tag.type == 90) {
                    tagViews[position].setText(tag.data);
                    tagViews[position].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void bindQualifier(int position, SearchStarAdGoodBean bean) {
        if (bean != null) {
            priceViews[position].setText(bean.qualifier);
        } else {
            priceViews[position].setText("");
        }
    }


    /**
     * A null bean removes the listeners from the picture and price of that slot and returns early.
     */
    private void bindClick(int position, final SearchStarAdGoodBean bean, final String tagTitle) {
        if (bean == null) {
            picViews[position].setOnClickListener(null);
            priceViews[position].setOnClickListener(null);
            return;
        }

        // One listener per slot, shared by the picture, price and tag views. It captures this bean
        // and title but reads mFilterInfo when the click happens. The route URL carries keyword,
        // title and qualifier. The extras carry the filter object and a one-element list with this
        // item's id.
        View.OnClickListener onClickListener = view -> {
            Map<String, String> param = new HashMap<>();
            param.put("keyword", mFilterInfo.keyword);
            param.put("title", tagTitle);
            param.put("qualifier", bean.qualifier);
            ArrayList<String> requestItemList = new ArrayList<>();
            requestItemList.add(bean.itemId);
            Bundle extra = new Bundle();
            extra.putSerializable("filterInfo", mFilterInfo);
            extra.putStringArrayList("requestedItemList", requestItemList);
            RouteUtils.route(itemView.getContext(), RouteUtils.getRouteURL("search/more_recommend_goods", param), extra);
            reportClick(bean, tagTitle);
        };
        picViews[position].setOnClickListener(onClickListener);
        priceViews[position].setOnClickListener(onClickListener);
        tagViews[position].setOnClickListener(onClickListener);
    }

    /**
     * Adds the base tracking data, the tag title as tagName and the bean's qualifier as category,
     * then logs a card click with the bean and a fixed 0.
     */
    protected void reportClick(final SearchStarAdGoodBean bean, String tagTitle) {
        Map<String, String> params = new HashMap<>();
        putBaseData(params);
        params.put("tagName", tagTitle);
        params.put("category", bean.qualifier);
        SearchTrackUtil.trackCollectCardClick(params, bean, 0);
    }

}
