/*
 * Picker screen that lists the user's friends as share recipients, loaded page by page through
 * ShareApi. A pull-down reloads from page 1 and replaces the list. A pull-up requests the next
 * page and appends it, and the page counter is rolled back if that request fails. A page shorter
 * than the request limit stops auto-loading. Tapping a friend fills the share's recipient fields
 * and opens the confirmation screen, and a ShareEvent closes this screen.
 */
package com.jalnelix.android.lib.share.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import com.jalnelix.android.lib.share.R;
import com.jalnelix.android.lib.share.nav.ShareNavigator;
import com.jalnelix.android.lib.share.nav.JalneLixShare;
import com.jalnelix.android.lib.share.ui.adapter.FriendsAdapter;
import com.jalnelix.android.lib.share.ui.event.ShareEvent;
import com.jalnelix.android.lib.share.ui.widget.LoadingView;
import com.jalnelix.android.lib.share.vap.ShareApi;
import com.jalnelix.android.lib.share.vap.request.FriendsRequest;
import com.jalnelix.android.lib.share.vap.response.FriendListResponse;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.vap.android.Status;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.network.vap.core.VapCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NavAuth
public class ShareFriendsActivity extends AppCompatActivity implements BaseQuickAdapter.OnRecyclerViewItemClickListener {

    private WdRecyclerView recyclerView;
    private FriendsAdapter adapter;
    private LoadingView loadingView;
    /**
     * Read when the response arrives, not captured per request, so it reflects the most recent
     * pull direction.
     */
    private boolean isRefresh = true;
    /**
     * Holds the page most recently requested; it starts at 1 and is reset to 1 on each refresh.
     */
    private int page = 1;

    private JalneLixShare share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_friends);
        initViews();
        // initViews can call finish while onCreate keeps running, so the views are set up and
        // loaded only when a share is present. Registration still happens and is undone in
        // onDestroy.
        if (share != null) {
            initRecyclerView();
            loadFriends();
        }
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        share = (JalneLixShare) getIntent().getSerializableExtra("share");
        if (share == null) {
            finish();
        } else {
            recyclerView = findViewById(R.id.recycler_view);
            loadingView = findViewById(R.id.share_loading_view);
        }
    }

    private void initRecyclerView() {
        adapter = new FriendsAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        // Rows are separated by a divider of height 1 in #eeeeee.
        LinearLayoutItemDecoration decoration = new LinearLayoutItemDecoration(this);
        decoration.setColor(Color.parseColor("#eeeeee"));
        decoration.setDivideHeight(1);
        recyclerView.setItemDecoration(decoration);

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
                isRefresh = true;
                loadFriends();
            }

            @Override
            public void onPullUpToRefresh() {
                isRefresh = false;
                loadFriends();
            }
        });
        adapter.setOnRecyclerViewItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        FriendListResponse.Friend friend = (FriendListResponse.Friend) adapter.getData().get(position);
        // uid is parsed as a long; a non-numeric uid throws NumberFormatException here.
        share.toUid = Long.parseLong(friend.uid);
        share.toName = friend.nickName;
        share.toAvatar = friend.logo;
        ShareNavigator.openShareConfirm(share, this);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    private void loadFriends() {
        final FriendsRequest request = new FriendsRequest();
        // The full-screen loading view appears only when the list is empty and has no header, so a
        // pull-down over existing rows keeps them visible.
        if (isRefresh) {
            page = 1;
            FriendsAdapter adapter = (FriendsAdapter) recyclerView.getAdapter();
            if (adapter.getCount() == 0 && adapter.getHeaderLayoutCount() == 0) {
                showLoading();
            }
        } else {
            // Incremented before the request is sent. Example: with page 3, a pull-up requests
            // page 4.
            page++;
        }
        request.page = page;
        ShareApi.getInstance().loadFriends(request, new VapCallback<FriendListResponse>() {
            @Override
            public void onResponse(FriendListResponse response) {
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

                // Ends whichever indicator started the load: the refresh spinner or the
                // auto-loading footer.
                if (isRefresh) {
                    recyclerView.onRefreshComplete();
                } else {
                    recyclerView.onAutoLoadingFinish();
                }
                // A null or empty result shows the tip only on a refresh; on a pull-up the current
                // list stays as it is.
                if (response == null || response.userRelList.isEmpty()) {
                    if (isRefresh) {
                        showEmptyView("你还没有朋友哦~快去邀请吧！");
                    }
                } else {
                    if (isRefresh) {
                        adapter.setNewData(response.userRelList);
                    } else {
                        adapter.addData(response.userRelList);
                    }
                    // A page shorter than the request limit is taken as the last one, so
                    // auto-loading is paused.
                    if (response.userRelList.size() < request.limit) {
                        recyclerView.pauseAutoLoading();
                    }
                }
            }

            @Override
            public void onError(Status status) {
                // Rolls back only a load-more request that is still the latest. Example: page goes
                // from 3 to 4, the request fails, and page returns to 3 so the next pull-up asks
                // for 4 again. Page-1 requests never roll back.
                if (request.page > 1 && page == request.page) {
                    page--;
                }
                ShareFriendsActivity.this.onLoadFail(status);
            }
        });
    }

    public void showEmptyView(String tip) {
        if (recyclerView.getAdapter().getHeaderLayoutCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showTip(tip);
        }
    }

    public void onLoadFail(Status status) {
        if (isRefresh) {
            recyclerView.onRefreshComplete();
        } else {
            recyclerView.onAutoLoadingFinish();
        }
        FriendsAdapter adapter = (FriendsAdapter) recyclerView.getAdapter();
        // The reload view replaces the list only when nothing is shown yet.
        if (adapter.getCount() == 0 && adapter.getHeaderLayoutCount() == 0) {
            showErrorView();
        }
    }

    private void showErrorView() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadingView.showReload();
    }

    public void onBackViewClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Posted by the confirmation screen after a successful send; finishing here clears the picker
     * from the stack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ShareEvent event) {
        finish();
    }
}
