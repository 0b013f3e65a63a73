/*
 * Lists items for a keyword and qualifier in a two-column staggered grid, fetched page by page
 * from FaithService.taggedItem. The keyword, qualifier and title come from the activity
 * parameters, and requestedItemList and filterInfo come from intent extras; they feed every
 * request and the page properties set in onResume. loadPage sets the page field before each
 * request: it resets to 1 on refresh and increments on load more. If a later page fails, onFailure
 * rolls page back. The callback tags every returned item with bucket 1 before the adapter gets it.
 * A refresh also restarts exposure reporting, which goes through SearchTrackingHelper, and
 * navigation is reported to ActivityStore.
 */
package com.jalnelix.android.wdb.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.SearchProductAdapter;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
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
import melrelor.decoration2.StaggeredGridSpacingDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 搜索商品列表页
 */
public class SearchGoodsActivity extends DefaultActivity implements OnRefreshListener {

    public static final int MESSAGE_LOAD_REFRESH = 0;
    public static final int MESSAGE_LOAD_MORE = 1;
    public static int PAGE_SIZE = 20;
    /**
     * 1-based page of the latest request. loadPage sets it before sending, and onFailure steps it
     * back when a later page fails.
     */
    private int page = 1;
    private String keyword;
    private String qualifier;
    private String title;
    private WdRecyclerView recyclerView;
    private WDLoadingLayout loadingLayout;
    private TextView footView;
    private CommonTitlebar titleBar;
    private SearchProductAdapter adapter;
    private SearchFilterInfo filterInfo;

