/*
 * Shows a pageable list of activities fetched through VapClient, choosing the request by
 * activityType (0 discount, 1 reduce, 2 group), and passes the chosen ones on. Either it routes to
 * a release screen, or it returns them to the caller as an activity result. The host calls
 * setParams, setSelectedActivities and setForResult before the view is built. Loading starts from
 * setUserVisibleHint or onStart once the view exists, and every response or failure funnels into
 * onActivitiesLoaded or onLoadError. Types 0 and 1 publish a single tapped item, while type 2
 * collects a multi-selection confirmed by a button. page, firstLoad and the
 * showingEmpty/showingError flags are shared by the load, display and lifecycle methods.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ReleasePreviewAdapter;
import com.fenvolin.qualator.buyer.model.feed.BaseActivityBean;
import com.fenvolin.qualator.buyer.model.feed.DiscountActivityBean;
import com.fenvolin.qualator.buyer.model.feed.GroupActivityBean;
import com.fenvolin.qualator.buyer.model.feed.ReduceActivityBean;
import com.fenvolin.qualator.buyer.model.feed.ReleaseActivityBean;
import com.fenvolin.qualator.buyer.request.BasePageRequest;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.base.DefaultFragment;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

public class ChooseActivityFragment extends DefaultFragment
        implements LoadingInfoView.RefreshListener, OnRefreshListener{

    private ReleasePreviewAdapter adapter;

    private WdRecyclerView recyclerView;

    private LoadingInfoView loadingInfoView;

    /**
     * Next page to request: a refresh resets it to 1 and every non-empty result then increments
     * it, so after the first page arrives it holds 2.
     */
    private int page = 1;

    /**
     * Set when the fragment becomes visible before onViewCreated has run; onStart then retries
     * tryLoad and clears it on success.
     */
    protected boolean pendingLoad;

    /**
     * True once onCreateView has built the views; onInVisible checks it so it never touches a null
     * recyclerView.
     */
    private boolean initialized;

    private String sourceId;
    private int activityType;
    private String feedTag;
    /**
     * Applied to the adapter only while the view is first built, so a later call does not change
     * what is shown as selected.
     */
    private List<BaseActivityBean> selectedActivities;
    /**
     * Picks the branch in publishActivity: route onward to the release screen, or hand the data
     * back with setResult.
     */
    private boolean forResult;
    private View confirmButton;

    /**
     * activityType decides which request requestActivities sends, and a value outside 0 to 2 sends
     * none; feedTag is used only on the routing path of publishActivity.
     */
    public void setParams(String sourceId, int type, String feedTag){
        this.sourceId = sourceId;
        this.activityType = type;
        this.feedTag = feedTag;
    }

    public void setSelectedActivities(List<BaseActivityBean> selectedActivities) {
        this.selectedActivities = selectedActivities;
    }

    public void setForResult(boolean forResult){
        this.forResult = forResult;
    }

    /**
     * Kept across onDestroyView so a recreated view reuses the same hierarchy and adapter; only
     * onDestroy clears it.
     */
    private View rootView;
    private boolean viewCreated;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views and adapter are built only on the first call; later calls return the retained
        // rootView as it is.
        if(rootView == null){
            rootView = (View) inflater.inflate(R.layout.wdb_choose_activity_fragment, container, false);
            recyclerView = rootView.findViewById(R.id.recyclerview);
            loadingInfoView = rootView.findViewById(R.id.wdb_loading);
            confirmButton = rootView.findViewById(R.id.confirm);

            // 添加recyclerView
            adapter = new ReleasePreviewAdapter();
            adapter.setSelectable(true);
            if (selectedActivities != null) {
                adapter.setSelected(selectedActivities);
            }
            adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // 拼团活动需多选后点击确认发布
                    if (activityType != 2) {
                        // A tap on types 0 and 1 publishes just that row, wrapped in a one-element
                        // list, with pulishType equal to activityType.
                        List<BaseActivityBean> list = new ArrayList<>();
                        list.add(adapter.getData().get(position));
                        ReleaseActivityBean releaseActivityBean = new ReleaseActivityBean(list);
                        releaseActivityBean.pulishType = activityType;
                        publishActivity(releaseActivityBean);
                    }
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.removeDefaultItemDecoration();
            recyclerView.setOnRefreshListener(this);
            // Only pulling at the end of the list is enabled, and that calls onPullUpToRefresh to
            // append the next page.
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            loadingInfoView.setRefreshListener(this);

            initialized = true;
            // The confirm button starts hidden and unwired; setupConfirmButton shows it and wires
            // it each time showContent runs for type 2.
            adapter.setOnSelectionChangeListener(null);
            confirmButton.setVisibility(View.GONE);
            confirmButton.setOnClickListener(null);
        }
        return rootView;
    }

    private void confirmSelection() {
        // pulishType is fixed at 2 because only type 2 ever shows the confirm button that leads
        // here.
        List<BaseActivityBean> selected = adapter.getSelected();
        ReleaseActivityBean releaseActivityBean = new ReleaseActivityBean(selected);
        releaseActivityBean.pulishType = 2;
        publishActivity(releaseActivityBean);
    }

    private void publishActivity(ReleaseActivityBean data) {
        // Both branches finish the host activity, so the fragment must still be attached when this
        // runs; the result branch sends the bean back under "data" with RESULT_OK and without
        // feedTag.
        if (!forResult) {
            Bundle bundle = new Bundle();
            data.feedTag = this.feedTag;
            bundle.putSerializable("data", data);
            WDBRoute.releaseActivity(getActivity(), bundle);
            getActivity().finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("data", data);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Ensures page 1 is requested by tryLoad only once and that the full-screen loading view
     * appears only for that first request.
     */
    private boolean firstLoad = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the view already exists, loading happens now; otherwise it is deferred to onStart
        // through pendingLoad.
        if(isVisibleToUser){
            if (viewCreated) {
                pendingLoad = false;
                tryLoad();
            } else {
                pendingLoad = true;
            }
        }else {
            onInVisible();
        }
    }

    /**
     * Returns whether both the view and the adapter are ready; onStart clears pendingLoad only on
     * true, so a false result makes the next onStart try again.
     */
    protected boolean tryLoad() {
        recyclerView.setVisibility(View.VISIBLE);
        if(firstLoad){
            loadPage(1);
        }
        return initialized && viewCreated;
    }

    @Override
    protected void onInVisible() {
        if(initialized){
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps page 1 to mode 1 (replace) and any other page to mode 2 (append); for example,
     * loadPage(3) requests page 3 in append mode.
     */
    public void loadPage(int page) {
        this.page = page;
        if(page == 1){
            requestActivities(1);
        }else {
            requestActivities(2);
        }
    }

    /**
     * Besides marking the empty view, it tells showContent to restore the root background the next
     * time rows arrive.
     */
    private boolean showingEmpty = false;

    private boolean showingError = false;

    /**
     * Mode 1 always asks for page 1 and mode 2 asks for the current page, each with a limit of 32
     * rows.
     */
    public void requestActivities(final int loadMode){
        if(this.page == 1 && firstLoad){
            showLoading();
            firstLoad = false;
        }
        // Example: after the first page has loaded, page is 2, so a pull-up in mode 2 requests
        // page 2.
        int currentPage = loadMode == 1 ? 1 : this.page;
        BasePageRequest basePageRequest = new BasePageRequest();
        basePageRequest.setPage(currentPage);
        basePageRequest.setLimit(32);
        if(activityType == 0){
            VapClient.getInstance().getDiscountActivity(basePageRequest, new BaseVapCallback() {

                @Override
                public void onResponse(Object response) {
                    DiscountActivityBean discountBean = (DiscountActivityBean) response;
                    handleDiscounts(discountBean);
                }

                public void handleDiscounts(DiscountActivityBean discountBean) {
                    List<BaseActivityBean> discountList = new ArrayList<>();
                    // A null bean, or a null or empty list, becomes an empty list, so
                    // onActivitiesLoaded handles it as "no rows" rather than failing.
                    if (discountBean != null && discountBean.discount_list != null && !discountBean.discount_list.isEmpty()) {
                        discountList.addAll(discountBean.discount_list);
                    }
                    onActivitiesLoaded(discountList, loadMode);
                }

                @Override
                public void onError(Status status) {
                    onLoadError(status, loadMode);
                }
            });
        }else if(activityType == 1){
            VapClient.getInstance().getReduceActivity(basePageRequest, new BaseVapCallback() {

                @Override
                public void onResponse(Object response) {
                    ReduceActivityBean reduceBean = (ReduceActivityBean) response;
                    handleReduces(reduceBean);
                }

                public void handleReduces(ReduceActivityBean reduceBean) {
                    List<BaseActivityBean> reduceList = new ArrayList<>();
                    // Same null handling as the discount branch, here for the fullCutList field.
                    if (reduceBean != null && reduceBean.fullCutList != null && !reduceBean.fullCutList.isEmpty()) {
                        reduceList.addAll(reduceBean.fullCutList);
                    }
                    onActivitiesLoaded(reduceList, loadMode);
                }

                @Override
                public void onError(Status status) {
                    onLoadError(status, loadMode);
                }
            });
        }else if(activityType == 2){
            VapClient.getInstance().getGroupActivity(basePageRequest, new BaseVapCallback() {
                @Override
                public void onResponse(Object response) {
                    GroupActivityBean groupBean = (GroupActivityBean) response;
                    handleGroups(groupBean);
                }

                public void handleGroups(GroupActivityBean groupBean) {
                    List<BaseActivityBean> grouponList = new ArrayList<>();
                    if (groupBean != null && groupBean.grouponList != null && !groupBean.grouponList.isEmpty()) {
                        // Same null handling again, for grouponList.
                        grouponList.addAll(groupBean.grouponList);
                    }
                    onActivitiesLoaded(grouponList, loadMode);
                }

                @Override
                public void onError(Status status) {
                    onLoadError(status, loadMode);
                }
            });
        }
    }

    /**
     * The button's enabled state follows the adapter's own selection, which starts from the list
     * given to setSelectedActivities.
     */
    private void setupConfirmButton() {
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(adapter.hasSelection());
        adapter.setOnSelectionChangeListener(new ReleasePreviewAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged() {
                confirmButton.setEnabled(adapter.hasSelection());
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSelection();
            }
        });
    }

    /**
     * An empty result shows the empty view only when the adapter has no rows. For pages after the
     * first, it also pauses auto-loading so the end is not requested again and again. A non-empty
     * result replaces the rows and scrolls to the top in mode 1, or appends in mode 2.
     */
    private void onActivitiesLoaded(List<BaseActivityBean> activityList, int loadMode){
        hideLoading();
        if(activityList == null || activityList.isEmpty()){
            if(adapter.getData() == null || adapter.getData().isEmpty()) {
                showEmptyView();
            }
            recyclerView.onRefreshComplete();
            if(page > 1){
                recyclerView.pauseAutoLoading();
            }
        }else {
            showContent();
            if(loadMode == 1){
                adapter.setNewData(activityList);
                recyclerView.onRefreshComplete();
                if(adapter != null && adapter.getContentCount() > 0) {
                    recyclerView.setSelection(0);
                }
            }else if(loadMode == 2){
                recyclerView.onAutoLoadingFinish();
                adapter.addData(activityList);
            }
            // A refresh sets page to 1 and the increment below makes it 2; an append after page 2
            // leaves it at 3.
            if(loadMode == 1){
                page = 1;
            }
            page++;
        }
    }

    /**
     * The full-screen error view appears only when no rows are shown; otherwise a toast reports
     * the status and the existing rows stay.
     */
    private void onLoadError(Status status, int loadMode){
        hideLoading();
        if(adapter == null || adapter.getContentCount() == 0){
            showErrorView(status);
        }else {
            ToastManager.appDefaultToast(getContext(), status);
            if(loadMode == 1){
                recyclerView.onRefreshComplete();
                if(adapter != null && adapter.getContentCount() > 0) {
                    recyclerView.setSelection(0);
                }
            }else if(loadMode == 2){
                recyclerView.pauseAutoLoading();
            }
        }
    }

    /**
     * The list and the confirm button keep their current visibility; only the info view is raised
     * over them.
     */
    private void showEmptyView() {
        showingEmpty = true;
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showNoData("暂无活动\n活动添加请到示例商家版", R.drawable.wdb_all_category_nogoods);
    }

    /**
     * Unlike the empty view, this hides the list and the confirm button, and sets showingError so
     * onStop leaves the message up.
     */
    private void showErrorView(Status pageData) {
        showingError = true;
        confirmButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(1, pageData);
    }

    /**
     * For type 2, the confirm button is rewired on every call, which also re-syncs its enabled
     * state with the adapter's selection.
     */
    private void showContent() {
        if (showingEmpty) {
            rootView.setBackgroundColor(getResources().getColor(R.color.wdb_background));
            showingEmpty = false;
        }
        if (activityType == 2) {
            setupConfirmButton();
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The null checks let this run before the views exist; it shows the spinner only if the info
     * view is not already visible, and hides the list.
     */
    private void showLoading() {
        if(loadingInfoView != null && loadingInfoView.getVisibility() != View.VISIBLE){
            loadingInfoView.setVisibility(View.VISIBLE);
            loadingInfoView.showLoading();
        }
        if(recyclerView != null && recyclerView.getVisibility() == View.VISIBLE){
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears showingError but not showingEmpty, so the empty state still blocks onStop from hiding
     * the info view.
     */
    private void hideLoading() {
        showingError = false;
        if(loadingInfoView != null && loadingInfoView.getVisibility() != View.GONE){
            loadingInfoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks the point after which setUserVisibleHint may load at once instead of deferring.
        viewCreated = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Completes a load deferred by setUserVisibleHint, now that the view exists.
        if (pendingLoad) {
            if (tryLoad()) {
                pendingLoad = false;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // When the empty or error view is up it stays visible, so the message survives a stop and
        // restart.
        if (!showingEmpty && !showingError) {
            hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment is finished here, so the retained view is dropped.
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rootView is reused by the next onCreateView, so it is detached from its old parent
        // first; Android throws if a view that still has a parent is added to a new container.
        if(rootView != null && rootView.getParent() != null){
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }



    /**
     * Retry from LoadingInfoView reloads page 1 in replace mode.
     */
    @Override
    public void onRefresh() {
        requestActivities(1);
    }

    @Override
    public void onPullDownToRefresh() {
        // Pull-down reloads page 1 in replace mode, the same as retry.
        requestActivities(1);
    }

    @Override
    public void onPullUpToRefresh() {
        // Pull-up appends the page held in page.
        requestActivities(2);
    }
}
