/*
 * Shows a two-column staggered list of recommended goods for one item and shop, loaded page by
 * page. onCreate reads the item and shop ids from the intent, builds the views, then requests page
 * 1; each pull-up from the end asks for the page held in the page field. A successful reply
 * advances that field and appends items, an empty later page shows an end-of-list footer and
 * pauses loading, and a failure leaves the page unchanged so the next pull asks again. Items the
 * list reports as exposed are logged one by one as tracking events, skipping the shop header type.
 */
package com.jalnelix.android.wdb.goods.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.adapter.StaggeredRecommendAdapter;
import com.jalnelix.android.wdb.goods.bean.request.LeftSlipItemsReq;
import com.jalnelix.android.wdb.goods.bean.response.LeftSlipItemsResp;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.vidan.android.navtomain.ActivityStore;
import melrelor.api2.GoodsThorApi;

import java.util.HashMap;
import java.util.List;

public class GoodsHeadRecommendActivity extends AppCompatActivity {

    /**
     * View type of the shop header row; rows of this type are left out of the exposure events.
     */
    public static final int SHOP_REC_HEAD = 20001;

    private LinearLayout noDataLayout;
    private WDLoadingLayout loadingLayout;
    private WdRecyclerView recyclerView;
    private StaggeredRecommendAdapter adapter;
    private String itemId;
    private String shopId;
    private View statusBarView;
    /**
     * Next page number to request; starts at 1 and only goes up when a reply succeeds.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_goods_head_recommend_layout);
        readIntentExtras();
        initViews();
        page = 1;
        loadRecommendItems(itemId, shopId, page);
    }

    private void loadRecommendItems(String itemId, String shopId, final int page) {
        // Only the first page shows the full-screen loading view; later pages rely on the list's
        // own load indicator.
        if (page == 1) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showLoading();
        }
        LeftSlipItemsReq req = new LeftSlipItemsReq();
        req.itemId = itemId;
        req.sellerId = shopId;
        req.page = page;
        ThorManager.getInstance().getService(GoodsThorApi.class).getLeftSlipItems(req, new ThorLifecycleCallback<LeftSlipItemsResp>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, LeftSlipItemsResp resp) {
                handleRecommendResponse(thorStatus, resp);
            }

            // Uses the final page argument for the request being answered, not the field, to tell
            // the first page from later ones.
            public void handleRecommendResponse(ThorStatus thorStatus, LeftSlipItemsResp resp) {
                // Advances even when the reply holds no items, so the next pull asks for the page
                // after this one.
                GoodsHeadRecommendActivity.this.page++;
                if (page == 1) {
                    loadingLayout.setVisibility(View.GONE);
                    // An empty or null first page replaces the list with the no-data view instead
                    // of adding rows.
                    if (isListEmpty(resp.recItems)) {
                        showEmptyState();
                    } else {
                        adapter.addData(resp.recItems);
                        recyclerView.onRefreshComplete();
                        // Triggers the first round of exposure reporting once the first page is in
                        // the list.
                        recyclerView.callReport();
                    }
                } else {
                    if (!isListEmpty(resp.recItems)) {
                        adapter.addData(resp.recItems);
                        recyclerView.onRefreshComplete();
                    } else {
                        // An empty later page is taken as the end of the list.
                        showNoMoreFooter();
                    }
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                loadingLayout.setVisibility(View.GONE);
                // With no data shown yet, the failure shows the empty view; otherwise the rows
                // stay and only the load indicator is stopped.
                if (adapter.getData() == null || adapter.getData().size() == 0) {
                    loadingLayout.setVisibility(View.GONE);
                    showEmptyState();
                } else {
                    recyclerView.onRefreshComplete();
                }
            }
        });
    }

    private void showEmptyState() {
        noDataLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private boolean isListEmpty(List list) {
        // Treats null the same as an empty list.
        return list == null || list.size() <= 0;
    }

    private void readIntentExtras() {
        itemId = getIntent().getStringExtra("itemId");
        shopId = getIntent().getStringExtra("shopId");
    }

    private void initViews() {
        WDBStatusBarUtils.setLightThemeTranslucent(GoodsHeadRecommendActivity.this, Color.parseColor("#f8f8f8"));
        statusBarView = findViewById(R.id.status);
        adjustStatusBarHeight();
        noDataLayout = findViewById(R.id.no_data_layout);
        loadingLayout = findViewById(R.id.loading_view);
        recyclerView = findViewById(R.id.content_rcv);
        // Only pulling from the end is enabled, so loading happens at the bottom and pull-down
        // refresh does nothing.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        // A 65 dp top padding with clipping turned off lets rows scroll under the top area while
        // the first row starts below it.
        recyclerView.getContentView().setPadding(0, AppUtil.DensityUtil.dip2px(this, 65), 0, 0);
        recyclerView.getContentView().setClipToPadding(false);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
            }

            @Override
            public void onPullUpToRefresh() {
                loadRecommendItems(itemId, shopId, page);
            }
        });
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new StaggeredRecommendAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int start, int end) {
                // Both ends of the reported range are included; each row is cast to
                // RecommendItemModel, so the adapter must hold only that type.
                for (int i = start; i <= end; i++) {
                    RecommendItemModel recommendItemModel = (RecommendItemModel) adapter.getItem(i);
                    if (recommendItemModel.viewType != SHOP_REC_HEAD) {
                        TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder();
                        HashMap<String, String> args = new HashMap<>();
                        args.put("itemID", recommendItemModel.itemId);
                        args.put("shopId", recommendItemModel.sellerId);
                        args.put("spoor", recommendItemModel.spoor);
                        args.put("adsk", recommendItemModel.adsk);
                        // Each exposed item is sent as event 2201 tagged adItem with its item,
                        // shop, spoor and adsk values.
                        traceBuilder.setEventId(2201);
                        traceBuilder.setArg1("adItem");
                        traceBuilder.setArgs(args);
                        WDUT.commitEvent(traceBuilder);
                    }
                }
            }
        });
    }

    private void adjustStatusBarHeight() {
        // The status bar spacer is sized only on Lollipop and later, where the translucent status
        // bar lets content draw beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
            int statusHeight = AppUtil.getStatusHeight(this);
            params.height = statusHeight;
            statusBarView.setLayoutParams(params);
        }
    }

    private void showNoMoreFooter() {
        // Auto loading is paused before the footer is added, so reaching the end no longer sends
        // more page requests.
        recyclerView.pauseAutoLoading();
        TextView textView = new TextView(this);
        textView.setText("已经划到底咯 ~");
        textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        int padding = DensityUtils.dip2px(this, 15);
        textView.setPadding(0, padding, 0, padding);
        textView.setTextColor(Color.parseColor("#FFC0C0C0"));
        recyclerView.addFooterView(textView);
    }

    @Override
    public void finish() {
        // Lets ActivityStore check the app task before the activity closes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // The start is recorded after the activity is launched; startActivityIfNeeded below
        // records it before launching.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
