/*
 * Shows a group's experience entries in a pull-to-refresh list, ten per page, with a loading view,
 * an empty view and an error panel. Loading starts when the page becomes visible. If onViewCreated
 * has not yet run, pendingLoad defers the first page to onStart. requestGroupInfo sends each
 * request and routes the result, with its mode, to handleGroupInfo or handleGroupError, while the
 * page field holds the next page to fetch. The root view is kept across view recreations, detached
 * from its old parent in onDestroyView and dropped in onDestroy.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ExperienceAdapter;
import com.fenvolin.qualator.buyer.model.GroupStateDosBean;
import com.fenvolin.qualator.buyer.model.PersonExperienceInfo;
import com.fenvolin.qualator.buyer.request.GroupInfoRequest;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;

import java.util.List;

/**
 * onRefresh is called by the error panel (loadingInfoView), and the pull callbacks are called by
 * the list; both end in requestGroupInfo.
 */
public class GroupLongFragment extends ScrollAbleFragment implements LoadingInfoView.RefreshListener,OnRefreshListener{
    private WdRecyclerView recyclerView;
    private ExperienceAdapter adapter;
    /**
     * Next page to request. loadPage sets it, and handleGroupInfo resets it to 1 on a refresh and
     * then advances it by one after every non-null response.
     */
    private int page = 1;
    /**
     * A response shorter than this is taken as the last page; it equals the limit of 10 sent in
     * each request.
     */
    private static int pageSize=10;
    private boolean fragmentReady;
    private View rootView;
    protected boolean pendingLoad;
    private boolean viewCreated;
    private long groupId;
    private View emptyView;
    private View loadingView;
    private LoadingInfoView loadingInfoView;
    private String userId;
    /**
     * Set when the empty view is shown, so the next showContent paints the root background once
     * and clears it.
     */
    private boolean backgroundPending=false;

