/*
 * Shows a paged list of dynamic detail entries in a pull-to-refresh recycler list, with data
 * supplied by DynamicDetailViewModel. onCreate inflates the layout, wires the views and LiveData
 * observers in initViews, then requests the first batch behind a loading indicator. Results arrive
 * through detailData and errorData, which route to showDetail and handleError. Pulling up from the
 * end of the list and the retry button both call fetchFeedList again. Visible item ranges are
 * reported as exposure events, and the finish and start-activity overrides notify ActivityStore.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.collect.DynamicDetailBean;
import com.jalnelix.android.wdb.my.thor.model.collect.DynamicDetailResponse;
import com.jalnelix.android.wdb.my.ui.adapter.DynamicDetailAdapter;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.vidan.android.navtomain.ActivityStore;

import java.util.HashMap;

import melrelor.feed3.DynamicDetailViewModel;

/**
 * @desc: 动态详情
 */
public class ProductDynamicActivity extends DefaultActivity implements WDLoadingLayout.OnRetryListener, OnRefreshListener {

    protected DynamicDetailAdapter adapter;

    protected WdRecyclerView recyclerView;

    protected WDLoadingLayout loadingLayout;

    private DynamicDetailViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_my_activity_product_dynamic);
        // initViews must run before loadData, because requestData uses loadingLayout and
        // viewModel, which stay null until initViews assigns them.
        initViews();
        loadData();
    }

    private void loadData() {
        requestData();
    }

    private void requestData() {
        // The loading indicator is shown only here on the initial request; onPullUpToRefresh and
        // onRetry call fetchFeedList directly without it.
        loadingLayout.showLoading();
        viewModel.fetchFeedList();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        loadingLayout = findViewById(R.id.loading);
        loadingLayout.setOnRetryListener(this);
        adapter = new DynamicDetailAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        // Only pulling up from the end triggers a load, which is why onPullDownToRefresh is left
        // empty.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.removeDefaultItemDecoration();
        // ViewModelProviders.of(this) scopes the view model to this activity, so the observers
        // below are bound to that same instance.
        viewModel = ViewModelProviders.of(this).get(DynamicDetailViewModel.class);
        // The Observer is raw, so the value is cast to DynamicDetailResponse in onChanged; with
        // this as the lifecycle owner, callbacks arrive only while the activity is active.
        viewModel.detailData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                showDetail((DynamicDetailResponse) o);
            }
        });
        viewModel.errorData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleError((ThorException) o);
            }
        });
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstIndex, int lastIndex) {

                if (adapter == null) {
                    return;
                }

                // The range is inclusive: firstIndex 2 and lastIndex 4 report positions 2, 3 and
                // 4, each with its position as the "index" string.
                for (int i = firstIndex; i <= lastIndex; i ++) {
                    // Any Throwable thrown for one position, such as an index outside getData or a
                    // null shopInfo or itemInfo, skips only that position, and the loop goes on
                    // with the next.
                    try {
                        Object item = adapter.getData().get(i);
                        if (item == null || !(item instanceof DynamicDetailBean)) {
                            continue;
                        }

                        HashMap<String, String> args = new HashMap<>();
                        args.put("shopId", ((DynamicDetailBean)item).shopInfo.shopId);
                        args.put("index", "" + i);
                        args.put("itemId", ((DynamicDetailBean) item).itemInfo.itemId);
                        WDUT.trackExposure(args,"collection_item_dynamic");
                    } catch (Throwable e) {
                    }
                }
            }
        });
    }

    private void showDetail(DynamicDetailResponse response) {
        loadingLayout.showNormal();
        // The pull indicator is ended whatever the outcome, so the list never stays stuck in a
        // refreshing state.
        recyclerView.onRefreshComplete();
        // hasData is false when the response is null, its feedList is null, or the list is empty.
        boolean hasData = response != null && response.feedList != null && !response.feedList.isEmpty();
        // An empty first page shows the empty-state page, an empty later page adds the end footer,
        // and otherwise the batch goes to adapter.addData.
        if (!hasData && viewModel.isFirstPage()) {
            WDLoadingLayout.LoadingState loadingState = new WDLoadingLayout.LoadingState().setPageState(3).setErrorIconId(R.drawable.wdb_my_ic_dynamic_empty).setErrorContent("所有的商品活动已结束~");
            loadingLayout.updateLoadingState(loadingState);
        } else if(!hasData) {
            noMoreData();
        } else {
            adapter.addData(response.feedList);
        }
    }

    private void handleError(ThorException e) {
        recyclerView.onRefreshComplete();
        // An error after the first page leaves the loaded items in place, and only the refresh
        // indicator is stopped.
        if (viewModel.isFirstPage()) {
            loadingLayout.showError(e.getDescription());
        }
    }

    public void noMoreData() {
        // Auto loading is paused before the footer is added, so no further end-of-list requests
        // follow the last page.
        recyclerView.pauseAutoLoading();
        TextView textView = new TextView(this);
        textView.setText("~ 到底了 ~");
        textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        // 15 dp is converted to pixels so the vertical padding scales with screen density, while
        // setTextSize(12) is interpreted in sp.
        int p = DensityUtils.dip2px(ProductDynamicActivity.this, 15);
        textView.setPadding(0, p, 0, p);
        textView.setTextColor(0xFF9E9E9E);
        recyclerView.addFooterView(textView);
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {
        viewModel.fetchFeedList();
    }

    @Override
    public void onRetry(Object object) {
        viewModel.fetchFeedList();
    }

    @Override
    public void finish() {
        // The store is notified before super.finish() ends the activity.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // The start is recorded after the super call returns.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // The start is recorded before the super call, because that call's result is returned
        // directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
