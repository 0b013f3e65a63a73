/*
 * Shows the user's blocked IM contacts, fetched in a single server request, in a swipeable list
 * that can be pulled down to refresh. onCreate sets up the views and then loads with the
 * full-screen loading indicator, while a pull-down reloads without it. A successful response
 * replaces the adapter data and adds a "no more data" footer. An empty response clears the rows,
 * drops the footer and installs an empty view. A failure hides the list behind the loading view's
 * error state. Each time the screen resumes, the IM session manager is asked to check or
 * reconnect.
 */
package com.fenvolin.qualator.buyer.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.daimajia.swipe.util.Attributes;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.BlockListAdapter;
import com.fenvolin.qualator.buyer.model.box.BlockListResponse;
import com.fenvolin.qualator.buyer.request.BaseVapRequest;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.android.lib.popmenu.PopMenuUtils;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.vap.android.Status;
import com.qualator.android.lib.navcpt.NavAuth;

@NavAuth
public class IMBlockListActivity extends DefaultActivity implements BlockListAdapter.EmptyListener,
        LoadingInfoView.RefreshListener, OnRefreshListener {
    protected LoadingInfoView loadingView;
    protected WdRecyclerView recyclerView;
    protected BlockListAdapter adapter;
    /**
     * Created lazily by the first non-empty result and stays null until then, which is why
     * showBlockList checks it before removing it.
     */
    protected TextView noMoreDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_activity_im_block_list);
        // Views must exist before loadBlockList runs, since it calls loadingView.showLoading.
        this.setupViews();
        this.loadBlockList(true);
    }

    private void setupViews() {
        this.loadingView = (LoadingInfoView) this.findViewById(R.id.wdb_loading_view);
        this.recyclerView = (WdRecyclerView) this.findViewById(R.id.recyclerview);
        this.loadingView.setRefreshListener(this);
        this.adapter = new BlockListAdapter(this);
        // Single mode lets only one row be swiped open at a time.
        this.adapter.setMode(Attributes.Mode.Single);
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_START);
        this.recyclerView.setOnRefreshListener(this);
        LinearLayoutItemDecoration itemDecoration = new LinearLayoutItemDecoration(this);
        itemDecoration.setColor(Color.parseColor("#eeeeee"));
        itemDecoration.setDivideHeight(1);
        // The divider starts 66dp in from the left edge, converted to pixels for the current
        // screen density.
        int leftMargin = (int) PopMenuUtils.dpToPx(this, 66.0f);
        itemDecoration.setLeftMargin(leftMargin);
        this.recyclerView.setItemDecoration(itemDecoration);
    }

    @Override
    public void onRefresh() {
        // Registered with the loading view in setupViews, so a retry from that view reloads with
        // the loading indicator shown.
        this.loadBlockList(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IMSessionManager.getInstance().checkOrConnect(true);
    }

    /**
     * The flag only controls whether the loading indicator appears; the request itself is the same
     * either way and carries no paging parameters.
     */
    private void loadBlockList(boolean isRefreshFirstPage) {
        if (isRefreshFirstPage) {
            this.loadingView.showLoading();
        }

        BaseVapRequest request = new BaseVapRequest();
        VapClient.getInstance().getShieldingList(request, new BaseVapCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((BlockListResponse) response);
            }

            public void handleResponse(BlockListResponse response) {
                // The reply can arrive after the activity has started finishing, and in that case
                // the result is dropped.
                if (!IMBlockListActivity.this.isFinishing()) {
                    IMBlockListActivity.this.showBlockList(response);
                }

            }

            @Override
            public void onError(Status status) {
                IMBlockListActivity.this.showError(status);
            }
        });
    }

    private void showError(Status status) {
        this.recyclerView.setVisibility(View.GONE);
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.showError(1, status);
    }

    private void showBlockList(BlockListResponse response) {
        this.loadingView.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
        // Ends the pull-to-refresh animation, which is harmless when the load was not started by a
        // pull.
        this.recyclerView.onRefreshComplete();
        // A null response, a null list and an empty list all count as empty. An empty result clears
        // any rows already shown.
        boolean isEmpty = response == null || response.shieldRelation == null || response.shieldRelation.isEmpty();
        // An empty response replaces the rows and shows the empty view
        if (isEmpty) {
            adapter.setNewData(new ArrayList<>());
            if (this.noMoreDataView != null) {
                this.recyclerView.removeFooterView(this.noMoreDataView);
            }
            showEmptyView();
        } else {
            adapter.setNewData(response.shieldRelation);
            // The whole list arrives in one response, so the footer follows every non-empty
            // result.
            showNoMoreFooter();
        }
    }

    private void showEmptyView() {
        // Inflated against the recycler's content view for layout params but not attached, because
        // the adapter takes ownership of it.
        ViewGroup emptyView = (ViewGroup) this.getLayoutInflater().inflate(R.layout.wdb_empty_view,
                this.recyclerView.getContentView(), false);
        ((ImageView) emptyView.findViewById(R.id.no_data_image)).setImageResource(R.drawable.wdb_im_block_empty);
        ((TextView) emptyView.findViewById(R.id.no_data_tx)).setText("暂无屏蔽的联系人");
        this.adapter.setEmptyView(emptyView);
        // Forces the adapter to redraw so the empty view replaces any rows still shown.
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPullDownToRefresh() {
        this.loadBlockList(false);
    }

    @Override
    public void onPullUpToRefresh() {
    }

    private void showNoMoreFooter() {
        if (this.noMoreDataView == null) {
            // Inflated with no parent because addFooterView attaches it.
            this.noMoreDataView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_no_more_data_footview, null);
            this.noMoreDataView.setText(this.getString(R.string.no_data));
        }
        // Remove first so the footer is never added twice
        this.recyclerView.removeFooterView(this.noMoreDataView);
        this.recyclerView.addFooterView(this.noMoreDataView);
    }

    @Override
    public void onEmpty() {
        // Called through the adapter's EmptyListener, so it shows the same empty view as an empty
        // server response.
        showEmptyView();
    }
}
