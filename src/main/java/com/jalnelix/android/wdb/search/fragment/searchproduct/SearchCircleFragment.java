/*
 * Shows circle search results as a paged list under a collapsing header. onCreateView2 fetches the
 * activity-scoped HeaderViewModel before inflating, because bindViews reads its offset to size the
 * header views and configure their coordinator behaviors. onViewCreated2 attaches the adapter and
 * starts the first load through onRetry. loadCircleList sends the page held in the page field and
 * advances it only on a non-empty success; its callbacks switch the fragment between loading,
 * content, empty and error states.
 */
package com.jalnelix.android.wdb.search.fragment.searchproduct;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.util.UTUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.SearchTabConfig;
import com.jalnelix.android.wdb.search.adapter.CircleAdapter;
import com.jalnelix.android.wdb.search.behavior.MainTabbarBehavior;
import com.jalnelix.android.wdb.search.behavior.SearchHeaderBehavior;
import com.jalnelix.android.wdb.search.behavior.SearchTitleBehavior;
import com.jalnelix.android.wdb.search.fragment.searchproduct.base.SearchBaseFragment;
import com.jalnelix.android.wdb.search.fragment.searchproduct.base.SearchBaseFragment.KeywordActions;
import com.jalnelix.android.wdb.search.model.response.circle.CircleRes;
import com.jalnelix.android.wdb.search.thor.FaithService;
import com.jalnelix.android.wdb.search.util.SearchTrackingHelper;

import java.util.Map;

import melrelor.header.HeaderViewModel;

public class SearchCircleFragment extends SearchBaseFragment {
    private HeaderViewModel viewModel;
    private MainTabbarBehavior mainTabbarBehavior;
    private SearchTitleBehavior searchTitleBehavior;

    private View searchTabView;
    private View placeholderView;
    private CircleAdapter circleAdapter;
    /**
     * Next page to request, starting at 1; a first load resets it and each non-empty success
     * advances it.
     */
    private int page = 1;
    /**
     * Sent as the request's "limit", so each request asks for up to 20 circles.
     */
    private int circlePageSize = 20;

