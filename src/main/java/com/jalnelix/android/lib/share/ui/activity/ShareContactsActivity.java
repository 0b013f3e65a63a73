/*
 * Picker screen that lists recent conversations as share recipients. The presenter loads pages of
 * contacts and reports back through the ShareContactsView callbacks. Those callbacks switch
 * between the list, a loading view, an empty view and a reload view. Only non-null entries with
 * newsType 1 are kept. Tapping an entry writes that recipient into the shared object and opens the
 * confirmation screen. The screen registers for ShareEvent so it closes once a share has been
 * sent.
 */
package com.jalnelix.android.lib.share.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnelix.android.lib.mvp.MvpActivity;
import com.jalnelix.android.lib.share.R;
import com.jalnelix.android.lib.share.nav.ShareNavigator;
import com.jalnelix.android.lib.share.nav.JalneLixShare;
import com.jalnelix.android.lib.share.ui.adapter.ShareContactsAdapter;
import com.jalnelix.android.lib.share.ui.event.ShareEvent;
import com.jalnelix.android.lib.share.ui.presenter.ShareContactsPresenter;
import com.jalnelix.android.lib.share.ui.view.ShareContactsView;
import com.jalnelix.android.lib.share.ui.widget.LoadingView;
import com.jalnelix.android.lib.share.vap.response.MessageInfo;
import com.jalnelix.android.lib.share.vap.response.MsgListResponse;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.vap.android.Status;
import com.qualator.android.lib.navcpt.NavAuth;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择要分享的会话
 *
 */
@NavAuth
public class ShareContactsActivity extends MvpActivity<ShareContactsView, ShareContactsPresenter> implements ShareContactsView, LoadingView.RetryListener, OnRefreshListener, BaseQuickAdapter.OnRecyclerViewItemClickListener {

    /**
     * The instance received through the "share" extra. Each item tap overwrites its recipient
     * fields, so it always carries the latest choice.
     */
    private JalneLixShare share;

