/*
 * Shows a two-column grid of items found for a keyword read from the activity parameters, fetched
 * page by page from FaithService.searchItem. onCreate wires the loading layout, adapter and
 * pull-to-refresh list, then requests the first page. Later pages load when the user pulls up at
 * the end of the list, and the retry button requests again after an error. The page field is
 * shared by the request builder and the callback: it is read when the request is built and is
 * advanced only after a response that has items. A failed or empty request therefore leaves the
 * next request asking for the same page. Finishing and starting other activities are also reported
 * to ActivityStore.
 */
package com.jalnelix.android.wdb.search.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.SearchItemAdapter;
import com.jalnelix.android.wdb.search.model.request.ReqItemSearchParam;
import com.jalnelix.android.wdb.search.model.response.productsearch.RespSearchItemResult;
import com.jalnelix.android.wdb.search.thor.FaithService;
import com.jalnelix.android.wdb.search.view.FootViewFactory;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.GridItemDecoration;
import com.vidan.android.navtomain.ActivityStore;

import java.util.HashMap;

public class ReturnCustomerBuyActivity extends DefaultActivity implements OnRefreshListener {

    public static final int MESSAGE_LOAD_REFRESH = 0;
    public static final int MESSAGE_LOAD_MORE = 1;
    public static int PAGE_SIZE = 20;
    /**
     * 1-based number of the next page to request. It starts at 1 and only handleResult advances
     * it, so a value of 1 means the list is still being filled from scratch.
     */
    private int page = 1;

    private WdRecyclerView recyclerView;
    private WDLoadingLayout loadingLayout;
    private TextView footView;
    private SearchItemAdapter adapter;
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_search_activity_return_customer_buy);

        recyclerView = this.findViewById(R.id.listview);
        loadingLayout = this.findViewById(R.id.loadinginfoview);
        // Retry requests whatever page holds. If the first page failed, that is still 1, because
        // failures never advance it.
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {

            @Override
            public void onRetry(Object o) {
                loadPage(MESSAGE_LOAD_REFRESH);
            }
        });
        // mParams is supplied by DefaultActivity. The keyword read here drives both the search
        // request and the page properties set in onResume.
        keyword = mParams.get("keyword");

        adapter = new SearchItemAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        // Two-column grid. The decoration on the next line is also given 2 columns, so both counts
        // should change together.
        recyclerView.setLayoutManager(new GridLayoutManager(ReturnCustomerBuyActivity.this, 2));
        recyclerView.setItemDecoration(new GridItemDecoration(2, 0));
        recyclerView.setLoadMoreText(getString(R.string.wdb_search_load_fail));
        recyclerView.setOnRefreshListener( this);
        // Created once and reused as the end-of-list footer when a later page returns no items.
        footView = FootViewFactory.createFootView(ReturnCustomerBuyActivity.this);
        // First load: page is 1, so the full-screen loading state shows and the result replaces
        // any adapter data.
        loadPage(MESSAGE_LOAD_REFRESH);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the tracked page properties always carry the current keyword
        // under the key keyWord.
        HashMap<String, String> map = new HashMap<String, String>(2);
        map.put("keyWord", keyword);
        WDUT.updatePageProperties(map);
    }

    protected void loadPage(final int what) {

        // Only the first page replaces the screen with the loading view. Later pages load while
        // the existing items stay visible.
        if (page == 1) {
            loadingLayout.showLoading();
        }

        ReqItemSearchParam params = new ReqItemSearchParam();
        params.setKeyWord(keyword);
        params.setLimit(PAGE_SIZE);
        params.setPage(page);
        // The sort key is fixed. Only page changes between requests made by this activity.
        params.setSortKey("familiar");
        ReqItemSearchParam.Builder builder = new ReqItemSearchParam.Builder();
        builder.setParam(params);

        ThorManager.getInstance().getService(FaithService.class).searchItem(builder.create(),
            new ThorCallback<RespSearchItemResult>() {

                @Override
                public void onSuccess(ThorStatus thorStatus, RespSearchItemResult response) {

                    handleResult(thorStatus, response);
                }

                public void handleResult(ThorStatus thorStatus, RespSearchItemResult response) {

                    loadingLayout.showNormal();
                    // A response with items counts as a loaded page. A null or empty viewContainer
                    // falls to the no-data branch.
                    if (response.viewContainer != null && !response.viewContainer.isEmpty()) {
                        if (page == 1) {
                            // Page 1 replaces whatever the adapter held, and later pages append,
                            // so items stay in request order.
                            adapter.setNewData(response.viewContainer);
                        } else {
                            adapter.addData(response.viewContainer);
                        }

                        recyclerView.onAutoLoadingFinish();
                        loadingLayout.showNormal();
                        // Advanced only here, after items arrive. For example, after pages 1 and 2
                        // have loaded, page is 3 and the next pull-up requests page 3.
                        page++;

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

                    // Failure leaves page unchanged, so the retry or the next pull-up asks for the
                    // same page. Page 1 gets the full-screen error, while later pages get only a
                    // toast so the loaded items stay visible.
                    if (page == 1) {
                        showError(thorException);
                        recyclerView.showLoadMore();
                    } else {
                        ToastManager.appDefaultToast(Globals.getApplication(), thorException);
                        recyclerView.showLoadMore();
                    }
                }
            });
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
