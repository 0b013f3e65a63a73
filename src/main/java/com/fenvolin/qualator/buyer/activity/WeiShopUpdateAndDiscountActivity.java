/*
 * Shows a shop's updates as an expandable list, loaded in batches keyed by time. onCreate loads
 * the first batch when "shop_id" is present and otherwise shows the error view; load-more and
 * retry both call loadUpdates. Every request uses handler message type 1, and its result returns
 * to onDataLoaded or onDataError, which move between the loadingView states and the list and drive
 * the list's load-more footer. maxTime, taken from the last non-empty response, is sent as
 * max_time to fetch the next batch. The second title button opens the shop's detail page.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.fenvolin.net.response.ErrorResult;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.UpdateAdapter;
import com.fenvolin.qualator.buyer.request.UpdatesRequest;
import com.fenvolin.qualator.buyer.request.UpdatesResponse;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.OnRetryListener;
import com.fenvolin.qualator.buyer.widget.pulltozoom.LoadMoreExpandableListView;
import com.fenvolin.qualator.buyer.widget.pulltozoom.OnLoadMoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiShopUpdateAndDiscountActivity extends BaseActivity implements View.OnClickListener, OnRetryListener, OnLoadMoreListener {

    private ImageButton backButton;
    private Button shopButton;
    private LoadMoreExpandableListView listView;
    private LoadingInfoView loadingView;
    private UpdateAdapter updateAdapter;

    private String shopId;
    /**
     * A value of 0 means no max_time is sent. After a non-empty response carrying maxTime X, the
     * next request sends max_time=X.
     */
    private long maxTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        shopId = intent.getStringExtra("shop_id");

        setContentView(R.layout.activity_shop_updateanddiscount);

        backButton = (ImageButton) findViewById(R.id.iv_title_back);
        shopButton = (Button) findViewById(R.id.btn_two_back);
        listView = (LoadMoreExpandableListView) findViewById(R.id.upd_list_view);
        loadingView = (LoadingInfoView) findViewById(R.id.loading_info_view);
        updateAdapter = new UpdateAdapter(this);

        listView.setAdapter(updateAdapter);
        listView.setOnGroupClickListener(new UpdateGroupClickListener(this));
        backButton.setOnClickListener(this);
        shopButton.setOnClickListener(this);

        loadingView.setOnRetryListener(this);
        listView.setOnLoadMoreListener(this);

        listView.resetLoadMore();


        if (!TextUtils.isEmpty(shopId)) {
            loadUpdates();
        } else {
            showError();
        }
    }

    @Override
    protected void onDataLoaded(int querytype, Object data) {
        super.onDataLoaded(querytype, data);

        // Only type-1 UpdatesResponse data is handled; anything else is ignored.
        if (querytype != 1 || !(data instanceof UpdatesResponse)) {
            return;
        }

        UpdatesResponse response = (UpdatesResponse) data;
        // Null items are treated like an empty batch: paging ends, and the empty view shows only
        // if nothing is listed.
        if (response.items == null) {
            listView.setNoMoreData();
            if (updateAdapter != null && updateAdapter.getGroupCount() == 0) {
                showEmpty();
            }
            return;
        }

        List items = response.items;
        if (items.size() > 0) {
            if (updateAdapter != null) {
                // Only the first batch switches from the full-screen view to the list.
                if (updateAdapter.getGroupCount() == 0) {
                    listView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                }

                updateAdapter.addItems(items);
                // The footer is reset so more can be loaded. Every group is then expanded, old and
                // new, skipping groups that are already open.
                listView.resetLoadMore();

                if (updateAdapter != null) {
                    for (int i = 0; i < updateAdapter.getGroupCount(); i++) {
                        if (!listView.isGroupExpanded(i)) {
                            listView.expandGroup(i);
                        }
                    }
                }
            }

            // maxTime moves forward only on a non-empty batch, so an empty or failed load keeps
            // the old cursor.
            maxTime = response.maxTime;
        } else {
            listView.setNoMoreData();

            if (updateAdapter != null && updateAdapter.getGroupCount() == 0) {
                showEmpty();
            }
        }
    }

    @Override
    protected void onDataError(int queryType,  ErrorResult error) {
        super.onDataError(queryType, error);
        // Only type-1 errors are handled. The error view appears only when nothing is listed, but
        // the footer is reset and loading cleared either way so that another load can start.
        if (queryType == 1) {
            if (updateAdapter != null) {

                 if (updateAdapter.getGroupCount() == 0) {
                    showError();
                }

                listView.resetLoadMore();
                listView.setLoading(false);
            }
        }
    }

    @Override
    public void onLoadMore(AbsListView view) {
        loadUpdates();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.btn_two_back:
                openShopDetail(shopId);
                break;
        }
    }

    @Override
    public void onReload() {
        loadUpdates();
    }

    private void openShopDetail(String shopId) {
        if (!TextUtils.isEmpty(shopId)) {
            Intent intent = new Intent(this, WeiShopDetailTemplateContainerActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing detail activity in the task: activities
            // above it are closed and it receives the intent in onNewIntent, which reloads only
            // when shop_id differs.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("shop_id", shopId);
            intent.putExtra("enter_from", "THEME");
            startActivity(intent);
        }
    }

    private void loadUpdates() {
        // When offline, a toast is shown and the error view appears only if the list is empty. The
        // footer is reset and no request is sent.
        if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
            AppUtil.makeToast(AppUtil.getAppContext(), R.string.ndmessage_network_no_connected, Toast.LENGTH_SHORT).show();
            if (updateAdapter != null && updateAdapter.getGroupCount() == 0) {
                showError();
            }
            listView.resetLoadMore();
            listView.setLoading(false);
            return;
        }

        if (updateAdapter != null && updateAdapter.getGroupCount() == 0) {
            showLoading();
        }

        Message msg = handler.obtainMessage(1);
        Map<String, String> params = new HashMap<String, String>();

        params.put("shop_id", shopId);
        // max_time is omitted until a non-empty batch has set maxTime.
        if (maxTime > 0) {
            params.put("max_time", String.valueOf(maxTime));
        }

        if(!TextUtils.isEmpty(reqId)){
        	params.put("reqID", reqId);
        }
        
        new UpdatesRequest(this, params, msg).execute();

        // The footer shows loading and the busy flag is set after the request starts; both are
        // cleared by onDataError or by the next load.
        listView.showLoadingMore();
        listView.setLoading(true);
    }

    private void showLoading() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    private void showEmpty() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showMessage("没有相关数据");
    }

    private void showError() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(true);
    }
}
