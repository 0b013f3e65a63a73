/*
 * Supplies frequently visited shops to the horizontal scroll base class, creating a
 * FrequentlyShopsItemView for each requested position and binding each one with the page index
 * from the latest setShopList call.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.model.feed.HistoryBaseShopInfo;

import java.util.List;

public class FrequentlyShopsScrollView extends AbsFeedHorizontalScrollTestB<HistoryBaseShopInfo> {

    private final int maxItems = 8;
    private int pageIndex;

    public FrequentlyShopsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrequentlyShopsScrollView(Context context) {
        this(context, null);
    }

    public void setShopList(List<HistoryBaseShopInfo> list, int pageIndex) {
        // Stored before the data reaches the base class, so any cell bound from then on uses this
        // page index.
        this.pageIndex = pageIndex;
        // More than 8 items are cut to the first 8 with a limit of 9, e.g. 12 items give items 0
        // to 7; exactly 8 or fewer go to setDatas as they are.
        if (list.size() > 8) {
            super.setDatasWithLimit(maxItems + 1, list.subList(0, maxItems));
        } else {
            super.setDatas(list);
        }
    }

    @Override
    public FrequentlyShopsItemView createView(Context context, int position) {
        return new FrequentlyShopsItemView(context, position);
    }

    @Override
    public void bindView(View itemView, HistoryBaseShopInfo info, int position) {
        FrequentlyShopsItemView view = (FrequentlyShopsItemView) itemView;
        view.bindData(info, pageIndex);
    }
}
