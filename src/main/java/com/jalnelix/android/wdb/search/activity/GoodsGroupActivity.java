/*
 * Lists products filtered by a group id, reusing the product search request with that id added.
 * onCreate wires the loading layout, adapter and pull-up list, takes the group id from the
 * activity parameters and an optional serialized SearchFilterInfo from the intent, then loads page
 * 1. Each response replaces or extends the list, shows the empty view, or adds the end footer;
 * failures show a full error view on page 1 and a toast on later pages. onResume attaches the
 * keyword and group id as page properties.
 */
package com.jalnelix.android.wdb.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenvolin.Globals;
import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.SearchProductAdapter;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.request.ReqItemSearchParam;
import com.jalnelix.android.wdb.search.model.response.productsearch.RespSearchItemResult;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.thor.FaithService;
import com.jalnelix.android.wdb.search.util.SearchTrackingHelper;
import com.jalnelix.android.wdb.search.view.FootViewFactory;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.vidan.android.navtomain.ActivityStore;

import java.util.HashMap;

public class GoodsGroupActivity extends DefaultActivity implements OnRefreshListener {
    private SearchFilterInfo filterInfo;
    private String groupId;
    /**
     * Items per request; it is public and mutable, so a change applies to every later load.
     */
    public static int PAGE_SIZE = 20;
    private WdRecyclerView recyclerView;
    private WDLoadingLayout loadingLayout;
    public static final int MESSAGE_LOAD_REFRESH = 0;
    public static final int MESSAGE_LOAD_MORE = 1;
    /**
     * Built once in onCreate and added as the last row when a later page comes back empty.
     */
    private TextView footView;
    private SearchProductAdapter adapter;
    /**
     * 1-based page of the latest request; only a failed later page moves it back.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_search_activity_goods_group);
        recyclerView = findViewById(R.id.listview);
        loadingLayout = findViewById(R.id.loadinginfoview);
        // Retrying from the error view always restarts at page 1.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object retryParam) {
                loadData(MESSAGE_LOAD_REFRESH);
            }
        });
        groupId = mParams.get("groupId");
        adapter = new SearchProductAdapter(this);
        filterInfo = (SearchFilterInfo) getIntent().getSerializableExtra("filterInfo");
        // A missing extra falls back to default filters so the request can still be built from a
        // filter object.
        if (filterInfo == null) {
            filterInfo = new SearchFilterInfo();
        }
        // Overrides whatever the caller passed with viewMode 1 and an empty footprintId before the
        // adapter receives the filter.
        filterInfo.viewMode = 1;
        filterInfo.footprintId = "";

        adapter.setFilterInfo(filterInfo);
        recyclerView.setAdapter(adapter);
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.removeDefaultItemDecoration();
        recyclerView.setLoadMoreText(getString(R.string.wdb_search_load_fail));
        recyclerView.setOnRefreshListener(this);
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisPos, int lastVisPos) {
                SearchTrackingHelper.trackSearchItemExposure(2201, firstVisPos, lastVisPos, adapter, GoodsGroupActivity.this);
            }
        }, 500);

        footView = FootViewFactory.createFootView(this);
        loadData(MESSAGE_LOAD_REFRESH);
    }


    @Override
    protected void onResume() {
        super.onResume();
        HashMap<String, String> properties = new HashMap<>(2);
        // filterInfo is set here, since onCreate replaced a missing one with defaults.
        properties.put("keyWord", filterInfo.keyword);
        properties.put("groupId", groupId);
        WDUT.appendPageProperty(this, properties);
    }

    protected void loadData(final int mode) {
        // A load-more after page 2 requests page 3; a refresh sets page 1 and, like any load that
        // ends on page 1, shows the loading view.
        if (mode == MESSAGE_LOAD_MORE) {
            page++;
        } else {
            page = 1;
        }
        if (page == 1) {
            loadingLayout.showLoading();
        }
        // The request starts from the filter's own parameters, then page size, page and group id
        // are set over them.
        ReqItemSearchParam itemSearchParam = filterInfo.getReqItemSearchParam();
        itemSearchParam.setLimit(PAGE_SIZE);
        itemSearchParam.setPage(page);
        itemSearchParam.imgGroupId = groupId;
        ReqItemSearchParam.Builder builder = new ReqItemSearchParam.Builder();
        builder.setParam(itemSearchParam);
        ThorManager.getInstance().getService(FaithService.class).searchItem(builder.create(), new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus thorStatus, Object result) {
                handleResult(thorStatus, (RespSearchItemResult) result);
            }

            public void handleResult(ThorStatus thorStatus, RespSearchItemResult searchItemResult) {
                loadingLayout.showNormal();
                // Every returned item is tagged with bucket 1 before it reaches the adapter.
                markBuckets(searchItemResult);
                if (mode == MESSAGE_LOAD_REFRESH) {
                    // A refresh resets the list's exposure filter and asks for a report before the
                    // new data is set.
                    recyclerView.clearExpouseFilter();
                    recyclerView.callReport();
                }

                if (searchItemResult.viewContainer != null && !searchItemResult.viewContainer.isEmpty()) {
                    // The page value, not the mode, picks replace or append; both agree because a
                    // refresh sets page to 1.
                    if (page == 1) {
                        adapter.setNewData(searchItemResult.viewContainer);
                    } else {
                        adapter.addData(searchItemResult.viewContainer);
                    }
                    // Ends the auto-loading state so the next scroll to the end can load again.
                    recyclerView.onAutoLoadingFinish();
                    loadingLayout.showNormal();
                } else {
                    if (page == 1) {
                        // An empty first page shows the empty view and also clears items left from
                        // an earlier load.
                        loadingLayout.showEmpty();
                        adapter.clearData();
                        recyclerView.onAutoLoadingFinish();
                    } else {
                        // The end footer goes in only while at most one footer is present, so
                        // repeated empty pages don't stack it; when it goes in, auto-loading
                        // pauses.
                        if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getFooterLayoutCount() <= 1) {
                            recyclerView.removeAllFooterView();
                            recyclerView.addFooterView(footView);
                            recyclerView.pauseAutoLoading();
                        }
                    }
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // Failing page 3 sets page back to 2 and shows a toast, so the next pull-up asks
                // for page 3 again; a failing page 1 shows the full error view instead.
                if (page == 1) {
                    showError(e);
                    recyclerView.showLoadMore();
                } else {
                    page--;
                    ToastManager.appDefaultToast(Globals.getApplication(), e);
                    recyclerView.showLoadMore();
                }
            }
        });
    }

    private void markBuckets(RespSearchItemResult searchItemResult) {
        // Null results and empty lists are left untouched.
        if (searchItemResult != null && !CollectionUtil.isEmpty(searchItemResult.viewContainer)) {
            for (SearchItem searchItem : searchItemResult.viewContainer) {
                searchItem.bucketId = 1;
            }
        }
    }

    private void showError(ThorException e) {
        // Network errors use the layout's default error look; other errors show the no-result
        // drawable with the description.
        if (e.isNetworkError()) {
            loadingLayout.showError(e.getDescription());
        } else {
            loadingLayout.showError(e.getDescription(), R.drawable.wdb_search_no_search_result);
        }
    }


    /**
     * Left empty: the list only pulls from the end, and page 1 is loaded by onCreate and by retry.
     */
    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {
        loadData(MESSAGE_LOAD_MORE);
    }

    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    /**
     * Each start override reports to ActivityStore.recordStartNext; here the record comes before
     * super because super's result is returned directly.
     */
    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
