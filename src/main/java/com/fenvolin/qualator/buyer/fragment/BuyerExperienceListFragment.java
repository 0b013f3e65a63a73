/*
 * Shows one user's buyer experiences in a two-column staggered list with pull-up paging, and falls
 * back to a recommended list when the user has none. Loading starts when the page becomes visible,
 * or in onStart through pendingLoad if the view did not exist yet, and again on pull or refresh
 * callbacks. loadData sends the user request or the recommend request, chosen by the adapter's
 * recommend flag, and both callbacks end in handleResult or handleError, which switch among the
 * loading view, list, empty message and error view. currentPage holds the next page to ask for.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.BuyerExperienceAdapter;
import com.fenvolin.qualator.buyer.model.BuyerExperienceListBeanVap;
import com.fenvolin.qualator.buyer.request.BuyerExperienceListRequest;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.ut.UtReporter;
import com.fenvolin.qualator.buyer.view.mine.BuyerExperienceEmptyView;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;

import java.util.List;

/**
 * 买家体验列表fragment
 */

public class BuyerExperienceListFragment extends ScrollAbleFragment
        implements LoadingInfoView.RefreshListener, OnRefreshListener {
    /**
     * Requested page size; a page that returns fewer items than this stops auto-loading, for
     * example 7 of 10.
     */
    private static int PAGE_SIZE = 10;
    /**
     * Inflated once and reused by later onCreateView calls; it is dropped only in onDestroy.
     */
    private View rootView;
    private WdRecyclerView recyclerView;
    private BuyerExperienceAdapter adapter;
    private View noItemView;
    private boolean rootInflated;
    private boolean viewCreated;
    //可见时视图尚未创建，待onStart时加载
    protected boolean pendingLoad;

    private View dataLoadingView;
    private LoadingInfoView loadingInfoView;

    private String userId;
    /**
     * Next page to request on pull-up. After loadPage(1) returns a full first page, it is reset to
     * 1 and then incremented to 2; a pull-up then requests page 2 and moves it to 3.
     */
    private int currentPage = 1;
    /**
     * Set when the no-data message is shown, so that showList resets the root background once when
     * items appear again.
     */
    private boolean emptyShown = false;
    private String trackSource, trackSpoor;
    /**
     * Allows the fallback to recommended experiences when a refresh returns none for this user.
     */
    private boolean showRecommend;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTrackParams(String trackSource, String trackSpoor) {
        this.trackSource = trackSource;
        this.trackSpoor = trackSpoor;
    }

    public void setShowRecommend(boolean showRecommend) {
        this.showRecommend = showRecommend;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuse keeps the list, adapter and loaded items across view re-creation; onDestroyView
        // detaches the cached root so it can be returned again here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_buyer_experience_fragment, container, false);
            recyclerView = rootView.findViewById(R.id.rv_buyer_experience);
            noItemView = rootView.findViewById(R.id.noitem);
            adapter = new BuyerExperienceAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.removeDefaultItemDecoration();
            recyclerView.setOnRefreshListener(this);
            // Only pulling from the end is enabled, so the user pulls up for more; refreshes come
            // through loadPage(1) or loadingInfoView's refresh callback.
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            recyclerView.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);
            StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(staggeredGridLayoutManager);
            recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
                @Override
                public void triggerReport(int leftTopChildIndex, int rightBottomChildIndex) {
                    // The visible range is passed on for exposure reporting of recommended items.
                    reportExposure(leftTopChildIndex, rightBottomChildIndex);
                }
            }, 500);
            dataLoadingView = rootView.findViewById(R.id.dataloadingview);
            loadingInfoView = rootView.findViewById(R.id.loading);
            loadingInfoView.setRefreshListener(this);

            rootInflated = true;

        }


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // A page that becomes visible loads page 1 at once if its view exists; otherwise
            // pendingLoad makes onStart do it.
            if (viewCreated) {
                pendingLoad = false;
                loadPage(1);
            } else {
                // 视图尚未创建，推迟到onStart加载
                pendingLoad = true;
            }
        } else {
            onInVisible();
        }
    }

    @Override
    public View getScrollableView() {
        return (recyclerView == null) ? null : recyclerView.getContentView();
    }

    protected boolean isReadyToLoad() {
        return rootInflated && viewCreated;
    }

    @Override
    protected void onInVisible() {
        // Views exist only after inflation, so nothing is touched before that.
        if (rootInflated) {
            recyclerView.setVisibility(View.GONE);
            noItemView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Needs both a pending request and an inflated, created view; pendingLoad is cleared so
        // the load runs only once.
        if (pendingLoad && isReadyToLoad()) {
            loadPage(1);
            pendingLoad = false;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Hides the full-screen loading view when the page stops.
        hideLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null) {
            // Detaches the cached root from its old container, because Android rejects adding a
            // view that still has a parent, and onCreateView's reuse would do exactly that.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the cached root makes a later onCreateView inflate a new one.
        rootView = null;
    }

    @Override
    public void onPullDownToRefresh() {
        loadData(1);
    }

    @Override
    public void onPullUpToRefresh() {
        loadData(2);
    }

    @Override
    public void onRefresh() {
        loadData(1);
    }

    /**
     * Stores the page, then maps page 1 to a refresh and any other page to a pull-up, which
     * requests the stored page.
     */
    public void loadPage(int currentPage) {
        this.currentPage = currentPage;
        if (currentPage == 1) {
            loadData(1);
        } else {
            loadData(2);
        }
    }

    /**
     * 加载数据
     *
     * @param loadType 1下拉刷新，2上拉加载
     */
    public void loadData(final int loadType) {
        // This checks the field, not loadType, so the full-screen loading view only appears while
        // page 1 is pending; a pull-down after pages have loaded (currentPage 3, say) shows no
        // spinner.
        if (currentPage == 1) {
            showLoading();
        }

        int page = (loadType == 1) ? 1 : currentPage;//下拉刷新重新获取第一页数据，上拉加载直接加载下一页
        // Once the adapter is in recommend mode, every request goes to the recommend endpoint,
        // refreshes included.
        if (adapter.isRecommend()) {
            this.requestRecommendExperiences(page, loadType);
        } else {
            //请求接口
            requestExperiences(page, loadType);
        }

    }


    private void requestExperiences(final int currentPage, final int loadType) {
        BuyerExperienceListRequest request = new BuyerExperienceListRequest();
        request.userId = userId;
        request.pageSize = PAGE_SIZE;
        request.page = currentPage;

        VapClient.getApi().getBuyerExperienceListByUser(request, new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object o) {
                BuyerExperienceListBeanVap vap = (BuyerExperienceListBeanVap) o;
                this.handleVap(vap);
            }

            protected void handleVap(BuyerExperienceListBeanVap vap) {
                BuyerExperienceListFragment.this.handleResult(vap, loadType);
            }

            @Override
            protected void onFragmentError(Status status) {
                BuyerExperienceListFragment.this.handleError(status, loadType);
            }
        });
    }

    private void handleResult(BuyerExperienceListBeanVap vap, final int loadType) {
        // The spinner is hidden first in every case; with a null response nothing else changes.
        hideLoading();

        if (vap != null) {
            List<BuyerExperienceListBeanVap.Experience> experienceList = vap.experienceList;
            // The list stays shown if it already has items or this response brings some, so an
            // empty pull-up page on a filled list only pauses auto-loading.
            if ((adapter != null && adapter.getContentCount() != 0) ||
                    (experienceList != null && experienceList.size() != 0 )) {
                showList();
                if (loadType == 1) {
                    //下拉刷新
                    if (null != experienceList && experienceList.size() > 0) {
                        // An empty refresh keeps the old items, since new data is only set when
                        // some arrived.
                        adapter.setNewData(experienceList);
                    }
                    recyclerView.onRefreshComplete();
                    if (null != adapter && adapter.getContentCount() > 0) {
                        recyclerView.setSelection(0);
                        if (experienceList == null || experienceList.size() < PAGE_SIZE)
                            recyclerView.pauseAutoLoading();
                    }
                    // Reset here and incremented below, so after a refresh the next pull-up asks
                    // for page 2.
                    currentPage = 1;
                } else if (loadType == 2) {
                    //上拉加载
                    if (null != experienceList && experienceList.size() >= PAGE_SIZE) {
                        // Reached only when the page brought at least PAGE_SIZE items; a shorter
                        // page pauses auto-loading instead.
                        recyclerView.onAutoLoadingFinish();
                    } else {
                        recyclerView.pauseAutoLoading();
                    }
                    if (null != experienceList && experienceList.size() > 0) {
                        adapter.addData(experienceList);
                    }
                }
                // Tracking params and the recommend flag are pushed on each non-empty result, so
                // setters called after a load take effect at the next response.
                adapter.setTrackParams(trackSource, trackSpoor);
                adapter.setShowRecommend(showRecommend);
                currentPage++;
                recyclerView.setVisibility(View.VISIBLE);
                dataLoadingView.setVisibility(View.GONE);
            } else {
                //无数据情况下展示推荐体验
                if (showRecommend && loadType == 1 && !adapter.isRecommend()) {
                    // The fallback runs only on a refresh, only with showRecommend set, and only
                    // while not yet in recommend mode. The recommend callback sets that mode
                    // first, so an empty recommended list ends in showEmpty rather than another
                    // request.
                    this.requestRecommendExperiences(1, loadType);
                } else {
                    this.showEmpty();
                }
            }
        }
    }

    private void handleError(Status status, int loadType) {
        hideLoading();

        // With items on screen, a toast reports the failure and the list stays; with none, the
        // full error view replaces it.
        if (adapter != null && adapter.getContentCount() != 0) {
            ToastManager.appDefaultToast(getContext(), status);
        } else {
            showErrorView(status);
        }

        // A failed refresh still ends the refresh indicator; a failed pull-up pauses auto-loading.
        if (loadType == 1) {
            recyclerView.onRefreshComplete();
            if (null != adapter && adapter.getContentCount() > 0) {
                recyclerView.setSelection(0);
            }

        } else if (loadType == 2) {
            recyclerView.pauseAutoLoading();
        }
    }

    /**
     * Swaps the info view and the list for the spinner; each check skips the call when the view is
     * already in the wanted state.
     */
    private void showLoading() {
        if (loadingInfoView != null && loadingInfoView.getVisibility() == View.VISIBLE) {
            loadingInfoView.setVisibility(View.GONE);
        }

        if (dataLoadingView != null && dataLoadingView.getVisibility() != View.VISIBLE) {
            dataLoadingView.setVisibility(View.VISIBLE);
        }

        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        if (dataLoadingView != null && dataLoadingView.getVisibility() != View.GONE) {
            dataLoadingView.setVisibility(View.GONE);
        }
    }


    public void showEmpty() {
        emptyShown = true;
        hideLoading();
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showNoData("暂无数据");
    }

    private void showErrorView(Status status) {
        recyclerView.setVisibility(View.GONE);
        noItemView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(1, status);
    }

    private void showList() {
        if (emptyShown) {
            rootView.setBackgroundColor(getResources().getColor(R.color.wdb_background));
            emptyShown = false;
        }
        recyclerView.setVisibility(View.VISIBLE);
        noItemView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.GONE);
        hideLoading();
    }


    private void requestRecommendExperiences(int page, final int loadType) {
        // The recommend list is a single page: asking for any later page makes no request and only
        // stops auto-loading.
        if (page > 1) {
            hideLoading();
            recyclerView.pauseAutoLoading();
        } else {
            BuyerExperienceListRequest request = new BuyerExperienceListRequest();
            VapClient.getApi().getRecBuyerExperienceList(request, new FragmentVapCallback(this) {
                @Override
                protected void onFragmentResponse(Object o) {
                    BuyerExperienceListBeanVap vap = (BuyerExperienceListBeanVap) o;
                    this.handleVap(vap);
                }

                protected void handleVap(BuyerExperienceListBeanVap vap) {
                    // Old headers are removed first so repeated recommend responses don't stack
                    // empty-view headers.
                    recyclerView.removeAllHeadView();

                    BuyerExperienceEmptyView emptyView = new BuyerExperienceEmptyView(BuyerExperienceListFragment.this.getContext());
                    recyclerView.addHeaderView(emptyView);

                    // Set before handleResult so its fallback check sees recommend mode and does
                    // not request again.
                    adapter.setRecommend(true);
                    BuyerExperienceListFragment.this.handleResult(vap, loadType);
                }

                @Override
                protected void onFragmentError(Status status) {
                    BuyerExperienceListFragment.this.handleError(status, loadType);
                }
            });

        }
    }

    private void reportExposure(int childStartIndex, int childEndIndex) {
        if (adapter.isRecommend()) {
            NullMap<String, String> params = new NullMap<String, String>();

            // Only recommended items are reported. The range is inclusive and clipped to the data
            // size, so a range of 3 to 8 with 5 items reports items 3 and 4.
            for (int i = childStartIndex;
                    i <= childEndIndex && i < adapter.getData().size();
                    i++) {
                BuyerExperienceListBeanVap.Experience data = (BuyerExperienceListBeanVap.Experience) adapter.getItem(i);
                if (data != null) {
                    // One map is cleared and refilled for each item, so every report carries only
                    // that item's fields plus the user id.
                    params.clear();
                    params.put("experienceId", String.valueOf(data.id));
                    params.put("itemId", data.itemId);
                    params.put("spoor", data.spoor);
                    params.put("userId", userId);
                    UtReporter.report(2201, params, WDUT.getCurPage());
                }
            }
        }
    }
}
