/*
 * Shows a sideways-scrolling row of function shortcuts with a line indicator under it. bindData
 * creates the adapter on its first call. On later calls it returns early when the items are equal;
 * otherwise it replaces them, sets the adapter again, binds the indicator and calls the list's
 * report hook. The exposure listener reports the name, url, desc and identifier of each visible
 * item. GridItemDecoration2 adds a top margin to the second column of a two-span grid.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.exposure.listener.ExposureRecyclerScrollListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.collection.NonNullList;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.my.MineGVData;
import com.jalnelix.android.wdb.my.ui.adapter.MineGridAdapter;
import com.jalnelix.android.wdb.my.ui.widget.pagelayout.PagerGridRecyleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;

import java.util.HashMap;

public class MineGridView extends RelativeLayout {
    PagerGridRecyleView<ExposureRecyclerScrollListener> recyclerView;
    LineIndicator indicator;
    /**
     * Created in the first bindData; digitalMallTagEnabled is read only at that point, and later
     * values are ignored.
     */
    MineGridAdapter adapter;

    public MineGridView(Context context) {
        this(context, null);
    }

    public MineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.wdb_my_fragment_gridview, this);
        recyclerView = findViewById(R.id.recycler_view);
        indicator = findViewById(R.id.mp_line_indicator);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        LinearLayoutItemDecoration decoration = new LinearLayoutItemDecoration(getContext());
        // Adds an 8 dp right margin to each item.
        decoration.setRightMargin(AppUtil.DensityUtil.dip2px(getContext(), 8.0f));
        recyclerView.addItemDecoration(decoration);

        ExposureRecyclerScrollListener scrollListener = new ExposureRecyclerScrollListener(recyclerView);
        scrollListener.setTriggerRecycleToReport(new ExposureReportListener() {
            @Override
            public void triggerReport(int firstVisibleItem, int lastVisibleItem) {
                Log.i("Exposure_recycle","firstVisibleItem:"+firstVisibleItem+"__lastVisibleItem"+lastVisibleItem);
                reportExposure(firstVisibleItem, lastVisibleItem);
            }
        }, 500);
        scrollListener.openExpouseFilter();
        // setOnScrollListener sets the single legacy listener; listeners added with
        // addOnScrollListener are kept separately.
        recyclerView.setOnScrollListener(scrollListener);
        LogUtil.getLogger().d("MineGridView:" + recyclerView.getItemDecorationCount());
    }

    private void reportExposure(int firstVisibleItem, int lastVisibleItem) {
        LogUtil.getLogger().d("report--" + firstVisibleItem + ":" + lastVisibleItem);
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            // Stops at the first index past the items. Example: with 4 items and a visible range
            // of 2 to 6, only items 2 and 3 are reported.
            if (i >= adapter.items.size()) return;
            MineGVData item = adapter.items.get(i);
            HashMap<String, String> params = new HashMap<>(5);
            params.put("name", item.name);
            params.put("url", item.clickUrl);
            params.put("desc", item.desc);
            params.put("identifier", item.identifier);
            WDUT.trackExposure(params, WDUT.getCurPage(), "me_myfunction");
        }
    }

    public void bindData(NonNullList<MineGVData> items, boolean digitalMallTagEnabled) {
        // Three cases: no adapter, so create one and bind; items differ, so fall through and
        // rebind; items equal, so return with nothing redone, including the indicator and the
        // report.
        if (adapter == null) {
            adapter = new MineGridAdapter(digitalMallTagEnabled);
        } else if (adapter.items == null || !adapter.items.equals(items)) {
            // 数据不一样 刷新新数据
        } else {
            return;
        }
        adapter.replaceItems(items);
        // Setting the adapter again rebinds all rows from the new items.
        recyclerView.setAdapter(adapter);
        indicator.bindRecyclerView(recyclerView);
        // Called after the indicator is bound, so any report sees the new items.
        recyclerView.callReport();

        LogUtil.getLogger().d("MineGridView bindData:" + recyclerView.getItemDecorationCount());
    }

    /**
     * sideSpacing is stored but only topMargin is applied in this method.
     */
    static class GridItemDecoration2 extends BaseItemDecoration {
        int topMargin;
        int sideSpacing;

        public GridItemDecoration2(int spanCount, int topMargin, int sideSpacing) {
            super(spanCount);
            this.topMargin = topMargin;
            this.sideSpacing = sideSpacing;
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only a two-span GridLayoutManager is handled. The item in span index 1, the right
            // column, gets topMargin above it, and the rest keep the base offsets.
            if (spanCount == 2) {
                if (parent.getLayoutManager() instanceof GridLayoutManager && view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
                    GridLayoutManager.LayoutParams p = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                    if (p.getSpanIndex() == 1) {
                        outRect.top = topMargin;
                    }
                }
            }
        }
    }
}