    //当前搜索词下已请求的大类list
    private ArrayList<String> requestedItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_search_activity_goods_group);

        titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.listview);
        loadingLayout = findViewById(R.id.loadinginfoview);
        // Retry reloads as a refresh, which resets page to 1.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {

            @Override
            public void onRetry(Object o) {
                loadPage(MESSAGE_LOAD_REFRESH);
            }
        });
        title = mParams.get("title");
        keyword = mParams.get("keyword");
        qualifier = mParams.get("qualifier");

        // Sent unchanged with every request. If present, it is also logged in its toString form,
        // such as [a, b].
        requestedItemList = getIntent().getStringArrayListExtra("requestedItemList");
        // Optional filter state from the caller. When it is null, no footprintId is sent or
        // logged.
        filterInfo = (SearchFilterInfo) getIntent().getSerializableExtra("filterInfo");

        titleBar.setTitle(title);
        adapter = new SearchProductAdapter(this);

        if (filterInfo != null) {
            // viewMode is set to 2 before the adapter receives filterInfo.
            filterInfo.viewMode = 2;
        }
        adapter.setFilterInfo(filterInfo);
        recyclerView.setAdapter(adapter);
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        StaggeredGridSpacingDecoration staggeredGridSpacingDecoration = new StaggeredGridSpacingDecoration(this);
        // Gap strategy 0 is GAP_HANDLING_NONE, so the layout does not move items between spans to
        // close gaps.
        staggeredGridLayoutManager.setGapStrategy(0);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // The default decoration is removed first so that only the staggered spacing applies.
        recyclerView.removeDefaultItemDecoration();
        recyclerView.setItemDecoration(staggeredGridSpacingDecoration);
        recyclerView.setLoadMoreText(getString(R.string.wdb_search_load_fail));
        recyclerView.setOnRefreshListener( this);
        // For exposure tracking, the helper receives the visible position range together with the
        // adapter.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstPosition, int lastPosition) {
                SearchTrackingHelper.trackSearchItemExposure(2201, firstPosition, lastPosition, adapter, SearchGoodsActivity.this);
            }
        }, 500);
        // Created once and reused as the end-of-list footer when a later page returns no items.
        footView = FootViewFactory.createFootView(SearchGoodsActivity.this);
        // Initial load as a refresh, so page is 1 and the loading screen shows.
        loadPage(MESSAGE_LOAD_REFRESH);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on each resume. keyword, qualifier and title are always put with whatever value
        // they hold. footprintId and requestedItemList are added only when those extras were
        // present.
        HashMap<String, String> map = new HashMap<String, String>(4);
        map.put("keyword", keyword);
        map.put("qualifier", qualifier);
        map.put("title", title);
        if (filterInfo != null) {
            map.put("footprintId", filterInfo.footprintId);
        }
        if (requestedItemList != null) {
            map.put("requestedItemList", requestedItemList.toString());
        }
        WDUT.appendPageProperty(this, map);
    }

    protected void loadPage(int mode) {

        // Load more increments page before sending, and refresh resets it. For example, after
        // pages 1 and 2 have loaded, a pull-up sends page 3, while retry sends page 1.
        if (mode == MESSAGE_LOAD_MORE) {
            page++;
        } else {
            page = 1;
        }

        // Only the first page replaces the screen with the loading view. Later pages load while
        // the existing items stay visible.
        if (page == 1) {
            loadingLayout.showLoading();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", PAGE_SIZE);
        params.put("keyword", keyword);
        params.put("qualifier", qualifier);
        // Put as is, so the value is null when the intent had no such extra.
        params.put("requestedItemList", requestedItemList);
        if (filterInfo != null) {
            params.put("footprintId", filterInfo.footprintId);
        }

        ThorManager.getInstance().getService(FaithService.class).taggedItem(params,
            new ThorCallback<RespSearchItemResult>() {

                @Override
                public void onSuccess(ThorStatus thorStatus, RespSearchItemResult response) {

                    handleResult(thorStatus, response);
                }

                public void handleResult(ThorStatus thorStatus, RespSearchItemResult response) {
                    loadingLayout.showNormal();
                    // Runs before the items reach the adapter, so both setNewData and addData
                    // receive the tagged items.
                    markBuckets(response);

                    // On a refresh, the exposure filter is cleared and a report is triggered, so
                    // exposure tracking restarts with the new first page.
                    if (mode == MESSAGE_LOAD_REFRESH) {
                        recyclerView.clearExpouseFilter();
                        recyclerView.callReport();
                    }

                    if (response.viewContainer != null && !response.viewContainer.isEmpty()) {
                        // loadPage has already set page, so page 1 means a refresh that replaces
                        // the list, and higher pages append.
                        if (page == 1) {
                            adapter.setNewData(response.viewContainer);
                        } else {
                            adapter.addData(response.viewContainer);
                        }
                        recyclerView.onAutoLoadingFinish();
                        loadingLayout.showNormal();

                    } else {
                        // 无数据
                        if (page == 1) {
                            // An empty first page shows the empty state and drops any items shown
                            // before.
                            loadingLayout.showEmpty();
                            adapter.clear();
                            recyclerView.onAutoLoadingFinish();

                        } else if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getFooterLayoutCount() <= 1) {
                            // A later page with no items marks the end of the list. Any footer is
                            // swapped for footView and auto-loading is paused. The footer-count
                            // check keeps more than one footer from stacking up.
                            recyclerView.removeAllFooterView();
                            recyclerView.addFooterView(footView);
                            recyclerView.pauseAutoLoading();
                        }
                    }
                }

                @Override
                public void onFailure(ThorException thorException) {

                    // A page 1 failure shows the full-screen error with retry. A later page shows
                    // only a toast and keeps the loaded items.
                    if (page == 1) {
                        showError(thorException);
                        recyclerView.showLoadMore();
                    } else {
                        // Undoes the increment from loadPage so the next pull-up asks for the same
                        // page. For example, if page 3 fails, page goes back to 2, and the next
                        // pull-up sends 3 again.
                        page--;
                        ToastManager.appDefaultToast(Globals.getApplication(), thorException);
                        recyclerView.showLoadMore();
                    }
                }
            });
    }

    private void markBuckets(RespSearchItemResult response) {

        // A null response or an empty list leaves nothing to tag.
        if (response == null || CollectionUtil.isEmpty(response.viewContainer)) {
            return;
        }

        for (SearchItem item : response.viewContainer) {
            item.bucketId = 1; //所有请求到的数据，bucketId都是1
        }
    }

    private void showError(ThorException e) {

        // Network errors show only the description. Other errors also show the no-search-result
        // image.
        if (e.isNetworkError()) {
            loadingLayout.showError(e.getDescription());
        } else {
            loadingLayout.showError(e.getDescription(), R.drawable.wdb_search_no_search_result);
        }
    }

    /**
     * Pull-down does nothing here. Loading starts only from onCreate, the retry listener and
     * pull-up.
     */
    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {

        // Pull-up goes through the MESSAGE_LOAD_MORE path, which increments page before the
        // request.
        loadPage(MESSAGE_LOAD_MORE);
    }

    @Override
    public void finish() {
        // ActivityStore is notified on every finish, before super.finish() runs.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each start path records that this activity started another. Two overrides record after
        // calling super, while startActivityIfNeeded records first because it returns the super
        // result directly.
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