    @Override
    public View onCreateView2(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before bindViews, which reads viewModel to get the status bar offset.
        initScrollListener();
        View view = inflater.inflate(R.layout.wdb_search_fragment_search_user, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated2(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        // The adapter receives the keyword as it stands when the view is created.
        circleAdapter = new CircleAdapter(getContext(), filterInfo.keyword);
        recyclerView.setAdapter(circleAdapter);
        recyclerView.removeDefaultItemDecoration();
        tabView.setCurrentPosition(SearchTabConfig.CIRCLE_TAB);
        // Starts the first load; onRetry is expected to lead to a first-page load, as it is called
        // with no argument beyond null.
        onRetry(null);
    }

    /**
     * Uses the activity as the ViewModel owner, so every fragment in the same activity shares one
     * HeaderViewModel.
     */
    private void initScrollListener() {
        viewModel = new ViewModelProvider(getActivity()).get(HeaderViewModel.class);
    }

    private void bindViews(View view) {
        headerContainer = view.findViewById(R.id.header_container);
        searchTabView = view.findViewById(R.id.search_tab);
        View searchBarView = view.findViewById(R.id.searchbar);
        View headerArea = view.findViewById(R.id.header_area);
        placeholderView = view.findViewById(R.id.placeholder);
        //计算系统状态栏高度
        int statusBarHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The shared value is used as the status bar height; on older SDKs it stays 0 and no
            // view is offset.
            statusBarHeight = viewModel.getBase();
        }
        //设置header area behavior
        headerBehavior = (SearchHeaderBehavior) ((CoordinatorLayout.LayoutParams) headerArea.getLayoutParams()).getBehavior();
        //为Search Tab设置tabbar behavior
        CoordinatorLayout.LayoutParams searchTabLayoutParams = (CoordinatorLayout.LayoutParams) searchTabView.getLayoutParams();
        // Pushes the tab bar below the status bar; the scroll range is computed from this adjusted
        // margin.
        searchTabLayoutParams.topMargin += statusBarHeight;
        mainTabbarBehavior = (MainTabbarBehavior) searchTabLayoutParams.getBehavior();
        mainTabbarBehavior.setScrollRange(searchTabLayoutParams.height, searchTabLayoutParams.topMargin, false);

        //搜索栏向上滚动偏移，适配顶部悬浮
        CoordinatorLayout.LayoutParams searchBarLayoutParams = (CoordinatorLayout.LayoutParams) searchBarView.getLayoutParams();
        // The search bar grows by the status bar height so it can reach the top edge while the
        // header collapses.
        searchBarLayoutParams.height += statusBarHeight;
        searchTitleBehavior = (SearchTitleBehavior) searchBarLayoutParams.getBehavior();
        searchTitleBehavior.setThreshold(searchTabLayoutParams.height, searchTabLayoutParams.topMargin, false);
        headerBehavior.updateHeaderRange(searchTabLayoutParams.height, statusBarHeight, false);

        LinearLayout.LayoutParams fakeLayoutParams = (LinearLayout.LayoutParams) placeholderView.getLayoutParams();
        // The placeholder reserves the space of both floating views, so the list starts below
        // them; for example, a 44 px tab plus a 48 px bar grown by 24 px gives 44 + 72 = 116 px.
        fakeLayoutParams.height = searchTabLayoutParams.height + searchBarLayoutParams.height;
    }

    @Override
    public void onReportTriggered(int firstItem, int lastItem, int reportCount) {
        // Passes the visible item range and report count, together with the adapter, so the helper
        // can look up the exposed circles.
        SearchTrackingHelper.trackCircleExposure(filterInfo.keyword, firstItem, lastItem, reportCount, circleAdapter, getActivity());
    }


    @Override
    public void loadData(final int pageNo) {
        loadCircleList(pageNo);
    }

    public void loadCircleList(final int pageNo) {
        // Called for every page, including load-more pages, before the request is built.
        refreshFootprint(pageNo);
        //第一次加載數據
        if (pageNo == 0) {
            page = 1;
            showLoading();
            if (getContext() instanceof KeywordActions) {
                filterInfo.keyword = ((KeywordActions) getActivity()).getKeyword();
            }
        }
        Map<String, Object> searchParams = buildRequestParams();
        // For example, a first load sends page 1; after it succeeds, page becomes 2, and the next
        // load-more sends page 2.
        searchParams.put("page", page);
        searchParams.put("limit", circlePageSize);
        ThorManager.getInstance().getService(FaithService.class).getCircleList(searchParams,
                new ThorCallback() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, Object o) {
                        handleCircleResponse(thorStatus, (CircleRes) o);
                    }

                    public void handleCircleResponse(ThorStatus thorStatus, CircleRes circleRes) {
                        // Runs before any branch, so the refresh indicator stops whether or not
                        // data arrived.
                        recyclerView.onRefreshComplete();
                        onDataCleared();
                        if (pageNo == 0) {
                            // Triggers exposure reporting only when a fresh list has loaded.
                            recyclerView.callReport();
                            // A null response, a null list and an empty list are all treated as no
                            // results.
                            if (circleRes == null || circleRes.viewContainer == null || circleRes.viewContainer.isEmpty()) {
                                openRedPacketDialog();
                                showEmptyState();
                            } else {
                                circleAdapter.setNewData(circleRes.viewContainer);
                                showContent();
                                // Advances the page field only after new data is shown, so a
                                // failed or empty page does not skip one.
                                SearchCircleFragment.this.page++;
                            }
                        } else {
                            if (circleRes == null || circleRes.viewContainer == null || circleRes.viewContainer.isEmpty()) {
                                // An empty later page ends the list: automatic loading stops and
                                // the page field stays unchanged.
                                recyclerView.pauseAutoLoading();
                            } else {
                                circleAdapter.addData(circleRes.viewContainer);
                                SearchCircleFragment.this.page++;
                            }
                        }
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        if (pageNo == 0) {
                            openRedPacketDialog();
                            // A failure with code 10003 on the first page is shown as the empty
                            // state instead of an error.
                            if (10003 == e.getCode()) {
                                recyclerView.onRefreshComplete();
                                showEmptyState();
                            } else {
                                showRequestError(e);
                                // Re-enables the load-more footer; page is unchanged, so a retry
                                // requests the same page.
                                recyclerView.showLoadMore();
                            }
                        } else {
                            // Failures on later pages keep the current list and only show a toast.
                            ToastManager.appDefaultToast(Globals.getApplication(), e);
                            recyclerView.showLoadMore();
                        }
                    }
                });

    }

    @Override
    public void onViewRecreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewRecreated(view, savedInstanceState);
        tabView.setCurrentPosition(SearchTabConfig.CIRCLE_TAB);
    }

    @Override
    protected void showEmptyState() {
        super.showEmptyState();
        // Replaces the generic empty text with a message saying no matching circles were found and
        // suggesting another keyword.
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.empty()
                .setErrorContent("啊哦～没有找到相关圈子哦~\n换个词儿试试~"));
        // Each state override (empty, content, error) hides footButton after the base class has
        // set up the state.
        footButton.setVisibility(View.GONE);
    }

    @Override
    protected void showContent() {
        super.showContent();
        footButton.setVisibility(View.GONE);
    }

    @Override
    protected void showRequestError(ThorException exception) {
        super.showRequestError(exception);
        footButton.setVisibility(View.GONE);
    }

    /**
     * Records an item exposure with noContent set to "1" under "SS_results"; it is called whenever
     * the first page has no results or fails.
     */
    private void openRedPacketDialog() {
        NullMap<String, String> utParams = new NullMap<>();
        utParams.put("noContent", "1");
        UTUtil.commitItemExposure(2201, utParams, "SS_results");
    }

}
