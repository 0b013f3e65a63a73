/*
 * Binds a rank card in the search results: a title, a recommend count with the number in bold, and
 * up to four product tiles taken from a RankInfo. The constructor inflates the layout and caches
 * the title, count and image-row views. initItemViews then wraps the first four children of the
 * image row in ItemHolder objects, so the row needs ViewGroup children at those indexes. On each
 * call, bindRankInfo fills the tiles in order and hides the unused ones. It also sets a card click
 * that navigates to the jump URL and reports a click event with the chart name, URL, card type and
 * picture ids.
 */
package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.model.response.productsearch.RankInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.util.PriceFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.track2.SearchTrackHelper;

/**
 * 商品排行榜卡片
 */
public class RankCardHolder extends BaseSearchHolder {

    protected TextView titleView;
    protected TextView recommendNumberView;
    protected LinearLayout imagesContainer;
    /**
     * One ItemHolder per product tile, in the same order as the image row's children; its size
     * caps how many items bindRankInfo can show.
     */
    protected List<ItemHolder> itemViews;

    public RankCardHolder(ViewGroup parent, LayoutInflater inflater, int layoutId) {
        super(inflater.inflate(layoutId, parent, false));
        setBackground();
        titleView = itemView.findViewById(R.id.title_tv);
        recommendNumberView = itemView.findViewById(R.id.recommend_number_tv);
        imagesContainer = itemView.findViewById(R.id.imgs_content);
        initItemViews();
    }

    /**
     * Slot order here decides which item goes into which tile: item 0 goes to child 0, and so on
     * up to child 3.
     */
    protected void initItemViews() {
        // 初始化商品视图（四个）
        itemViews = new ArrayList<>();
        itemViews.add(createItemHolder((ViewGroup) imagesContainer.getChildAt(0)));
        itemViews.add(createItemHolder((ViewGroup) imagesContainer.getChildAt(1)));
        itemViews.add(createItemHolder((ViewGroup) imagesContainer.getChildAt(2)));
        itemViews.add(createItemHolder((ViewGroup) imagesContainer.getChildAt(3)));
    }

    /**
     * Rebinds every view and replaces the click listener on each call, because a recycled holder
     * still shows its previous content; rankInfo must not be null.
     */
    public void bindRankInfo(final RankInfo rankInfo) {
        // 绑定标题
        titleView.setText(rankInfo.name);

        // 绑定推荐人数
        String numString = StringUtil.getSoldNumString(rankInfo.sold);
        // If numString is "120", the text is "120人推荐" and the bold span covers indexes 0 to 3, so
        // only the number is bold.
        String recommendString = numString + "人推荐";
        SpannableString spanString = new SpannableString(recommendString);
        StyleSpan spanBold = new StyleSpan(Typeface.BOLD);
        // INCLUSIVE_EXCLUSIVE lets the span grow with text inserted at its start but not at its
        // end, so the suffix stays regular weight.
        spanString.setSpan(spanBold, 0, numString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        recommendNumberView.setText(spanString);

        // The listener captures this call's rankInfo, so after a rebind a tap opens the new chart
        // and not an earlier one.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.from(itemView.getContext()).toUri(rankInfo.jumpUrl);

                Map params = new HashMap<>();
                params.put("chartName", rankInfo.name);
                params.put("url", rankInfo.jumpUrl);
                // The view type is read when the tap happens and sent as a string.
                params.put("cardType", getItemViewType() + "");
                String imgIds = SearchTrackHelper.joinPictureIds(rankInfo.items);
                if (!TextUtils.isEmpty(imgIds)) {
                    params.put("imgId", imgIds);
                }
                // picSpoor is taken only from the first item, and only when the list is non-empty,
                // that item is non-null and its value is non-empty.
                if (!CollectionUtil.isEmpty(rankInfo.items) && rankInfo.items.get(0) != null
                        && !TextUtils.isEmpty(rankInfo.items.get(0).picSpoor)) {
                    params.put("picSpoor", rankInfo.items.get(0).picSpoor);
                }
                WDUT.commitClickEvent("SS_chart", params);
            }
        });

        // 绑定商品信息
        if (CollectionUtil.isEmpty(rankInfo.items)) {
            // 如果没有商品，直接隐藏所有商品视图
            for (ItemHolder holder : itemViews) {
                // INVISIBLE rather than GONE keeps the tiles' space, so the card keeps its height
                // when there are no items.
                holder.rootView.setVisibility(View.INVISIBLE);
            }
            return;
        }

        // i is declared outside the loop so the second loop starts at the first unfilled tile;
        // with 2 items, tiles 0 and 1 are shown and tiles 2 and 3 are hidden, and with 6 items
        // only the first 4 appear.
        int i = 0;
        for (; i < itemViews.size() && i < rankInfo.items.size(); i++) {
            ItemHolder holder = itemViews.get(i);
            SearchItemDO item = rankInfo.items.get(i);
            // Set back to VISIBLE because an earlier bind of this reused holder may have hidden
            // the tile.
            holder.rootView.setVisibility(View.VISIBLE);
            holder.picView.load(item.itemMainPic);
            bindItemPrice(item, holder);
        }
        for (; i < itemViews.size(); i++) {
            itemViews.get(i).rootView.setVisibility(View.INVISIBLE);
        }
    }

    // 绑定商品售价
    protected void bindItemPrice(SearchItemDO item, ItemHolder holder) {
        // itemPrice is divided by 100D as a double, so 1999 becomes 19.99 before formatting, with
        // the yen sign in front.
        String price = "¥" + PriceFormatter.formatPrice(item.itemPrice / 100D);
        SpannableString spanString = new SpannableString(price);
        try {
            // The span covers the whole string, sign included; if setting it throws, the trace is
            // printed and the text is still set without the span.
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, price.length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.priceView.setText(spanString);
    }

    // 初始化每个商品视图的 child 变量
    protected ItemHolder createItemHolder(ViewGroup itemRootView) {
        // Child positions are fixed: child 0 must be a WDImageView and child 2 a TextView, and
        // child 1 is not read here.
        ItemHolder holder = new ItemHolder();
        holder.rootView = itemRootView;
        holder.picView = (WDImageView) itemRootView.getChildAt(0);
        holder.priceView = (TextView) itemRootView.getChildAt(2);
        AppUtil.setTypeface(Typeface.BOLD, holder.priceView);
        return holder;
    }

    // 商品视图 holder
    public static class ItemHolder {
        View rootView;
        WDImageView picView;
        TextView priceView;

        protected ItemHolder() {
        }
    }
}
