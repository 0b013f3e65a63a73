/*
 * Shows user search results in the same CoordinatorLayout arrangement as the shop tab, with the
 * header pieces sized from the activity's HeaderViewModel offset. onViewCreated2 creates a
 * UserAdapter for the current keyword and starts loading through onRetry. loadData delegates to
 * loadData2, which pages with currentPage and a fixed page size of 20. A fresh load (mode 0)
 * replaces the list or shows the empty state; other modes append, or pause auto-loading when a
 * page comes back empty. An empty or failed fresh load also logs a no-content exposure event, and
 * the empty, content and error states all hide footButton.
 */
package com.jalnelix.android.wdb.search.fragment.searchproduct;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import com.jalnelix.android.wdb.business.ui.WDErrorIcon;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.SearchTabConfig;
import com.jalnelix.android.wdb.search.adapter.UserAdapter;
import com.jalnelix.android.wdb.search.behavior.MainTabbarBehavior;
import com.jalnelix.android.wdb.search.behavior.SearchHeaderBehavior;
import com.jalnelix.android.wdb.search.behavior.SearchTitleBehavior;
import com.jalnelix.android.wdb.search.fragment.searchproduct.base.SearchBaseFragment;
import com.jalnelix.android.wdb.search.model.response.user.UserRes;
import com.jalnelix.android.wdb.search.thor.FaithService;
import com.jalnelix.android.wdb.search.util.SearchTrackingHelper;

import java.util.Map;

import melrelor.header.HeaderViewModel;

public class SearchUserFragment extends SearchBaseFragment {

    private UserAdapter userAdapter;

    private View searchTab;

    private View placeholder;

    private MainTabbarBehavior mainTabbarBehavior;

    private SearchTitleBehavior searchTitleBehavior;

    private HeaderViewModel viewModel;

    /**
     * Starts at 1, resets to 1 on mode 0, and moves on only after a page that returned items.
     */
    private int currentPage = 1;
    private int userPageSize = 20;

