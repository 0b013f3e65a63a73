/*
 * Shows a paged list of group inform entries from queryManageList, with a reload button, pull-down
 * refresh and pull-up load-more. onCreateView builds the views once and sets needsLoad, then
 * onStart or setUserVisibleHint turns that flag into a refresh. loadData sends only page and
 * pageSize, and its callback fills the adapter, switches between the error, loading and content
 * views, and advances page. The groupId from the hosting activity's intent is handed only to the
 * adapter.
 */
package com.jalnelix.expcommunity.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.expcommunity.R;
import com.jalnelix.expcommunity.adapter.GroupManageAdapter;
import com.jalnelix.expcommunity.fragment.base.BaseFragment;
import com.jalnelix.expcommunity.presenter.LoadWhat;
import com.jalnelix.expcommunity.utils.LoginStatusNotificationCenter;
import com.jalnelix.expcommunity.utils.ToastUtils2;
import com.jalnelix.expcommunity.vap.community.CommunityService;
import com.jalnelix.expcommunity.vap.community.model.ManagerApplyBean;
import com.jalnelix.expcommunity.vap.community.model.request.ReqGroupManageList;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapClient;

/**
 * <pre>
 * description: 管理动态详情fragment
 */


public class GroupManageListFragment extends BaseFragment implements OnRefreshListener {
    private View rootView;
    private WdRecyclerView recyclerView;
    private GroupManageAdapter adapter;
    private String groupId;

    private View errorView;
    private View loadingView;

    private int page = 1;
    private int pageSize = 10;
    /**
     * Set once the views are built, or when the fragment becomes visible before its view exists;
     * cleared whenever a load is triggered from it.
     */
    private boolean needsLoad = false;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    protected void onLoginStatusChanged(LoginStatusNotificationCenter.STATUS status) {
        super.onLoginStatusChanged(status);
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wd_lib_exp_activity_group_manage_list, null);

            // Retries a full refresh from page 1.
            rootView.findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData(LoadWhat.REFRESH);
                }

            });
            loadingView = rootView.findViewById(R.id.loading);
            errorView = rootView.findViewById(R.id.error);
            recyclerView = rootView.findViewById(R.id.content);
            // Read from the hosting activity's intent rather than from fragment arguments; it is
            // not part of the request.
            groupId = getActivity().getIntent().getStringExtra("groupId");
            adapter = new GroupManageAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setOnRefreshListener(this);
            recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
            recyclerView.removeDefaultItemDecoration();

            showState(0);
            needsLoad = true;
        }
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        if (needsLoad && getUserVisibleHint()) {
            refresh();
            needsLoad = false;
        }
    }

    /**
     * With no view yet, needsLoad is set and rootView cleared, so the rebuilt view loads in
     * onStart. With a view, a pending load runs once. Becoming hidden calls onHide.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getView() == null) {
                needsLoad = true;
                rootView = null;
            } else if (needsLoad) {
                needsLoad = false;
                refresh();
            }
        } else {
            onHide();
        }
    }

    private void refresh() {
        loadData(LoadWhat.REFRESH);
    }

    private void onHide() {
    }

    /**
     * A refresh resets page to 1 before the request is built; load-more sends the current page.
     */
    private void loadData(final LoadWhat loadWhat) {
        if (LoadWhat.REFRESH.equals(loadWhat)) {
            page = 1;
        }
        ReqGroupManageList reqGroupManageList = new ReqGroupManageList();
        reqGroupManageList.setPage(page);
        reqGroupManageList.setPageSize(pageSize);
        VapClient.getInstance().getService(CommunityService.class).queryManageList(reqGroupManageList, new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object obj) {
                handleBean((ManagerApplyBean) obj);
            }

            @Override
            protected void onFragmentError(Status status) {
                ToastUtils2.show(ToastUtils2.getContext(), "" + status.getDescription(), Toast.LENGTH_SHORT);
                if (LoadWhat.REFRESH.equals(loadWhat)) {
                    showState(-1);
                } else {
                    recyclerView.onAutoLoadingFinish();
                }
            }

            protected void handleBean(ManagerApplyBean managerApplyBean) {
                // A null or empty result on refresh shows the error view and returns without
                // advancing page. On load-more it falls through to the branch that pauses auto
                // loading.
                if (managerApplyBean == null || managerApplyBean.getGroupInformInfos() == null || managerApplyBean.getGroupInformInfos().size() == 0) {
                    if (LoadWhat.REFRESH.equals(loadWhat)) {
                        showState(-1);
                        return;
                    }
                }
                if (LoadWhat.REFRESH.equals(loadWhat)) {
                    // Replaces the rows and hands the adapter the group id only when the list is
                    // present.
                    if (managerApplyBean != null && managerApplyBean.getGroupInformInfos() != null) {
                        showState(1);
                        adapter.setNewData(managerApplyBean.getGroupInformInfos());
                        adapter.setGroupId(groupId);
                    }
                    recyclerView.onRefreshComplete();
                    // A short page ends auto loading. With pageSize 10, fewer than 10 items pauses
                    // it.
                    if (managerApplyBean != null && managerApplyBean.getGroupInformInfos() != null && managerApplyBean.getGroupInformInfos().size() < pageSize) {
                        recyclerView.pauseAutoLoading();
                    }
                } else {
                    // Appends a non-empty page and ends the footer's loading; otherwise auto
                    // loading is paused.
                    if (managerApplyBean != null && managerApplyBean.getGroupInformInfos() != null && managerApplyBean.getGroupInformInfos().size() > 0) {
                        adapter.addData(managerApplyBean.getGroupInformInfos());
                        recyclerView.onAutoLoadingFinish();
                    } else {
                        recyclerView.pauseAutoLoading();
                    }
                }
                // Runs after every response that was not returned early, including an empty
                // load-more. For example, a refresh with 10 items leaves page at 2, so the next
                // pull-up asks for page 2.
                ++page;
            }
        });

    }


    /**
     * State -1 shows only the error view, 0 only the loading view, and 1 only the list; other
     * values change nothing.
     */
    private void showState(int state) {
        switch (state) {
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
            default:
                break;
        }
    }


    @Override
    public void onPullDownToRefresh() {
        loadData(LoadWhat.REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        // Pull-up requests the next page, using the page value left by the previous response.
        loadData(LoadWhat.LOAD_MORE);
    }

}
