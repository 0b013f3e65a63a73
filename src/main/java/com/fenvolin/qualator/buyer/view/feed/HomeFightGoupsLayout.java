/*
 * Horizontal row of group-buy item cards built on AbsFeedHorizontalScrollTestB. setData stores the
 * jump URL, tracking params and page type, then passes the base class at most six items.
 * createView and bindView adapt the base's untyped calls to HomeFightGroupsView and its item bean,
 * and each card is built with the wdutParams and pageType held at that moment. createExtraView
 * builds a half-width card whose tap logs an event and opens jumpUrl.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.feed.FightGroupModel;
import com.fenvolin.qualator.buyer.model.feed.WdutParams;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 拼团日常商品列表view
 */
public class HomeFightGoupsLayout extends AbsFeedHorizontalScrollTestB {
    private final int maxShowCount = 6;// 可展示的最大个数，超出时再加一个"更多"
    private String jumpUrl;
    private WdutParams wdutParams;
    private int pageType;

    private int dataState = 0;// 设置数据后为1

    /**
     * datas must not be null. A longer list is cut to its first six items with a limit of seven,
     * one slot past them: 10 items give items 0 to 5 and limit 7, while 4 items go through
     * setDatas unchanged.
     */
    public void setData(List<FightGroupModel.FightGroupItemBean> datas, String jumpUrl, WdutParams wdutParams, int pageType) {
        this.wdutParams = wdutParams;
        this.jumpUrl = jumpUrl;
        this.pageType = pageType;
        dataState = 1;
        if (datas.size() > maxShowCount) {
            super.setDatasWithLimit(maxShowCount+1, datas.subList(0, maxShowCount));
        } else {
            super.setDatas(datas);
        }
    }

    public HomeFightGroupsView createItemView(Context context, int position) {
        return new HomeFightGroupsView(context, position, wdutParams, pageType);
    }

    @Override
    public View createExtraView(final Context context, int position) {
        // The extra card is half a normal card wide and the full card height.
        int width = Math.round(getResources().getDimension(R.dimen.wdb_fight_group_width)) / 2;
        int height = Math.round(getResources().getDimension(R.dimen.wdb_fight_group_height));

        final FeedCardMoreView view = new FeedCardMoreView(context, width, height);
        view.setOnCardMoreClickListener(new FeedCardMoreView.CardMoreClickListener() {
            @Override
            public void onClick(View view) {
                // An empty jumpUrl makes the tap do nothing; otherwise wdutParams must be set,
                // because its sourceType is read for the event.
                if (!TextUtils.isEmpty(jumpUrl)) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("url", jumpUrl);
                    map.put("from", String.valueOf(wdutParams.sourceType));
                    if(pageType == 31){
                    }
                    WDUT.commitClickEvent("find_item_more", map);
                    HybridRouter.open(context, jumpUrl);
                }
            }
        });
        return view;
    }

    public HomeFightGoupsLayout(Context context) {
        this(context, null);
    }

    public HomeFightGoupsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindItemView(HomeFightGroupsView view, FightGroupModel.FightGroupItemBean data, int position) {
        view.setData(data);
    }

    @Override
    public View createView(Context context, int position) {
        return createItemView(context, position);
    }


    @Override
    public void bindView(View view, Object data, int position) {
        // The casts hold only if each view came from createView and each datum is a
        // FightGroupItemBean.
        bindItemView((HomeFightGroupsView) view, (FightGroupModel.FightGroupItemBean) data, position);
    }
}
