/*
 * Shows a tag recommendation card in the two-column results, with a header and three product
 * lines, each an image, name and price. bind sets the header from the category name, or else from
 * the tag and keyword, then bindLines fills up to three lines. A tap on a line opens the goods
 * detail page with the item's id and optional extras, then reports the click through the inherited
 * trackItemClick.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item.doublelines;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.TagRecommendHolder;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.util.PriceFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoubleTagRecommendHolder extends TagRecommendHolder {
    private TextView recommendNameText;
    /**
     * lineHolders and lineIds are parallel and sized three, matching the three line views in the
     * layout.
     */
    private RecommendLineHolder[] lineHolders = new RecommendLineHolder[3];
    private int[] lineIds = new int[]{R.id.line_one, R.id.line_two, R.id.line_three};

    public DoubleTagRecommendHolder(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_item_rcv_double_tag_recommend, parent, false));
        setBackground();
        recommendNameText = (TextView) itemView.findViewById(R.id.recommend_name);

        ViewGroup viewGroup;
        for (int i = 0; i < 3; i++) {
            RecommendLineHolder viewHolder = new RecommendLineHolder();
            viewGroup = (ViewGroup) itemView.findViewById(lineIds[i]);
            viewHolder.container = viewGroup;
            // Each line group must hold the image, the name and the price as children 0, 1 and 2.
            viewHolder.image = (WDImageView) viewGroup.getChildAt(0);
            viewHolder.nameText = (TextView) viewGroup.getChildAt(1);
            viewHolder.priceText = (TextView) viewGroup.getChildAt(2);
            lineHolders[i] = viewHolder;
        }
    }

    @Override
    public void bind(List<SearchItemDO> items, String tag, String categoryName) {
        // A non-empty category name is used as the header. Otherwise the header reads "#" + tag +
        // " " + keyword, so tag "dress" and keyword "red" give "#dress red".
        if (!TextUtils.isEmpty(categoryName))
            recommendNameText.setText(categoryName);
        else
            recommendNameText.setText("#" + tag + " " + mFilterInfo.keyword);

        bindLines(items, tag);
    }

    private void bindLines(List<SearchItemDO> items, final String tag) {
        for (int i = 0; i < lineHolders.length; i++) {
            if (i < items.size()) {
                final SearchItemDO item = items.get(i);
                if (lineHolders[i] != null) {
                    lineHolders[i].container.setVisibility(View.VISIBLE);
                    lineHolders[i].container.setClickable(true);
                    lineHolders[i].image.load(item.itemMainPic);
                    // itemPrice is divided by 100.0 before formatting, so 1999 reaches
                    // PriceFormatter as 19.99.
                    lineHolders[i].priceText.setText("￥" + PriceFormatter.format(item.itemPrice / 100.0));
                    lineHolders[i].container.setOnClickListener(v -> onItemClick(item, tag, v));
                    lineHolders[i].nameText.setText(item.itemName);
                }
            } else {
                lineHolders[i].container.setVisibility(View.INVISIBLE);
                lineHolders[i].container.setClickable(false);
            }
        }
    }

    private void onItemClick(SearchItemDO item, String tagName, View v) {
        // The id goes in under both product_id and itemId. adsk, spoor and top_pic_url are added
        // only when non-empty, and keyWord only when filter info is set.
        Map<String, String> params = new HashMap<>();
        params.put("product_id", item.itemId);
        params.put("itemId", item.itemId);
        if (!TextUtils.isEmpty(item.adsk)) {
            params.put("adsk", item.adsk);
        }
        if (!TextUtils.isEmpty(item.spoor)) {
            params.put("spoor", item.spoor);
        }
        if(mFilterInfo != null) {
            params.put("keyWord", mFilterInfo.keyword);
        }
        if (!TextUtils.isEmpty(item.itemMainPic)) {
            params.put("top_pic_url", item.itemMainPic);
        }
        WDBRoute.goodsDetail(itemView.getContext(), params);

        trackItemClick(item, tagName);
    }

    /**
     * Holds plain references to one line's views, filled in by the constructor.
     */
    private class RecommendLineHolder {
        View container;
        WDImageView image;
        TextView nameText;
        TextView priceText;
    }
}
