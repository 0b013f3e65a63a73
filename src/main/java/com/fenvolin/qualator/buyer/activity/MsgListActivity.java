/*
 * Shows a paged message list for one scope, with the presenter loading pages and calling back
 * through the MessageListView methods. loadData asks MessagePresenter2 for messages of scopeId; it
 * runs on create, on pulling up at the list end, and from the loading view's refresh callback.
 * Results are appended to the adapter, and the list and the loading, empty or error view replace
 * each other by visibility. Scope, area and title come from the launch parameters, and area and
 * scope are also reported as page properties on resume.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.MessageListAdapter;
import com.fenvolin.qualator.buyer.appconfig.MBoxConfigAgent;
import com.fenvolin.qualator.buyer.model.box.MessageArea;
import com.fenvolin.qualator.buyer.model.box.MessageList;
import com.fenvolin.qualator.buyer.mvp.presenter.MessagePresenter2;
import com.fenvolin.qualator.buyer.mvp.view.MessageListView;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.BaseMVPActivity;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.android.wdb.business.ui.origin.CommonTitlebar;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.qualator.android.lib.navcpt.NavAuth;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NavAuth
public class MsgListActivity extends BaseMVPActivity<MessageListView, MvpPresenter<MessageListView>> implements MessageListView, LoadingInfoView.RefreshListener, OnRefreshListener {

    public static final String DEFAULT_SCOPE_ID = "1";

    protected LoadingInfoView loadingView;
    protected WdRecyclerView recyclerView;

    private MessageListAdapter adapter;

    private TextView titleView;
    private CommonTitlebar titleBar;
    private String scopeId;

    private String areaId;


    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate may already have finished the activity; views and the first load are
        // skipped then.
        if (!isFinishing()) {
            setContentView(R.layout.activity_msg_list);
            initViews();
            loadData();
        }
    }

    private void loadData() {
        ((MessagePresenter2) getPresenter()).loadMessages(scopeId);
    }

    private void initViews() {
        titleView = findViewById(R.id.title);
        titleBar = findViewById(R.id.titlebar);
        loadingView = findViewById(R.id.wdb_loading_view);
        loadingView.setRefreshListener(this);
        recyclerView = findViewById(R.id.recyclerview);
        // Only the end of the list pulls, which maps to onPullUpToRefresh loading more;
        // onPullDownToRefresh is left empty.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);

        // Replaces the title view found above with the title bar's own title view, so the "title"
        // parameter is shown in the bar.
        titleView = titleBar.getCommonTitle();
        // areaId comes from a serialized MessageArea extra, while scopeId and title come from
        // mParams; a missing or empty scopeId leaves it null.
        MessageArea messageArea = (MessageArea) getIntent().getSerializableExtra("scopeIds");
        if (messageArea != null) {
            areaId = String.valueOf(messageArea.areaId);
        }
        if (!TextUtils.isEmpty(mParams.get("scopeId"))) {
            scopeId = mParams.get("scopeId");
        }
        if (!TextUtils.isEmpty(mParams.get("title"))) {
            titleView.setText(mParams.get("title"));
        }
        // Created once; the scope and area are fixed into the adapter at this point.
        if (adapter == null) {
            adapter = new MessageListAdapter<>(this, scopeId, areaId);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @NonNull
    public MessagePresenter2 newPresenter() {
        return new MessagePresenter2();
    }

    @Override
    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // The empty message is a fixed prefix plus the title parameter, or the prefix alone when
        // there is no title.
        String appType = "暂无" + (mParams.get("title") == null ? "" : mParams.get("title"));
        // The trade scope gets its own empty icon; NumberUtils.toInt parses scopeId for the
        // comparison.
        if (NumberUtils.toInt(scopeId) == MBoxConfigAgent.getTranScopeId()) {
            loadingView.showMessage(appType, R.drawable.wdb_ic_trade_empty);
        } else {
            loadingView.showMessage(appType, R.drawable.wdb_ic_msg_empty);
        }
    }

    @Override
    public void showError(ThorException t) {
        // A full-screen error only when nothing has been loaded yet; once rows exist, a toast
        // keeps them visible.
        if (((MessageListAdapter) recyclerView.getAdapter()).getCount() == 0) {
            showErrorView(t);
        } else {
            ToastManager.appDefaultToast(this, t);
        }
    }

    @Override
    public void showErrorView(ThorException tx) {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(tx);
    }

    @Override
    public void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    @Override
    public void showMessageList(MessageList messageList) {
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        MessageListAdapter adapter = (MessageListAdapter) recyclerView.getAdapter();
        List messageInfoList = messageList.messageInfos;
        // Each non-empty page is appended; when the presenter reports it as the last page
        // auto-loading is paused, otherwise the loading state is finished so the next page can
        // load.
        if (messageInfoList != null && !messageInfoList.isEmpty()) {
            adapter.addData(messageInfoList);
            if (((MessagePresenter2) getPresenter()).isLastPage(messageInfoList)) {
                recyclerView.pauseAutoLoading();
            } else {
                recyclerView.onAutoLoadingFinish();
            }
        } else {
            // An empty page shows the empty view only when the adapter has no rows, so an empty
            // page after earlier ones keeps the list.
            if (adapter.getData() == null || adapter.getData().isEmpty()) {
                showEmpty();
            }
        }
    }

    @Override
    public void onPullDownToRefresh() {
    }

    @Override
    public void onPullUpToRefresh() {
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, String> properties = new HashMap<>(1);
        properties.put("areaId", areaId);
        properties.put("scopeId", scopeId);
        WDUT.updatePageProperties(properties);
    }

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        if (LoginStatusNotificationCenter.STATUS.LOGIN_STATUS != status) {
            AppUtil.checkLogin(getApplicationContext(), null);
        }
    }
}
