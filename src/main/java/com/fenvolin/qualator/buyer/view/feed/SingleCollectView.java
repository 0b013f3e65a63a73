/*
 * Shows a collection of shops as a horizontal row of HomeShopCellView cells plus an extra "more"
 * card, by overriding the base class's createView, bindView and createExtraView hooks. bind stores
 * the group name, id, creator and tracking params in fields, and later cell creation and the
 * more-card click read those fields. It then passes the shop list to the base class, trimmed to
 * six when the collection has more elements.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.model.feed.SingleCollectBean;
import com.fenvolin.qualator.buyer.model.feed.WdutParams;
import com.fenvolin.qualator.buyer.model.shop.HomeTagShopBean;
import com.fenvolin.qualator.buyer.view.shop.HomeShopCellView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleCollectView extends AbsFeedHorizontalScrollTestB {

    /**
     * Style passed to each new HomeShopCellView: 0 from the constructor, and 2 once bind has
     * received shops.
     */
    private int cellStyle;

    private String groupName;

    private String groupId;

    private String creatorId;

    /**
     * Number of shops handed to the base class when the collection holds more elements than this.
     */
    private final int pageSize = 6;

    private WdutParams params;

    @Override
    public void bindView(View view, Object data, int position) {
        bindShopCell((HomeShopCellView) view, (HomeTagShopBean) data, position);
    }

    @Override
    public View createView(Context context, int position) {
        return createShopCell(context, position);
    }

    public SingleCollectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cellStyle = 0;
    }

    public SingleCollectView(Context context) {
        this(context, null);
    }

    /**
     * Null data or an empty shop list returns before any field changes. The fields are set before
     * setDatas or setDatasWithLimit because createShopCell reads groupId, cellStyle and params.
     */
    public void bind(SingleCollectBean data, WdutParams params) {

        if (data == null || data.shops == null || data.shops.isEmpty()) {
            return;
        }


        groupName = data.groupName;
        groupId = String.valueOf(data.groupId);
        this.params = params;
        if (data.creator != null) {
            creatorId = data.creator.userId;
        }
        List<HomeTagShopBean> shops = data.shops;

        cellStyle = 2;

        // Trimming happens only when eleNum exceeds 6 and at least 6 shops arrived. For example,
        // eleNum 20 with 9 shops gives the first 6 shops and a limit of 7. With eleNum 5, or with
        // only 4 shops, the list is passed unchanged.
        if (data.eleNum > pageSize && shops.size() >= pageSize) {
            try {
                shops = shops.subList(0, pageSize);
            } catch (Exception e) {
            }
            super.setDatasWithLimit(pageSize + 1, shops);
        } else {
            super.setDatas(shops);
        }
    }


    public HomeShopCellView createShopCell(Context context, int position) {
        return new HomeShopCellView(context, position, groupId, cellStyle, params);
    }

    public void bindShopCell(HomeShopCellView view, HomeTagShopBean data, int position) {
        view.setData(data);
    }

    @Override
    public View createExtraView(Context context, int position) {
        FeedCardMoreView feedCardMoreView = new FeedCardMoreView(context);
        // The tap logs "find_scard_collect_more" with groupId, the params' sourceType as "from",
        // spoor and pageIndex. It then opens the collection with the group id, name and creator id
        // stored by bind.
        feedCardMoreView.setOnCardMoreClickListener(new FeedCardMoreView.CardMoreClickListener() {
            @Override
            public void onClick(View view) {


                Map<String, String> properties = new HashMap<>();
                properties.put("groupId", groupId);
                properties.put("from", params.sourceType);
                properties.put("spoor", params.spoor);
                properties.put("pageIndex", params.pageIndex + "");
                WDUT.commitClickEvent("find_scard_collect_more", properties);

                Map<String, String> param = new HashMap<>();
                param.put("name", groupName);
                param.put("id", groupId);
                WDBRoute.syveVan(view.getContext(), groupId, groupName, creatorId);
            }
        });
        return feedCardMoreView;
    }
}
