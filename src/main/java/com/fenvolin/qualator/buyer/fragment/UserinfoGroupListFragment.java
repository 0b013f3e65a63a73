/*
 * Shows the groups a given user belongs to as a list inside a scrollable tab, and loads them from
 * the server when the tab becomes visible. A load that is asked for before the view exists is
 * remembered in pendingLoad and run in onStart. loadGroupInfo sends a type-1 request for the
 * userId that was set, and the callback routes the result to onGroupInfoLoaded or onLoadFailed.
 * Those methods switch between a loading spinner, the list, and a status panel that shows no-data
 * or error with retry. Tapping a row opens the group's dynamic page and logs a click event.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.PersonalDynamicActivity;
import com.fenvolin.qualator.buyer.adapter.PersonGroupAdapter;
import com.fenvolin.qualator.buyer.model.GroupStateDosBean;
import com.fenvolin.qualator.buyer.model.PersonGroupInfo;
import com.fenvolin.qualator.buyer.request.GroupInfoRequest;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.vap.android.Status;

import java.util.List;

/**
 * Implementing RefreshListener lets the retry action on loadingInfoView call onRefresh, which
 * reloads the list.
 */
public class UserinfoGroupListFragment extends ScrollAbleFragment implements LoadingInfoView.RefreshListener {

    private WdRecyclerView recyclerView;
    private View rootView;
    private View dataLoadingView;
    private View emptyView;
    private LoadingInfoView loadingInfoView;
    private PersonGroupAdapter adapter;
    /**
     * Holds the last non-empty list that was received; row clicks index into it by adapter
     * position, so it is only replaced together with the adapter's data.
     */
    private List<PersonGroupInfo> groupInfos;
    /**
     * Set in onViewCreated; viewReady is set when the views are inflated in onCreateView, and
     * pendingLoad remembers a visibility request that arrived before the view was created.
     */
    private boolean viewCreated;
    private boolean viewReady;
    protected boolean pendingLoad;
    private String userId;
    /**
     * Remembers that the no-data panel was shown, so the next showData resets the root background
     * once.
     */
    private boolean noDataShown = false;

    @Override
    public View getScrollableView() {
        // Gives the scrollable parent layout the inner RecyclerView; this is null until
        // onCreateView has run.
        return getContentView();
    }

