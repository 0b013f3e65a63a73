/*
 * Shows a recommendation card with up to four qualifier slots, each with a picture, qualifier text
 * and an optional tag. bind sets the header, fills one slot per entry of recQualifiers and resets
 * the remaining slots, so a recycled holder keeps nothing from an earlier item. Tapping a filled
 * slot routes to the more-recommend-goods page with the keyword, title, qualifier, the current
 * filter info and the tapped item id, then sends a collect-card click event.
 */
package melrelor.search;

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
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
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
 * 商品推荐列表
 */
public class RecommendListHolder2 extends BaseSearchHolder {

    private TextView recommendNameView;
    private TextView[] priceViews = new TextView[4];
    private WdImageView[] picViews = new WdImageView[4];

    private TextView[] tagViews = new TextView[4];
    /**
     * The id arrays run parallel to the view arrays: index i in each refers to the same slot.
     */
    private int[] tagIds = {R.id.tag_one, R.id.tag_two, R.id.tag_three, R.id.tag_four};

    private int[] picIds = {R.id.pic_one, R.id.pic_two, R.id.pic_three, R.id.pic_four};
    private int[] priceIds = {R.id.price_one, R.id.price_two, R.id.price_three, R.id.price_four};

    public RecommendListHolder2(ViewGroup parent, LayoutInflater inflater) {
        super(inflater.inflate(R.layout.wdb_search_rec_list_v2, parent, false));

        recommendNameView = itemView.findViewById(R.id.recommend_name);

        for (int i = 0; i < 4; ++i) {
            priceViews[i] = itemView.findViewById(priceIds[i]);
            picViews[i] = itemView.findViewById(picIds[i]);
            tagViews[i] = itemView.findViewById(tagIds[i]);
            // Prices are made bold once here, not on each bind.
            AppUtil.setTypeface(Typeface.BOLD, priceViews[i]);
        }
    }

    public void bind(final SearchItem item) {
        // The guard tests item.items, while the slots are filled from recQualifiers; a card with
        // items but no qualifiers binds four empty slots.
        if (item == null || ListUtil.isEmpty(item.items)) {
            return;
        }

        final String tagTitle = item.tagTitle;
        // An empty tagTitle leaves the header empty. Otherwise the title is wrapped in curly
        // quotes and followed by the keyword, so title "cotton" with keyword "shirt" shows
        // “cotton”shirt.
        if (TextUtils.isEmpty(item.tagTitle)) {
            recommendNameView.setText(item.tagTitle);
        } else {
            recommendNameView.setText("“" + tagTitle + "”" + mFilterInfo.keyword);
        }

        // can show only 4 items
        int itemsSize = item.recQualifiers == null ? 0 : Math.min(4, item.recQualifiers.size());
        for (int i = 0; i < itemsSize; ++i) {
            final SearchStarAdGoodBean data = item.recQualifiers.get(i);
            picViews[i].load(data.mainPic);

            bindQualifier(i, data);
            bindClickListener(i, data, tagTitle);

            bindTags(i, data);
        }

        // clear the remaining slots
        for (int i = itemsSize; i < 4; ++i) {
            // With six qualifiers, all four slots are filled and this loop is skipped; with two,
            // slots 0 and 1 are filled and slots 2 and 3 are cleared here.
            picViews[i].load("");
            bindQualifier(i, null);
            bindClickListener(i, null, tagTitle);

            bindTags(i, null);
        }
    }

    /**
     * The tag view is hidden first so an earlier bind cannot leave it showing. If several tags
     * have type 90, the last one's text is the one shown.
     */
    private void bindTags(int i, SearchStarAdGoodBean data) {
        tagViews[i].setVisibility(View.GONE);
        if (data != null && data.tagList != null && data.tagList.size() > 0) {
            for (FeatureTag tag : data.tagList) {
                // only tags of type 90 are shown
                if (tag.type == 90) {
                    tagViews[i].setText(tag.data);
                    tagViews[i].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void bindQualifier(int index, final SearchStarAdGoodBean data) {
        if (data != null) {
            priceViews[index].setText(data.qualifier);
        } else {
            priceViews[index].setText("");
        }
    }

    /**
     * The picture, qualifier and tag of a filled slot share one listener, so all three lead to the
     * same click handling for that slot.
     */
    private void bindClickListener(int index, final SearchStarAdGoodBean data, final String tagTitle) {
        if (data == null) {
            picViews[index].setOnClickListener(null);
            priceViews[index].setOnClickListener(null);
        } else {
            View.OnClickListener listener = v -> onRecommendClick(tagTitle, data, v);
            picViews[index].setOnClickListener(listener);
            priceViews[index].setOnClickListener(listener);
            tagViews[index].setOnClickListener(listener);
        }
    }

    /**
     * The route URL carries keyword, title and qualifier as parameters. The filter info and a
     * one-element list holding the tapped item id travel in the Bundle passed to route.
     */
    private void onRecommendClick(String tagTitle, SearchStarAdGoodBean data, View v) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", mFilterInfo.keyword);
        params.put("title", tagTitle);
        params.put("qualifier", data.qualifier);
        ArrayList<String> items = new ArrayList<>();
        items.add(data.itemId);

        Bundle extra = new Bundle();
        extra.putSerializable("filterInfo", mFilterInfo);
        extra.putStringArrayList("requestedItemList", items);

        String uri = RouteUtils.getRouteURL("search/more_recommend_goods", params);
        RouteUtils.route(itemView.getContext(), uri, extra);

        // track
        trackRecommendClick(data, tagTitle);
    }

    /**
     * Adds the base fields from putBaseData, then the tag title as tagName and the qualifier as
     * category, and passes 0 as the last argument to trackCollectCardClick.
     */
    protected void trackRecommendClick(SearchStarAdGoodBean datas, String tagTitle) {
        Map<String, String> params = new HashMap<>();
        putBaseData(params);
        params.put("tagName", tagTitle);
        params.put("category", datas.qualifier);
        SearchTrackUtil.trackCollectCardClick(params, datas, 0);
    }

}