    @Override
    public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before bindViews, which reads viewModel.getBase().
        initScrollListener();
        View root = inflater.inflate(R.layout.wdb_search_fragment_search_user, null);
        bindViews(root);
        return root;
    }

    @Override
    public void onViewCreated2(View view, Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        userAdapter = new UserAdapter(getContext(), filterInfo.keyword);
        recyclerView.setAdapter(userAdapter);
        recyclerView.removeDefaultItemDecoration();
        tabView.setCurrentPosition(SearchTabConfig.USER_TAB);
        onRetry(null);
    }

    private void initScrollListener() {
        viewModel = new ViewModelProvider(getActivity()).get(HeaderViewModel.class);
    }

    private void bindViews(View root) {
        headerContainer = root.findViewById(R.id.header_container);
        searchTab = root.findViewById(R.id.search_tab);
        View mFakeSearchBar = root.findViewById(R.id.searchbar);
        View header = root.findViewById(R.id.header_area);
        placeholder = root.findViewById(R.id.placeholder);

        // The offset is 0 below KITKAT, and otherwise the view model's base value.
        int topMargin = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? viewModel.getBase() : 0;

        headerBehavior = (SearchHeaderBehavior) ((CoordinatorLayout.LayoutParams) header.getLayoutParams()).getBehavior();

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) searchTab.getLayoutParams();
        lp.topMargin += topMargin;
        mainTabbarBehavior = (MainTabbarBehavior) lp.getBehavior();
        // The tab bar behavior gets the margin after the offset is added.
        mainTabbarBehavior.setScrollRange(lp.height, lp.topMargin, false);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mFakeSearchBar.getLayoutParams();
        layoutParams.height += topMargin;
        searchTitleBehavior = (SearchTitleBehavior) layoutParams.getBehavior();
        // The search bar threshold uses the tab bar's height and margin, not the bar's own size.
        searchTitleBehavior.setThreshold(lp.height, lp.topMargin, false);

        headerBehavior.updateHeaderRange(lp.height, topMargin, false);

        LinearLayout.LayoutParams plp = (LinearLayout.LayoutParams) placeholder.getLayoutParams();
        // The placeholder covers the tab bar plus the enlarged search bar, so the list starts
        // below both.
        plp.height = lp.height + layoutParams.height;
    }

    @Override
    public void onReportTriggered(int ctrl, int firstVisibleItem, int lastVisibleItem) {
        SearchTrackingHelper.trackUserExposure(ctrl, firstVisibleItem, lastVisibleItem, userAdapter, getActivity());
    }

    @Override
    public void loadData(final int mode) {
        loadData2(mode);
    }

    public void loadData2(final int mode) {
        refreshFootprint(mode);
        if (mode == 0) {
            currentPage = 1;
            showLoading();

            if (getContext() instanceof KeywordActions) {
                filterInfo.keyword = ((KeywordActions) getActivity()).getKeyword();
            }
        }
        Map<String, Object> parameter = buildRequestParams();
        // Sent as Integer values here, where the shop tab sends strings.
        parameter.put("page", currentPage);
        parameter.put("limit", userPageSize);

        ThorManager.getInstance().getService(FaithService.class).searchAllUser3(parameter, new ThorCallback<UserRes>() {
            @Override
            public void onSuccess(ThorStatus status, UserRes result) {
                // Refresh completes on every success, even when the result is null.
                recyclerView.onRefreshComplete();
                onDataCleared();
                if (mode == 0) {
                    recyclerView.callReport();
                    // A null result, a null list and an empty list all count as no results.
                    if (result == null || result.viewContainer == null || result.viewContainer.isEmpty()) {
                        openRedPacketDialog();
                        showEmptyState();
                    } else {
                        userAdapter.setNewData(result.viewContainer);
                        showContent();
                        currentPage++;
                    }
                } else {
                    if (result == null || result.viewContainer == null || result.viewContainer.isEmpty()) {
                        // An empty later page stops auto-loading and leaves currentPage unchanged.
                        recyclerView.pauseAutoLoading();
                    } else {
                        userAdapter.addData(result.viewContainer);
                        currentPage++;
                    }
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (mode == 0) {
                    // A failed fresh load is also logged as no content, before the error or empty
                    // state is chosen.
                    openRedPacketDialog();
                    // Error code 10003 is shown as the empty state, not as a request error.
                    if (10003 == e.getCode()) {
                        recyclerView.onRefreshComplete();
                        showEmptyState();
                    } else {
                        showRequestError(e);
                        recyclerView.showLoadMore();
                    }
                } else {
                    // A failed later page shows a toast and restores load-more; currentPage is not
                    // advanced.
                    ToastManager.appDefaultToast(Globals.getApplication(), e);
                    recyclerView.showLoadMore();
                }
            }
        });
    }

    @Override
    public void onViewRecreated(View view, Bundle savedInstanceState) {
        super.onViewRecreated(view, savedInstanceState);
        tabView.setCurrentPosition(SearchTabConfig.USER_TAB);
    }

    @Override
    protected void showEmptyState() {
        super.showEmptyState();
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.empty().setErrorIconId(WDErrorIcon.empty).setErrorContent("啊哦～没有找到合适的用户\n换个条件试试吧"));
        // footButton stays hidden after the empty state is applied.
        footButton.setVisibility(View.GONE);
    }

    @Override
    protected void showContent() {
        super.showContent();
        // Hidden in the content state as well, so this tab never shows footButton.
        footButton.setVisibility(View.GONE);
    }

    @Override
    protected void showRequestError(ThorException e) {
        super.showRequestError(e);
        // Hidden after an error too, matching the empty and content states.
        footButton.setVisibility(View.GONE);
    }

    // Reports that the search returned no content
    private void openRedPacketDialog() {
        // The noContent flag is committed with ctrl 2201 under SS_results, the same ctrl the
        // exposure reports use.
        NullMap<String, String> map = new NullMap<>();
        map.put("noContent", "1");
        UTUtil.commitItemExposure(2201, map, "SS_results");
    }
}