    /**
     * 设置加载的userId
     */
    public void setUserId(String userId){
        this.userId = userId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is cached across view re-creation and is cleared only in onDestroy, so
        // this setup, including adapter and listeners, runs once per fragment instance.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.wdb_mine_info_list_fragment, container, false);
            recyclerView = rootView.findViewById(R.id.shopnews);
            emptyView = rootView.findViewById(R.id.noitem);
            adapter = new PersonGroupAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.removeDefaultItemDecoration();
            // Pull-to-refresh is off; reloads come only from becoming visible or from the retry
            // panel.
            recyclerView.setMode(WdPullToRefreshBase.Mode.DISABLED);
            dataLoadingView = rootView.findViewById(R.id.dataloadingview);
            loadingInfoView = rootView.findViewById(R.id.loading);
            loadingInfoView.setRefreshListener(this);
            viewReady = true;
            adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener(){
                @Override
                public void onItemClick(View view, int position) {
                    Intent info = new Intent(getActivity(),PersonalDynamicActivity.class);
                    // The counts are turned into flags for the detail page, e.g. groupStateCount 3
                    // gives hasTopic true and 0 gives false.
                    boolean hasTopic = groupInfos.get(position).groupStateCount>0;
                    boolean hasLong = groupInfos.get(position).experienceCount>0;
                    String groupName = groupInfos.get(position).groupName;
                    info.putExtra("groupId",groupInfos.get(position).groupId);
                    info.putExtra("hasTopic", hasTopic);
                    info.putExtra("hasLong", hasLong);
                    info.putExtra("groupName",groupName);
                    info.putExtra("userId",userId);
                    startActivity(info);

                    NullMap<String, String> map = new NullMap<>();
                    // Analytics parameters carry the group id as a string under communityId.
                    map.put("communityId",String.valueOf(groupInfos.get(position).groupId));
                    map.put("tabName","小组");
                    WDUT.commitClickEvent("communitytab_crowd",map);
                }
            });
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint can arrive before the view is created; in that case the load is deferred
        // through pendingLoad to onStart. Otherwise every switch to visible reloads the list and
        // logs an event.
        if (isVisibleToUser) {
            if (viewCreated) {
                pendingLoad = false;
                loadGroupInfo();
                WDUT.commitClickEvent("act_group_detail");
            } else {
                pendingLoad = true;
            }
        } else {
            // Leaving the tab hides the list and the empty view, so stale rows are not shown
            // before the next reload.
            onInVisible();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    /**
     * True only after both onCreateView and onViewCreated have run.
     */
    protected boolean isReadyToLoad() {
        return viewReady && viewCreated;
    }

    @Override
    protected void onInVisible() {
        // The views are null before the first onCreateView, so the hide is skipped until then.
        if (viewReady) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs a load that was asked for while the view did not yet exist, and clears the flag so
        // it runs once.
        if (pendingLoad && isReadyToLoad()) {
            loadGroupInfo();
            pendingLoad = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the spinner from staying up while stopped; the response handlers also hide it if a
        // reply comes later.
        hideDataLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached root must leave its old container, because Android throws when a view that
        // already has a parent is added again in onCreateView.
        if(null != rootView && rootView.getParent()!=null){
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * 获取RecyclerView
     */
    public RecyclerView getContentView(){
        // WdRecyclerView wraps the real RecyclerView; returns null before the view exists.
        return null==recyclerView?null:recyclerView.getContentView();
    }

    /**
     * 加载个人动态小组信息
     */
    public void loadGroupInfo(){
        // Spinner first, then the request; FragmentVapCallback ties the reply to this fragment.
        showLoading();
        GroupInfoRequest infoRequest = new GroupInfoRequest();
        infoRequest.setType(1);
        infoRequest.setUserId(userId);
        VapClient.getInstance().getGroupInfoInPersonalProfile(infoRequest, new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object o) {
                GroupStateDosBean bean = (GroupStateDosBean) o;
                dispatchGroupInfo(bean);
            }

            protected void dispatchGroupInfo(GroupStateDosBean bean) {
                onGroupInfoLoaded(bean);
            }

            @Override
            protected void onFragmentError(Status status) {
                onLoadFailed(status);
            }
        });
    }

    private void showLoading() {
        // Each change is guarded by a null check and the current visibility, so calling this
        // before the views exist or twice in a row does nothing extra.
        if (null != loadingInfoView && loadingInfoView.getVisibility() == View.VISIBLE) {
            loadingInfoView.setVisibility(View.GONE);
        }
        if (null != dataLoadingView && dataLoadingView.getVisibility() != View.VISIBLE) {
            dataLoadingView.setVisibility(View.VISIBLE);
        }
        if (null != recyclerView && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideDataLoading() {
        if (null != dataLoadingView && dataLoadingView.getVisibility() != View.GONE) {
            dataLoadingView.setVisibility(View.GONE);
        }
    }

    private void showNoData(){
        noDataShown = true;
        hideDataLoading();
        // No-data is shown on loadingInfoView; emptyView is not used for it.
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showNoData("暂无数据");
    }

    private void showError(Status status) {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(1, status);

    }

    private void showData() {
        if(noDataShown){
            // Undoes whatever background the no-data state left, only once after that state.
            rootView.setBackgroundColor(getResources().getColor(R.color.wdb_background));
            noDataShown = false;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.GONE);
        hideDataLoading();
    }

    @Override
    public void onRefresh() {
        loadGroupInfo();
    }

    /**
     * A null bean only hides the spinner. No-data is shown only when the adapter is empty and the
     * reply is empty too. E.g. a first load of 3 groups shows them; a later reload with 0 groups
     * keeps the 3 rows and shows the list.
     */
    private void onGroupInfoLoaded(GroupStateDosBean bean){
        hideDataLoading();
        if (null != bean) {
            List<PersonGroupInfo> newInfos = bean.getPersonGroupInfos();
            if ((null == adapter || adapter.getContentCount() == 0) &&
                    (null == newInfos || newInfos.size() == 0)) {
                showNoData();
            } else {
                showData();
                if (null != newInfos && newInfos.size() > 0) {
                    groupInfos = newInfos;
                    adapter.setNewData(groupInfos);
                }
                // With rows present the list scrolls to the top, and when the server marks the
                // data as ended, auto-loading is paused.
                if (null != adapter && adapter.getContentCount() > 0) {
                    recyclerView.setSelection(0);
                    if (null == bean || bean.isEnd()) {
                        recyclerView.pauseAutoLoading();
                    }
                }
                recyclerView.setVisibility(View.VISIBLE);
                dataLoadingView.setVisibility(View.GONE);
            }
        }
    }

    private void onLoadFailed(Status status) {
        hideDataLoading();
        // If rows are already on screen, a failure only shows a toast and keeps the list. With an
        // empty list the full error panel with retry is shown instead.
        if ((null != adapter) && (adapter.getContentCount() != 0)) {
            ToastManager.appDefaultToast(Globals.getApplication(), status);
            recyclerView.onRefreshComplete();
            if (null != adapter && adapter.getContentCount() > 0) {
                recyclerView.setSelection(0);
            }
        } else {
            showError(status);
        }
    }
}