    /**
     * Returns the inner RecyclerView, or null before the view is built.
     */
    @Override
    public View getScrollableView() {
        return getContentView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built once. A kept root view is returned as is, and onDestroyView removes it from its
        // old parent so it can be attached again here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_group_long, container, false);
            recyclerView = rootView.findViewById(R.id.shopnews);
            emptyView = rootView.findViewById(R.id.noitem);
            adapter = new ExperienceAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setOnRefreshListener(this);
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            loadingView=rootView.findViewById(R.id.dataloadingview);
            loadingInfoView=rootView.findViewById(R.id.loading);
            loadingInfoView.setRefreshListener(this);
            viewCreated = true;
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If onViewCreated has not run yet, the load is recorded in pendingLoad and made in
        // onStart. A visible, ready page also logs act_group_write.
        if (isVisibleToUser) {
            if (fragmentReady) {
                pendingLoad = false;
                loadPage(1);
                WDUT.commitClickEvent("act_group_write");
            } else {
                pendingLoad = true;
            }
        }else {
            // Hides both the list and the empty view; the next load shows the right one again.
            onInVisible();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentReady = true;
        // The arguments must be present, and groupId is also handed to the adapter.
        Bundle bundle = getArguments();
        groupId = bundle.getLong("groupId");
        userId = bundle.getString("userId");
        adapter.setGroupId(groupId);
    }

    protected boolean canLoad() {
        return viewCreated && fragmentReady;
    }
    @Override
    protected void onInVisible() {
        if (!viewCreated) {
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (pendingLoad && canLoad()) {
            loadPage(1);
            pendingLoad = false;
        }
    }

    /**
     * The loading view is hidden whenever the fragment stops, even if a request is still
     * outstanding.
     */
    @Override
    public void onStop() {
        super.onStop();

        hideLoadingIndicator();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
    public RecyclerView getContentView(){
        return recyclerView == null ? null : recyclerView.getContentView();
    }

    // mode: 1 = refresh from the first page, 2 = load the next page
    public void requestGroupInfo(final int mode){
        int requestPage=page;
        if(requestPage==1){
            prepareLoading();
        }
        if(mode==1){
            requestPage=1;
        }
        GroupInfoRequest request=new GroupInfoRequest();
        request.setUserId(userId);
        request.setGroupId(groupId);
        request.setPage(requestPage);
        request.setType(3);
        // The limit matches pageSize, which handleGroupInfo uses to detect the last page.
        request.setLimit(10);
        VapClient.getInstance().getGroupInfo(request, new FragmentVapCallback(this) {

            @Override
            protected void onFragmentResponse(Object obj) {
                handleResponse((GroupStateDosBean)obj);
            }

            protected void handleResponse(GroupStateDosBean obj) {
                handleGroupInfo(obj,mode);
            }

            @Override
            protected void onFragmentError(Status status) {
                handleGroupError(status,mode);
            }
        });
    }
    /**
     * Stores the page and maps page 1 to a refresh (mode 1) and any other value to a next-page
     * load (mode 2).
     */
    public void loadPage(int page) {
        this.page = page;
        if(page==1){
            requestGroupInfo(1);
        }else{
            requestGroupInfo(2);
        }
    }
    /**
     * Hides the error panel and the list and shows the loading view, each only if it is not
     * already in that state.
     */
    private void prepareLoading(){
        if(loadingInfoView!=null&&loadingInfoView.getVisibility()==View.VISIBLE){
            loadingInfoView.setVisibility(View.GONE);
        }
        if(loadingView!=null&&loadingView.getVisibility()!=View.VISIBLE){
            loadingView.setVisibility(View.VISIBLE);
        }
        if(recyclerView!=null&&recyclerView.getVisibility()==View.VISIBLE){
            recyclerView.setVisibility(View.GONE);
        }
    }
    private void hideLoadingIndicator() {
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showEmptyView() {
        backgroundPending=true;
        hideLoadingIndicator();
        loadingInfoView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showLoadError(Status status) {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(1, status);
    }

    private void showContent() {
        if(backgroundPending){
            rootView.setBackgroundColor(getResources().getColor(R.color.wdb_background));
            backgroundPending=false;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.GONE);
        hideLoadingIndicator();
    }

    @Override
    public void onRefresh() {
        requestGroupInfo(1);
    }


    /**
     * A null response only hides the loading view and returns, leaving the pull state as it was.
     * An empty response with nothing listed shows the empty view instead of the list.
     */
    private void handleGroupInfo(GroupStateDosBean groupStateDosBean,int mode) {
        hideLoadingIndicator();
        if(groupStateDosBean==null){
            return;
        }
        List<PersonExperienceInfo> personExperienceInfos=groupStateDosBean.getPersonExperienceInfoList();
        if (adapter == null || adapter.getContentCount() == 0) {
            if (personExperienceInfos==null||personExperienceInfos.size()==0) {
                showEmptyView();
                return;
            }
        }

        showContent();

        if (mode==1) {
            if(personExperienceInfos!=null&&personExperienceInfos.size()>0) {
                // Replaced only when the response has items, so an empty refresh keeps what was
                // already listed.
                adapter.setNewData(personExperienceInfos);
            }
            recyclerView.onRefreshComplete();

            if (adapter != null && adapter.getContentCount() > 0) {
                recyclerView.setSelection(0);
                if(groupStateDosBean==null||personExperienceInfos==null||personExperienceInfos.size()<pageSize){
                    recyclerView.pauseAutoLoading();
                }
            }
            // Set to 1 and then advanced below, so after a refresh the next pull-up asks for page
            // 2. For example, a refresh of ten leaves page at 2, and a next page of four is
            // appended, pauses auto loading and leaves page at 3.
            page = 1;
        } else if(mode==2){
            if (groupStateDosBean==null||personExperienceInfos==null||personExperienceInfos.size()<pageSize) {
                recyclerView.pauseAutoLoading();
            } else {
                recyclerView.onAutoLoadingFinish();
            }
            if(personExperienceInfos!=null&&personExperienceInfos.size()>0) {
                adapter.addData(personExperienceInfos);
            }
        }

        page++;
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * With nothing listed, the error panel replaces the list, and its refresh callback calls
     * onRefresh, which requests page 1. Otherwise the items stay and the error is toasted through
     * the application context.
     */
    private void handleGroupError(Status status,int mode) {
        hideLoadingIndicator();
        if (adapter == null || adapter.getContentCount() == 0) {
            showLoadError(status);
        } else {
            ToastManager.appDefaultToast(Globals.getApplication(), status);
            if (mode == 1) {
                recyclerView.onRefreshComplete();

                if (adapter != null && adapter.getContentCount() > 0) {
                    recyclerView.setSelection(0);
                }
            } else if(mode==2){
                recyclerView.pauseAutoLoading();
            }
        }
    }
    /**
     * Neither pull callback goes through loadPage, so page changes only when a response arrives.
     */
    @Override
    public void onPullDownToRefresh() {
        requestGroupInfo(1);
    }

    @Override
    public void onPullUpToRefresh() {
        requestGroupInfo(2);
    }
}
