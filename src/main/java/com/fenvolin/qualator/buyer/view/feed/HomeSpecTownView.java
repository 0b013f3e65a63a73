/*
 * Lays out towns two to a column in a horizontal strip, each column a HomeTownItemView bound from
 * one TownPair. bindPair gives every town a flat position for click tracking and, on the ninth
 * column, can swap the second town for a button leading to the full town list.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.model.feed.HomeTownDo;
import com.fenvolin.qualator.buyer.model.feed.WdutParams;

import java.util.List;

public class HomeSpecTownView extends AbsFeedHorizontalScrollTestB<HomeSpecTownView.TownPair> {
    private List<TownPair> pairs;
    private WdutParams wdutParams;
    private int townCount;
    private final int itemsPerRow = 9;


    public HomeSpecTownView(Context context) {
        this(context, null);
    }

    public HomeSpecTownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View createView(Context parent, int index) {
        return createItemView(parent, index);
    }

    @Override
    public void bindView(View view, TownPair data, int index) {
        bindPair((HomeTownItemView) view, data, index);
    }

    public HomeTownItemView createItemView(Context context, int index) {
        return new HomeTownItemView(context);
    }

    public void bindPair(HomeTownItemView view, TownPair pair, int index) {
        HomeTownDo t1 = pair.getTowns()[0];
        HomeTownDo t2 = null;
        boolean showMore = false;
        // Column index 8 turns into a more button when the pairs could hold more towns than
        // townCount: with 9 pairs and townCount 17, 18 > 17, so the button takes the second town's
        // place and t2 stays null.
        if(index == (itemsPerRow - 1) && datas.size() * 2 > townCount){
            showMore = true;
        }else{
            t2 = pair.getTowns()[1];
        }

        // 初始化index，街埋点上报使用
        t1.index = index * 2;
        if(t2 != null){
        t2.index = index * 2 + 1;
        }
        // The page index is passed only when tracking params exist; otherwise the view keeps its
        // earlier value.
        if(wdutParams!=null){
        view.setPageIndex(wdutParams.pageIndex);
        }
        view.bindTowns(t1, t2,showMore);
    }

    /**
     * Holds the two towns of one column; a slot that is never assigned stays null.
     */
    public static class TownPair {
        HomeTownDo[] towns = new HomeTownDo[2];

        public HomeTownDo[] getTowns() {
            return towns;
        }
    }
}
