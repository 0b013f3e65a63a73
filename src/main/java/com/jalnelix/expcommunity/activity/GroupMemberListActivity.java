/*
 * Shows a group's members in a paged list headed by the total member count, with groupId taken
 * from the intent or from params. loadMembers sends page, limit and a timestamp. A refresh
 * restarts at page 1 with the current time, and each response replaces the timestamp with the
 * server's value for the next page. handleMembers replaces the list and the header on refresh or
 * appends on load-more. Login changes, the reload button, pull-up and a successful apply all go
 * through loadMembers.
 */
package com.jalnelix.expcommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.MemberAdapter;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.presenter.LoadWhat;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.fenvolin.payment.util.ToastUtils;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.GroupDetailMemberInfos;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGroupMemberInfo;
import com.jalnelix.expcommunity.view.GroupMemberHeadView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapClient;

import java.util.HashMap;

public class GroupMemberListActivity extends BaseActivity implements ApplyListener, OnRefreshListener {

    private WdRecyclerView recyclerView;
    private View errorView;
    private View loadingView;
    private MemberAdapter adapter;
    private String groupId;
    /**
     * Paging anchor: null means start over; the first request uses the current time and later
     * pages use the timestamp from the previous response.
     */
    private Long timeStamp;
    private GroupMemberHeadView headView;
    /**
     * Next page to ask for; reset to 1 on refresh and advanced after every handled response, even
     * an empty load-more.
     */
    private int page = 1;
    private int pageSize = 50;

    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusChanged(status);
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            loadMembers(LoadWhat.REFRESH);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wd_lib_exp_activity_group_member_list);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMembers(LoadWhat.REFRESH);
            }
        });
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        recyclerView = findViewById(R.id.content);
        groupId = getIntent().getStringExtra("groupId");
        adapter = new MemberAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setOnRefreshListener(this);
        recyclerView.removeDefaultItemDecoration();

        adapter.setApplyListener(this);
        // A "groupId" in params replaces the intent extra.
        if (params != null) {
            try {
                groupId = params.get("groupId");
            } catch (Exception e) {
            }
        }

        loadMembers(LoadWhat.REFRESH);
        showState(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The group id goes into the tracking page properties on every resume; a null id is sent
        // as "null".
        HashMap<String, String> properties = new HashMap<>();
        properties.put("groupId", "" + groupId);
        WDUT.updatePageProperties(properties);
    }

    @Override
    public void onApplySuccess(int index) {
        // After a successful apply the list is reloaded from page 1.
        loadMembers(LoadWhat.REFRESH);
    }

    @Override
    public void onApplyFailed() {

    }

    /**
     * Empty because the list only pulls from the end; refreshes come from login, reload or apply.
     */
    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {
        loadMembers(LoadWhat.LOAD_MORE);
    }

    /**
     * Builds the member request for the current page and timestamp and hands the response to
     * handleMembers; a refresh resets page and timestamp first.
     */
    private void loadMembers(final LoadWhat what) {
        ReqGroupMemberInfo req = new ReqGroupMemberInfo();
        if (LoadWhat.REFRESH.equals(what)) {
            page = 1;
            timeStamp = null;
        }

        if (timeStamp == null) {
            timeStamp = System.currentTimeMillis();
        }
        req.setTimeStamp(timeStamp);
        req.setGroupId("" + groupId);
        req.setPage(page);
        req.setLimit(pageSize);
        VapClient.getInstance().getService(CommunityService.class).getGroupMembers(req, new ActivityVapCallback(this) {

            @Override
            protected void onActivityResponse(Object result) {
                handleMembers((GroupDetailMemberInfos) result);
            }

            protected void handleMembers(GroupDetailMemberInfos groupDetailMemberInfos) {
                // Continues when the response holds members, or for any load-more even when the
                // response is empty or null; only a refresh without members shows the error view.
                if ((groupDetailMemberInfos != null && groupDetailMemberInfos.getGroupMemberInfos() != null && groupDetailMemberInfos.getGroupMemberInfos().size() != 0)
                        || !LoadWhat.REFRESH.equals(what)) {

                    if (LoadWhat.REFRESH.equals(what)) {
                        // The header is rebuilt on each refresh with the new total; old heads are
                        // removed so only one stays.
                        headView = new GroupMemberHeadView(GroupMemberListActivity.this, groupDetailMemberInfos.getMemberTotalNum());
                        recyclerView.removeAllHeadView();
                        recyclerView.addHeaderView(headView);

                        adapter.setNewData(groupDetailMemberInfos.getGroupMemberInfos());
                        // The adapter also gets the group id, the admin flag and the group mold
                        // from this response.
                        adapter.setMemberData(groupId, groupDetailMemberInfos.isAdmin, groupDetailMemberInfos.getGroup().getMold());
                        showState(1);
                        recyclerView.onRefreshComplete();
                    } else {

                        if (groupDetailMemberInfos != null && groupDetailMemberInfos.getGroupMemberInfos() != null && groupDetailMemberInfos.getGroupMemberInfos().size() > 0) {
                            adapter.addData(groupDetailMemberInfos.getGroupMemberInfos());
                            // More than 20 new members keeps auto-loading, and 20 or fewer pause
                            // it; with a limit of 50, a page of 50 continues and a page of 15
                            // stops paging.
                            if (groupDetailMemberInfos.getGroupMemberInfos().size() > 20) {
                                recyclerView.onAutoLoadingFinish();
                            } else {
                                recyclerView.pauseAutoLoading();
                            }

                        } else {
                            recyclerView.pauseAutoLoading();
                        }
                    }
                    if (groupDetailMemberInfos != null) {
                        // The server's timestamp anchors the next page; a null response keeps the
                        // previous one.
                        timeStamp = groupDetailMemberInfos.getTimeStamp();
                    }
                    page++;

                } else {
                    showState(-1);
                }
            }

            @Override
            protected void onActivityError(Status status) {
                ToastUtils.showToast(GroupMemberListActivity.this, "" + status.getDescription(), Toast.LENGTH_SHORT);
                // A failed load-more keeps the list, shows the toast and ends its footer's loading.
                if (LoadWhat.REFRESH.equals(what)) {
                    showState(-1);
                } else {
                    recyclerView.onAutoLoadingFinish();
                }
            }
        });
    }

    /**
     * 显示状态
     *
     * @param type -1:错误 0:加载中 1：内容
     */
    private void showState(int type) {
        // Values other than -1, 0 and 1 leave every view as it is.
        switch (type) {
            case -1:
                errorView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
            case 0:
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case 1:
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                break;
        }
    }
}
