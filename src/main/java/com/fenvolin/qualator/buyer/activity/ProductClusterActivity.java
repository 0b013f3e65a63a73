/*
 * Shows a paged product list for one category, fetched 20 items at a time with ProductClusterTask.
 * loadPage builds the request and tags the handler message with its type, and that type comes back
 * as the id in onRequestSuccess or onRequestFail: 1 replaces the list and 2 appends to it. page
 * holds the next page to request and advances only after a non-empty response. While the adapter
 * is empty, the list is hidden behind LoadingInfoView, which shows loading, empty or network-error
 * states; once rows exist, failures only change the list footer.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ProductClusterAdapter;
import com.fenvolin.qualator.buyer.request.ProductClusterResult;
import com.fenvolin.qualator.buyer.request.ProductClusterTask;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.OnRetryListener;
import com.fenvolin.widget.newpulltorefresh.LoadListener;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;

import java.util.HashMap;
import java.util.Map;

public class ProductClusterActivity extends BaseActivity implements OnRetryListener, LoadListener {
    private PullAndAutoLoadListView listView;
    private LoadingInfoView loadingView;

    private ProductClusterAdapter adapter;
    private String categoryId;
    /**
     * Next page number for a load-more request; reset to 1 on a reload.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getIntent().getStringExtra("categoryId");
        String title = getIntent().getStringExtra("title");
        // Falls back to the hot-sales title when the extra is missing or empty.
        title = TextUtils.isEmpty(title) ? getString(R.string.hot_sales_cluster) : title;
        setContentView(R.layout.activity_product_cluster);

        findViewById(R.id.toolbar_back_btn).setOnClickListener(backClickListener);
        ((TextView) findViewById(R.id.base_toolbar_title)).setText(title);

        loadingView = findViewById(R.id.loading_info_view);

        listView = findViewById(R.id.list_view);
        listView.setLoadListener(this);
        loadingView.setOnRetryListener(this);
        adapter = new ProductClusterAdapter(this);

        listView.setListAdapter(adapter);
        listView.setPullRefreshEnabled(false);
    }

    @Override
    public void onRetry() {
        loadPage(1);
    }

    @Override
    public void onPullDownRefresh(PullToRefreshBase refreshView) {
        loadPage(1);
    }

    @Override
    public void onLoadMore(PullToRefreshBase refreshView) {
        // Any type other than 1 requests the current value of page, so this continues from where
        // the last response left off.
        loadPage(2);
    }

    @Override
    protected void onRequestSuccess(int id, Object result) {
        ProductClusterResult clusterResult = (ProductClusterResult) result;
        // An empty result while nothing is shown yet displays the no-data message instead of the
        // list.
        if (adapter == null || adapter.getCount() == 0) {
            if (clusterResult.items == null || clusterResult.items.size() == 0) {
                showError();
                return;
            }
        }

        listView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        if (id == 1) {
            // For example, a reload sets page to 1, then the non-empty branch below raises it to
            // 2, so the next onLoadMore asks for page 2.
            page = 1;
            adapter.setItems(clusterResult.items);
            listView.scrollToPosition(0);
        }
        else if (id == 2) {
            adapter.addItems(clusterResult.items);
        }

        // An empty page marks the end so the list stops asking for more, and page is left
        // unchanged.
        if (clusterResult.items == null || clusterResult.items.size() == 0) {
            listView.onLoadNoMore();
        }
        else {
            listView.onLoadComplete();
            page++;
        }
    }

    @Override
    protected void onRequestFail(int id, NetError errorResult) {
        // With nothing shown yet, a failure replaces the screen with the network error view, whose
        // retry calls loadPage(1).
        if (adapter == null || adapter.getCount() == 0) {
            showNetworkError();
        }
        else {
            // Only error code 11 shows the toast; other codes only reset the footer.
            if (errorResult.getCode() == 11) {
                AppUtil.makeToast(this, "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
            }
            if (listView != null) {
                // A failed reload just ends the loading state, while a failed load-more puts the
                // footer into its error state.
                if (id == 1) {
                    listView.onLoadComplete();
                }
                else {
                    listView.onLoadError();
                }
            }
        }
    }

    // type 1 reloads the first page, any other type requests the next page
    public void loadPage(int type) {
        if (adapter == null || adapter.getCount() == 0) {
            showLoading();
        }

        int thePage = page;
        if (type == 1) {
            thePage = 1;
        }
        Map requestParams = new HashMap();

        requestParams.put("category_id", categoryId);
        // The reqID parameter is sent only when requestId is non-empty.
        if (!TextUtils.isEmpty(requestId)) {
            requestParams.put("reqID", requestId);
        }
        requestParams.put("page", String.valueOf(thePage));
        requestParams.put("limit", String.valueOf(20));
        // The message's what value carries type back as the id in the request callbacks.
        Message msg = handler.obtainMessage(type);
        ProductClusterTask task = new ProductClusterTask(this, requestParams, msg);
        task.execute();
    }

    private void showLoading() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    private void showError() {
        listView.setVisibility(View.GONE);

        loadingView.setVisibility(View.VISIBLE);
        loadingView.showMessageWithImage(getString(R.string.empty_cluster_product_hint), R.drawable.wdb_no_data);
    }

    private void showNetworkError() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(true, new String[0]);
    }
}
