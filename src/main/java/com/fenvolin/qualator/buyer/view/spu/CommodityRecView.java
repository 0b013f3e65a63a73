/*
 * Shows a grid of recommended commodities under a header and reports which grid items are on
 * screen. bind wraps recItemList in a RecommendAdapter and attaches RecItemClickListener, hiding
 * the header when the model or its list is null. setPageItemId supplies the page id added to every
 * exposure event. reportExposure estimates the visible rows from this view's screen position and
 * the first child's height, then sends one event per item in that range. It therefore needs bind
 * to have run and the grid to be laid out.
 */
package com.fenvolin.qualator.buyer.view.spu;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.RecommendAdapter;
import com.fenvolin.qualator.buyer.analytics.ExposureTracker;
import com.fenvolin.qualator.buyer.model.commodity.RecommendCommodityModel;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.widget.ScrollableGridView;

import java.util.HashMap;
import java.util.List;

public class CommodityRecView extends LinearLayout {

    private ScrollableGridView recommendGrid;
    private RelativeLayout headerView;
    /**
     * The same list the adapter was built from. reportExposure indexes it by grid position.
     */
    List<WeiShopCommodityBean> commodities;
    private String pageItemId;
    private RecommendAdapter adapter;
    /**
     * The constructor's context, kept for building the adapter in bind.
     */
    private Context context;

    public CommodityRecView(Context context) {
        super(context);
        initView(context);
    }

    public CommodityRecView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommodityRecView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommodityRecView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setPageItemId(String pageItemId) {
        this.pageItemId = pageItemId;
    }

    /**
     * A null model hides the header and leaves the grid untouched. A null list also hides the
     * header, but the adapter and click listener are still set.
     */
    public void bind(RecommendCommodityModel recommendCommodities){
        if (null != recommendCommodities) {
            commodities =  recommendCommodities.recItemList;
            if (null == commodities) {
                headerView.setVisibility(GONE);
            }
            adapter = new RecommendAdapter(context, commodities);
            recommendGrid.setAdapter(adapter);
            recommendGrid.setOnItemClickListener(new RecItemClickListener(this));
        } else {
            headerView.setVisibility(GONE);
        }
    }

    private void initView(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.wdb_commodity_rec_view, this);
        recommendGrid = (ScrollableGridView) findViewById(R.id.trust_recommend_grid);
        headerView = (RelativeLayout) findViewById(R.id.recommend_header);
    }

    /**
     * location[1] is this view's top on screen. Nothing is reported while that top lies below the
     * screen height.
     */
    public void reportExposure(){
        int[] location = new int[2];
        getLocationOnScreen(location);
        int screenH = AppUtil.getScreenHeight(AppUtil.getAppContext());
        if(location[1] <= screenH) {
            if(recommendGrid != null && adapter != null && adapter.getCount() != 0) {
                int visibleRows = 0;
                int index = location[1];
                // The first child's height stands in for every row. If no child is laid out yet,
                // nothing is reported.
                View firstItemView = recommendGrid.getChildAt(0);
                if(firstItemView != null) {
                    int itemHeight = firstItemView.getHeight();
                    int firstRow = 0;
                    // A top at y 1000 with screen height 1920 and item height 300 gives 920 / 300
                    // = 3 visible rows from row 0. A top exactly at 0 gives 1920 / 300 = 6 rows
                    // from row 0.
                    if(index >= 0 && index < screenH) {
                        visibleRows = (screenH - index) / itemHeight;
                    } else if(index < 0){
                        firstRow = Math.abs(index) / itemHeight;
                        visibleRows = screenH / itemHeight;
                    }
                    int numColumns = recommendGrid.getNumColumns();
                    // Rows become item indices by multiplying by the column count. With 2 columns,
                    // first row 2 and 6 visible rows, items 4 through 15 are reported, capped by
                    // the adapter count.
                    int startItem = firstRow * numColumns;
                    int endItem = (firstRow + visibleRows) * numColumns;
                    for (int i = startItem; i < endItem && i < adapter.getCount(); i++){
                        WeiShopCommodityBean weiShopCommodityBean = commodities.get(i);
                        HashMap<String, String> eventDataMap = new HashMap<String,String>();
                        eventDataMap.put("pageItemId", pageItemId);
                        eventDataMap.put("itemId", weiShopCommodityBean.itemId);
                        eventDataMap.put("spoor", weiShopCommodityBean.spoor);
                        // One event is sent per visible item with the page item id, the item id
                        // and its spoor. The event code is passed as given.
                        ExposureTracker.trackEvent(2201,eventDataMap);
                    }
                }
            }
        }
    }

}
