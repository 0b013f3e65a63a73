/*
 * Shows one tag's shops as a horizontal strip of shop cells, capped at six, followed by a card
 * that opens the tag's detail page. setTagData stores the tag id, name and tracking params before
 * handing the shop list to the inherited setDatas or setDatasWithLimit, so each cell built through
 * createShopCellView picks up those fields and loadState in its constructor. The more card reads
 * tagId, tagName and wdutParams only when clicked, so it uses the values of the latest setTagData
 * call that got past the guard.
 */
package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.model.feed.SingleTagBean;
import com.fenvolin.qualator.buyer.model.feed.WdutParams;
import com.fenvolin.qualator.buyer.model.shop.HomeTagShopBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.shop.HomeShopCellView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeSingleTagView extends AbsFeedHorizontalScrollTestB<HomeTagShopBean> {

    private int loadState = 0;
    private WdutParams wdutParams;
    private String tagId;
    private String tagName;
    private final int displayLimit = 6;

    public HomeSingleTagView(Context context) {
        this(context,null);
    }

    public HomeSingleTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagData(SingleTagBean data,WdutParams wdutParams) {
        // Null data or an empty shop list returns at once and leaves the strip and every stored
        // field as they were.
        if(data==null||data.shops==null||data.shops.isEmpty()){
            return;
        }
        tagName = data.tag;
        tagId = data.tagId;
        this.wdutParams = wdutParams;
        List<HomeTagShopBean> shops = data.shops;
        // Set before the list is handed over, because new cells receive loadState through
        // createShopCellView.
        loadState = 1;
        // The cap applies only when the reported total exceeds six and at least six shops arrived:
        // shopNum 10 with 8 shops passes the first 6 with a limit of 7, while shopNum 10 with 4
        // shops, or shopNum 6 with 6 shops, passes the whole list.
        if (data.shopNum > displayLimit && shops.size() >= displayLimit) {
            // 超过最大展示数时只取前 displayLimit 个
            super.setDatasWithLimit(displayLimit + 1, shops.subList(0, displayLimit));
        } else {
            super.setDatas(shops);
        }
    }

    @Override
    public View createView(Context parent, int index) {
        return createShopCellView(parent, index);
    }

    @Override
    public void bindView(View view, HomeTagShopBean data, int index) {
        bindShopCell((HomeShopCellView) view, data, index);
    }

    @Override
    public View createExtraView(Context parent, int index) {
        FeedCardMoreView moreView = new FeedCardMoreView(parent);
        moreView.setOnCardMoreClickListener(new FeedCardMoreView.CardMoreClickListener() {
            @Override
            public void onClick(View clickTarget) {
                // Reports the click with the tag id and the source, spoor and page fields, then
                // routes to tag detail with the name and id.
                Map<String, String> params = new HashMap<>();
                params.put("tagId", tagId);
                params.put("from", wdutParams.sourceType);
                params.put("spoor",wdutParams.spoor);
                params.put("pageIndex",wdutParams.pageIndex+"");
                WDUT.commitClickEvent("onetag_tag", params);
                Bundle bundle = new Bundle();
                bundle.putString("tagName", tagName);
                bundle.putString("tagId", tagId);
                WDBRoute.shopTagDetail(AppUtil.getAppContext(), bundle);
            }
        });
        return moreView;
    }

    public HomeShopCellView createShopCellView(Context context, int index) {
        return new HomeShopCellView(context,index,tagId,loadState,wdutParams);
    }

    /**
     * Only the shop data is bound here; tag id, loadState and tracking params were fixed when the
     * cell was created.
     */
    public void bindShopCell(HomeShopCellView shopCellView, HomeTagShopBean data, int index) {
        shopCellView.setData(data);
    }
}
