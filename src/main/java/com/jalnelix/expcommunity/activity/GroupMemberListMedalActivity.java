package com.jalnelix.expcommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.MedalMemberAdapter;
import com.jalnelix.expcommunity.activity.base.BaseActivity;
import com.jalnelix.expcommunity.navigation.GroupNavigator;
import com.jalnelix.expcommunity.listener.ApplyListener;
import com.jalnelix.expcommunity.model.MedalEvent;
import com.jalnelix.expcommunity.presenter.LoadWhat;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.GroupDetailMemberInfos;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.GroupMemberDetailInfo;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGroupMemberInfo;
import com.jalnelix.expcommunity.vap.community.model.response.MedalBean;
import com.jalnelix.expcommunity.view.GroupMemberHeadView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class GroupMemberListMedalActivity extends BaseActivity implements ApplyListener, OnRefreshListener {
    private WdRecyclerView recyclerView;
    private MedalMemberAdapter adapter;
    private View loadingView;
    private View errorView;

    private final int ERROR = -1;
    private final int LOADING = 0;
    private final int NOMAL = 1;
    private GroupMemberHeadView headView;
    private String groupId;
    private RelativeLayout searchLayout;
    private List<GroupMemberDetailInfo> memberInfos;
    private int page = 1;
    private int limit = 50;
    private Long timeStamp;

    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusChanged(status);
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            loadData(LoadWhat.REFRESH);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wd_lib_exp_activity_group_member_medal_list);
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(LoadWhat.REFRESH);
            }
        });
        EventBus.getDefault().register(this);
        searchLayout = findViewById(R.id.search_layout);
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        recyclerView = findViewById(R.id.content);
        groupId = getIntent().getStringExtra("groupId");
        adapter = new MedalMemberAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setOnRefreshListener(this);
        recyclerView.removeDefaultItemDecoration();
        adapter.setApplyListener(this);

        if (params != null) {
            try {
                groupId = params.get("groupId");
            } catch (Exception e) {

            }
        }

        //初始化数据
        loadData(LoadWhat.REFRESH);
        //默认加载中
        setViewState(LOADING);

        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WDUT.commitClickEvent("group_medal_search");
                GroupNavigator.openMemberSearch(GroupMemberListMedalActivity.this, groupId);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, String> properties = new HashMap<>();
        properties.put("groupId", groupId + "");
        WDUT.updatePageProperties(properties);
    }

    @Override
    public void onApplySuccess(int type) {
        loadData(LoadWhat.REFRESH);
    }

    @Override
    public void onApplyFailed() {

    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {
        loadData(LoadWhat.LOAD_MORE);
    }

    private void loadData(LoadWhat type) {
        ReqGroupMemberInfo params = new ReqGroupMemberInfo();
        if (LoadWhat.REFRESH.equals(type)) {
            page = 1;
            timeStamp = null;
        }
        if (null == timeStamp)
            timeStamp = System.currentTimeMillis();
        params.setTimeStamp(timeStamp);
        params.setGroupId(groupId + "");
        params.setPage(page);
        params.setLimit(limit);
        VapClient.getInstance().getService(CommunityService.class).getGroupMemberList(params, new ActivityVapCallback(this) {
            @Override
            public void onActivityResponse(Object data) {
                GroupDetailMemberInfos result = (GroupDetailMemberInfos) data;
                handleNums(result);
            }

            public void handleNums(GroupDetailMemberInfos result) {
                if ((result == null || result.getGroupMemberInfos() == null || result.getGroupMemberInfos().size() == 0) && LoadWhat.REFRESH.equals(type)) {
                    setViewState(ERROR);
                } else if (result == null) {
                    recyclerView.pauseAutoLoading();
                } else {
                    if (LoadWhat.REFRESH.equals(type)) {
                        memberInfos = new ArrayList<>(result.getGroupMemberInfos());
                        headView = new GroupMemberHeadView(GroupMemberListMedalActivity.this, result.getMemberTotalNum());
                        recyclerView.removeAllHeadView();
                        recyclerView.addHeaderView(headView);
                        adapter.setNewData(result.getGroupMemberInfos());
                        adapter.setGroupInfo(groupId, result.isAdmin, result.getGroup().getMold());
                        setViewState(NOMAL);
                        recyclerView.onRefreshComplete();
                    } else {
                        if (null != result && null != result.getGroupMemberInfos() && result.getGroupMemberInfos().size() > 0) {
                            memberInfos.addAll(result.getGroupMemberInfos());
                            adapter.addData(result.getGroupMemberInfos());
                            if (result.getGroupMemberInfos().size() > 20) {
                                recyclerView.onAutoLoadingFinish();
                            } else {
                                recyclerView.pauseAutoLoading();
                            }
                        } else
                            recyclerView.pauseAutoLoading();
                    }
                    timeStamp = result.getTimeStamp();
                    page++;
                }
            }

            @Override
            public void onActivityError(Status status) {
                ToastUtils2.showToast(ToastUtils2.getAppContext(), "" + status.getDescription(), 0);
                if (LoadWhat.REFRESH.equals(type)) {
                    setViewState(ERROR);
                } else {
                    recyclerView.onAutoLoadingFinish();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshLabel(MedalEvent event) {
        if (event.getUserId() != null) {
            for (GroupMemberDetailInfo info : memberInfos) {
                if (event.getUserId().endsWith(info.getMemberId())) {
                    List<MedalBean> medalBeans = new ArrayList<>();
                    if (event.getBean() != null) {
                        medalBeans.add(event.getBean());
                    }
                    if (info.getMedalDOS() != null && info.getMedalDOS().size() > 0) {
                        info.getMedalDOS().remove(0);
                    }
                    info.setMedalDOS(medalBeans);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void setViewState(int type) {
        switch (type) {
            case ERROR:
                errorView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                break;
            case LOADING:
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case NOMAL:
                errorView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                break;
        }
    }
}
