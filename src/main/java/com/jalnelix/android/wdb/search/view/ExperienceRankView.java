/*
 * Shows a "近7天…篇心得" ranking block: a keyword title above up to three fixed item slots taken from
 * the inflated layout. setData fills one slot for each ranked item with its image, bold price and
 * experience count. It logs an exposure for each item and makes each slot open a tips feed for
 * that item when tapped. Slots with no item are set INVISIBLE, so the row keeps its width.
 */
package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.model.response.saying.ExperienceResult;
import com.jalnelix.android.wdb.search.util.PriceFormatter;
import com.jalnelix.android.wdb.search.util.SearchTrackingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 神仙经验笔记组件
 */
public class ExperienceRankView extends FrameLayout {

    protected LinearLayout imgsContent;
    /**
     * Always holds exactly three holders, one for each of the first three children of imgsContent.
     * The layout must provide at least that many.
     */
    protected List<RankItemHolder> imageHolderList;


    private TextView tvKeyword;


    public ExperienceRankView(Context context) {
        super(context);
        init(null, 0);
    }

    public ExperienceRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ExperienceRankView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.wdb_search_view_experience_rank, this);
        tvKeyword = (TextView) findViewById(R.id.tv_keyword);
        imgsContent = (LinearLayout) findViewById(R.id.imgs_content);
        initImageHolderList();
    }

    protected void initImageHolderList() {
        imageHolderList = new ArrayList<>();
        imageHolderList.add(getImageHolder((ViewGroup) imgsContent.getChildAt(0)));
        imageHolderList.add(getImageHolder((ViewGroup) imgsContent.getChildAt(1)));
        imageHolderList.add(getImageHolder((ViewGroup) imgsContent.getChildAt(2)));
    }


    protected void setPrice(SearchItemDO searchItemDO, RankItemHolder wdHolder) {
        // Divides itemPrice by 100 before formatting. For example, 1990 gives
        // PriceFormatter.format(19.9) after the "¥" sign.
        String priceStr = "¥" + PriceFormatter.format(searchItemDO.itemPrice / 100d);

        SpannableString price = new SpannableString(priceStr);
        try {
            // Bolds the whole price string, including the currency sign.
            price.setSpan(new StyleSpan(Typeface.BOLD), 0, priceStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        wdHolder.priceTextview.setText(price);
    }

    /**
     * The container's children are read by index: 0 is the image, 2 is the description and 3 is
     * the price. Child 1 is not used. Changing the item layout's child order breaks these casts.
     */
    protected RankItemHolder getImageHolder(ViewGroup container) {
        RankItemHolder wdHolder = new RankItemHolder();
        wdHolder.content = container;
        wdHolder.wdImageView = (WDImageView) container.getChildAt(0);
        wdHolder.desTextview = (TextView) container.getChildAt(2);
        wdHolder.priceTextview = (TextView) container.getChildAt(3);
        AppUtil.setTypeface(Typeface.BOLD,wdHolder.priceTextview);
        return wdHolder;
    }

    /**
     * rankView must not be null; items may be null or empty. Slots are re-shown here, so a slot
     * hidden by an earlier call becomes visible again if new data covers it.
     */
    public void setData(ExperienceResult.RankView rankView, String keyword) {

        tvKeyword.setText(keyword);

        if (!CollectionUtil.isEmpty(rankView.items)) {
            // Stops at the smaller of three and the item count. Five items fill three slots; two
            // items fill slots 0 and 1.
            for (int i = 0; i < imageHolderList.size() && i < rankView.items.size(); i++) {
                // Copies i into a variable that does not change, so the click listener can capture
                // the rank.
                int finalI = i;
                RankItemHolder wdHolder = imageHolderList.get(i);
                SearchItemDO searchItemDO = rankView.items.get(i);
                wdHolder.content.setVisibility(VISIBLE);

                // Ranks start at 1, so the first slot reports rank 1. The click event uses the
                // same numbering.
                expose(searchItemDO, i + 1);

                wdHolder.content.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> args = new HashMap<>(3);
                        args.put("itemId", searchItemDO.itemId);
                        args.put("exp_num", searchItemDO.latestExperienceNum);
                        args.put("rank", (finalI + 1) + "");
                        WDUT.trackClickEvent("exp_seven_click", args);
                        // Opens the tips feed with the item's itemId, adsk and spoor as query
                        // parameters, without encoding them.
                        Nav.from(getContext()).toUri(
                                "weidianbuyer://wdb/buyer_tips_feed?itemId=" + searchItemDO.itemId + "&adsk=" + searchItemDO.adsk + "&spoor=" + searchItemDO.spoor);
                    }
                });
                wdHolder.wdImageView.load(searchItemDO.itemMainPic);
                setPrice(searchItemDO, wdHolder);
                wdHolder.desTextview.setText("近7天" + searchItemDO.latestExperienceNum + "篇心得");
            }
        }


        // Starts after the last filled slot and hides the rest. With two items only slot 2 is
        // hidden; with null or empty items all three are hidden.
        for (int i = CollectionUtil.isEmpty(rankView.items) ? 0 : rankView.items.size();
             i < imageHolderList.size(); i++) {
            RankItemHolder wdHolder = imageHolderList.get(i);
            wdHolder.content.setVisibility(INVISIBLE);
        }
    }

    private void expose(SearchItemDO searchItemDO, int rank) {
        SearchTrackingHelper.trackExperienceExposure(searchItemDO,rank);
    }

    protected static class RankItemHolder {
        View content;
        WDImageView wdImageView;
        TextView priceTextview;
        TextView desTextview;
    }
}
