/*
 * Shows a horizontal strip of full-cut shop cards. setFullCutData stores the landing URL, tracking
 * parameters and type, then passes at most six items to the scroll base class. createView and
 * bindView are the overrides through which each item gets a HomeFullCutView, and createExtraView
 * supplies a trailing "more" card. createFullCutView reads wdutParams and fullCutType when it
 * builds a card, so these fields need to be set before any cards are created.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.feed.FeedFullCutModel;
import com.fenvolin.qualator.buyer.model.feed.WdutParams;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFullCutLayout extends AbsFeedHorizontalScrollTestB {

    private final int maxItems = 6;//最多展示6个
    private WdutParams wdutParams;
    private String url;
    private int fullCutType;

    public HomeFullCutLayout(Context context) {
        this(context, null);
    }

    public HomeFullCutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * items must not be null, since its size is read. With nine items, only the first six are
     * passed, together with a limit of seven; with six or fewer, the list is passed through
     * unchanged.
     */
    public void setFullCutData(List<FeedFullCutModel.FullCutItemBean> items, String url, WdutParams utParams, int fullCutType) {
        this.wdutParams = utParams;
        this.url = url;
        this.fullCutType = fullCutType;
        if (items.size() > maxItems) {
            super.setDatasWithLimit(maxItems + 1, items.subList(0,maxItems));
        } else {
            super.setDatas(items);
        }
    }

    @Override
    public void bindView(View v, Object o, int position) {
        // The casts assume that the view came from createView and the item came from the list
        // given to setFullCutData.
        bindItem((HomeFullCutView)v, (FeedFullCutModel.FullCutItemBean) o, position);
    }

    @Override
    public View createView(Context mContext, int position) {
        return createFullCutView(mContext, position);
    }

    public HomeFullCutView createFullCutView(Context mContext, int position) {
        return new HomeFullCutView(mContext, position, wdutParams, fullCutType);
    }

    public void bindItem(HomeFullCutView homeFullCutView, FeedFullCutModel.FullCutItemBean itemBean,int position) {
        homeFullCutView.setData(itemBean);
    }

    @Override
    public View createExtraView(Context mContext, int position) {
        // The more card is half the width of a normal card (240dp / 2 = 120dp) and has the same
        // 133dp height.
        FeedCardMoreView view = new FeedCardMoreView(mContext, AppUtil.DensityUtil.dip2px(mContext, 240) /2, AppUtil.DensityUtil.dip2px(mContext, 133));
        view.setOnCardMoreClickListener(new FeedCardMoreView.CardMoreClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is logged or opened when no URL was supplied. When there is a URL,
                // wdutParams is read for its source type, so it must be set as well.
                if (!TextUtils.isEmpty(url)){
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("url", url);
                    params.put("from", String.valueOf(wdutParams.sourceType));
                    // Type 31 logs find_reduceshop_more; any other type logs find_themeshop_more.
                    WDUT.commitClickEvent(fullCutType == 31 ? "find_reduceshop_more" : "find_themeshop_more", params);
                    HybridRouter.openPage(mContext, url);
                }

            }
        });
        return view;
    }
}