    protected LoadingView loadingView;
    protected WdRecyclerView recyclerView;
    protected TextView footerView;
    protected TextView recentChatView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_contacts);
        initViews();
        loadPage(1);
        // Registration is paired with the unregister in onDestroy; ShareEvent is what closes this
        // screen after a send.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initViews() {
        share = (JalneLixShare) getIntent().getSerializableExtra("share");
        if (share == null) {
            finish();
        } else {
            loadingView = findViewById(R.id.share_loading_view);
            recyclerView = findViewById(R.id.recyclerview);
            recentChatView = findViewById(R.id.txt_chat_recent);
            loadingView.setRetryListener(this);
            ShareContactsAdapter adapter = new ShareContactsAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
            recyclerView.setOnRefreshListener(this);
            // Passing null leaves the rows without dividers.
            recyclerView.setItemDecoration(null);
            adapter.setOnRecyclerViewItemClickListener(this);
        }
    }

    @Override
    @NonNull
    public ShareContactsPresenter createPresenter() {
        return new ShareContactsPresenter();
    }

    @Override
    public void onRetry() {
        // reopenPullUp restores the pull-up loading that pauseAutoLoading turned off when an empty
        // page arrived. The list is then reloaded from page 1.
        recyclerView.reopenPullUp();
        onPullDownToRefresh();
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadingView.showLoading();
    }

    @Override
    public void onLoadSuccess(MsgListResponse response, int page) {
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        recentChatView.setVisibility(View.VISIBLE);
        recyclerView.onRefreshComplete();
        ShareContactsAdapter adapter = (ShareContactsAdapter) recyclerView.getAdapter();
        // An empty page stops auto-loading. The empty view appears only when the adapter holds no
        // rows, has no header and the page is the first one; otherwise an end-of-list footer is
        // added.
        if (response.imContacts.isEmpty()) {
            recyclerView.pauseAutoLoading();
            if ((adapter.getData() == null || adapter.getData().isEmpty())
                    && adapter.getHeaderLayoutCount() == 0
                    && page == 1) {
                showEmptyView();
            } else {
                showNoMoreFooter();
            }
        } else {
            //移除返回列表中的空数据
            response.imContacts.removeAll(Collections.singleton(null));
            //过滤只能分享newsType为1的消息
            filterMessages(response.imContacts);
            // Page 1 replaces the adapter's data and any other page is appended.
            if (page == 1) {
                adapter.setNewData(response.imContacts);
            } else {
                adapter.addData(response.imContacts);
            }
        }
    }

    /**
     * Removes entries in place through the iterator, so the caller's list is changed. Example:
     * newsType values 1, 2, 1 leave two entries. Null entries are skipped here, not removed.
     */
    private void filterMessages(List<MessageInfo> imContacts) {
        Iterator<MessageInfo> iterator = imContacts.iterator();

        while (iterator.hasNext()) {
            MessageInfo message = iterator.next();
            if (message != null && message.newsType != 1) {
                iterator.remove();
            }
        }
    }

    /**
     * 所有会话都加载完毕后，添加底部提示
     */
    private void showNoMoreFooter() {
        // A null footerView means no footer is attached yet, so the footer is inflated and added
        // at most once. onPullDownToRefresh clears it again.
        if (footerView == null) {
            footerView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_no_more_data_footview, null);
            footerView.setText("~ 到底啦 ~");
            recyclerView.addFooterView(footerView);
        }
    }

    @Override
    public void showEmptyView() {
        // An existing header counts as content, so the list stays visible.
        if (recyclerView.getAdapter().getHeaderLayoutCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showNoData();
        }
    }

    /**
     * An API error code shows the empty view rather than the reload view, and only when nothing is
     * listed yet.
     */
    @Override
    public void onAPIError(int retCode) {
        recyclerView.onRefreshComplete();
        ShareContactsAdapter adapter = (ShareContactsAdapter) recyclerView.getAdapter();
        if (adapter.getCount() == 0 && adapter.getHeaderLayoutCount() == 0) {
            showEmptyView();
        }
    }

    @Override
    public void onLoadFail(Status status, int page) {
        recyclerView.onRefreshComplete();
        ShareContactsAdapter adapter = (ShareContactsAdapter) recyclerView.getAdapter();
        // A failed load replaces the screen with the reload view only when nothing is listed; rows
        // already shown are kept.
        if (adapter.getCount() == 0 && adapter.getHeaderLayoutCount() == 0) {
            showErrorView();
        }
    }

    private void showErrorView() {
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        loadingView.showReload();
    }


    @Override
    public void onPullDownToRefresh() {
        loadPage(1);
        //下拉刷新后移除底部的footer
        if (footerView != null) {
            recyclerView.removeFooterView(footerView);
            footerView = null;
        }
    }

    @Override
    public void onPullUpToRefresh() {
        // Pull-up always requests page 2; no page counter is kept on this screen.
        loadPage(2);
    }

    private void loadPage(int page) {
        getPresenter().loadContacts(page);
    }

    /**
     * Hands the same share instance to the friends screen. This screen stays underneath and closes
     * on the same ShareEvent.
     */
    public void onAllFriendsViewClick(View view) {
        Intent intent = new Intent(this, ShareFriendsActivity.class);
        intent.putExtra("share", share);
        startActivity(intent);
    }

    public void onBackViewClick(View view) {
        onBackPressed();
    }

    @Override
    public void onItemClick(View view, int position) {
        // imId is parsed as a long; a non-numeric id throws NumberFormatException here.
        MessageInfo info = (MessageInfo) ((ShareContactsAdapter) recyclerView.getAdapter()).getData().get(position);
        share.toUid = Long.parseLong(info.imId);
        share.toName = info.shopNickName;
        share.toAvatar = info.shopHeadUrl;
        ShareNavigator.openShareConfirm(share, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareEvent(ShareEvent event) {
        finish();
    }
}
