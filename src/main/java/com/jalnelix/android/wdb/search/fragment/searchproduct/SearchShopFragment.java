/*
 * Shows shop search results for the current keyword in a CoordinatorLayout page, where the header,
 * the tab bar and a fake search bar each carry their own behavior. onCreateView2 gets the
 * activity-scoped HeaderViewModel first, because bindViews uses its base offset to size the tab
 * bar, the search bar and the placeholder. onViewCreated2 sets up the adapter and exposure
 * reporting, then calls loadData(0) to fetch page 1; later pages go through loadData with another
 * mode and are appended. The callback rebuilds the banner only on a fresh load, then branches on
 * empty versus non-empty results and on first versus later pages. pageIndex is the shared paging
 * state.
 */
package com.jalnelix.android.wdb.search.fragment.searchproduct;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;

import com.fenvolin.Globals;
import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.SearchTabConfig;
import com.jalnelix.android.wdb.search.adapter.holder.item.CorrectWordHolder;
import com.jalnelix.android.wdb.search.behavior.MainTabbarBehavior;
import com.jalnelix.android.wdb.search.behavior.SearchHeaderBehavior;
import com.jalnelix.android.wdb.search.behavior.SearchTitleBehavior;
import com.jalnelix.android.wdb.search.fragment.searchproduct.base.SearchBaseFragment;
import com.jalnelix.android.wdb.search.model.response.ShopSearchResult;
import com.jalnelix.android.wdb.search.model.response.shop.SearchShopBean;
import com.jalnelix.android.wdb.search.thor.FaithService;
import com.jalnelix.android.wdb.search.util.SearchTrackingHelper;
import com.jalnelix.android.wdb.search.view.SearchImageBanner;
import com.jalnelix.android.wdb.search.view.SearchShopBanner;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;

import java.util.Map;

import melrelor.shop.SearchShopAdapter;
import melrelor.header.HeaderViewModel;

public class SearchShopFragment extends SearchBaseFragment {

    private SearchShopAdapter shopAdapter;

    private HeaderViewModel viewModel;

    private View searchTab;

    private View placeholder;

    private MainTabbarBehavior mainTabbarBehavior;

    private SearchTitleBehavior searchTitleBehavior;

    @Override
    public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before bindViews, which reads viewModel.getBase() to size the header pieces.
        initScrollListener();
        View root = inflater.inflate(R.layout.wdb_search_fragment_search_shop, null);
        bindViews(root);
        return root;
    }

    private void initScrollListener() {
        viewModel = ViewModelProviders.of(getActivity()).get(HeaderViewModel.class);
    }

    private void bindViews(View root) {
        headerContainer = root.findViewById(R.id.header_container);
        searchTab = root.findViewById(R.id.search_tab);
        View mFakeSearchBar = root.findViewById(R.id.searchbar);
        View header = root.findViewById(R.id.header_area);
        placeholder = root.findViewById(R.id.placeholder);

        // The extra top offset comes from the view model on KITKAT and above, and is 0 on older
        // releases.
        int topMargin = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? viewModel.getBase() : 0;

        headerBehavior = (SearchHeaderBehavior) ((CoordinatorLayout.LayoutParams) header.getLayoutParams()).getBehavior();

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) searchTab.getLayoutParams();
        // The tab bar is pushed down by the offset, and its behavior gets the adjusted margin: a
        // margin of 50 and a base of 24 gives setScrollRange(height, 74, false).
        lp.topMargin += topMargin;
        mainTabbarBehavior = (MainTabbarBehavior) lp.getBehavior();
        mainTabbarBehavior.setScrollRange(lp.height, lp.topMargin, false);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mFakeSearchBar.getLayoutParams();
        // The fake search bar grows by the same offset. Its threshold is set from the tab bar's
        // height and adjusted margin, not from its own size.
        layoutParams.height += topMargin;
        searchTitleBehavior = (SearchTitleBehavior) layoutParams.getBehavior();
        searchTitleBehavior.setThreshold(lp.height, lp.topMargin, false);

        // The header behavior gets the raw offset, not the tab bar's adjusted margin.
        headerBehavior.updateHeaderRange(lp.height, topMargin, false);

        LinearLayout.LayoutParams plp = (LinearLayout.LayoutParams) placeholder.getLayoutParams();
        // Reads the search bar height after it has grown. A tab height of 44 plus a bar of 48+24
        // gives a placeholder of 116, so the content starts below both.
        plp.height = lp.height + layoutParams.height;
    }

    @Override
    public void onViewCreated2(View view, Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        shopAdapter = new SearchShopAdapter(getContext());
        shopAdapter.setKeyword(filterInfo.keyword);
        recyclerView.setAdapter(shopAdapter);
        recyclerView.removeDefaultItemDecoration();
        tabView.setCurrentPosition(SearchTabConfig.SHOP_TAB);
        // Tapping a suggested correction word hands it to setTargetTab, which replaces the
        // activity's keywords.
        shopAdapter.setClickListener(new CorrectWordHolder.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(String str) {
                setTargetTab(str);
            }
        });

        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisibleItem, int lastVisibleItem) {
                // Every shop exposure report uses ctrl 2201, sent with the first and last visible
                // positions.
                onReportTriggered(2201, firstVisibleItem, lastVisibleItem);
            }
        }, 500);
        loadData(0);
    }

    @Override
    public void onReportTriggered(int ctrl, int firstVisibleItem, int lastVisibleItem) {
        SearchTrackingHelper.trackShopExposure(ctrl, firstVisibleItem, lastVisibleItem, shopAdapter, getActivity());
    }

    @Override
    public void loadData(final int mode) {
        // Mode 0 is a fresh search: paging restarts at 1, the loading state shows, and the keyword
        // is re-read from the activity.
        if (mode == 0) {
            pageIndex = 1;
            showLoading();

            // If the context does not implement KeywordActions, the previous filterInfo.keyword is
            // kept.
            if (getContext() instanceof KeywordActions) {
                filterInfo.keyword = ((KeywordActions) getActivity()).getKeyword();
            }
        }

        refreshFootprint(mode);
        Map<String, Object> parameter = buildRequestParams();
        // Both values are sent as strings, with a fixed page size of 20.
        parameter.put("page", String.valueOf(pageIndex));
        parameter.put("limit", "20");

        ThorManager.getInstance().getService(FaithService.class).searchShop(parameter, new ThorCallback<ShopSearchResult>() {
            @Override
            public void onSuccess(ThorStatus status, ShopSearchResult result) {
                // A null result returns before anything else, so the loading and paging state stay
                // as they were.
                if (result == null) {
                    return;
                }
                onDataCleared();
                if (mode == 0) {
                    // The banner and the exposure report are refreshed only on a fresh load, not
                    // when a page is appended.
                    updateBanner(result);
                    recyclerView.callReport();
                }
                if (CollectionUtil.isEmpty(result.viewContainer)) {
                    if (pageIndex == 1) {
                        // When the list is empty but a brand protection view exists, the content
                        // state is shown (the banner) instead of the empty state. In both cases
                        // the adapter is then cleared.
                        if (result.brandProtectionView == null) {
                            showEmptyState();
                        } else {
                            recyclerView.onAutoLoadingFinish();
                            showContent();
                        }
                        shopAdapter.clearData();
                        recyclerView.onAutoLoadingFinish();
                    } else {
                        // On an empty later page, the footer is swapped for footView and
                        // auto-loading pauses. The footer count check keeps repeated empty pages
                        // from stacking footers.
                        if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getFooterLayoutCount() <= 1) {
                            recyclerView.removeAllFooterView();
                            recyclerView.addFooterView(footView);
                            recyclerView.pauseAutoLoading();
                        }
                    }
                } else {
                    if (pageIndex == 1) {
                        // On the first page, correction words are put at position 0 as a synthetic
                        // bean with viewType 1001, so the adapter renders them above the shops.
                        if (result.correctionWords != null && !result.correctionWords.isEmpty()) {
                            SearchShopBean bean = new SearchShopBean();
                            bean.correctionWords = result.correctionWords;
                            bean.viewType = 1001;
                            result.viewContainer.add(0, bean);
                        }
                        shopAdapter.setNewData(result.viewContainer);
                    } else {
                        shopAdapter.addData(result.viewContainer);
                    }
                    recyclerView.onAutoLoadingFinish();
                    showContent();
                    // pageIndex moves on only after a non-empty page, so an empty or failed page
                    // asks for the same index next time.
                    pageIndex++;
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (pageIndex == 1) {
                    // On the first page, error code 10003 shows the empty state instead of the
                    // error view.
                    if (10003 == e.getCode()) {
                        recyclerView.onRefreshComplete();
                        showEmptyState();
                    } else {
                        showRequestError(e);
                        recyclerView.showLoadMore();
                    }
                } else {
                    // A failed later page shows a toast and restores load-more for a retry;
                    // pageIndex is left unchanged.
                    ToastManager
                            .appDefaultToast(Globals.getApplication(), e);
                    recyclerView.showLoadMore();
                }
            }
        });
    }

    private void updateBanner(ShopSearchResult result) {
        // Removes every child except index 0, from the last one down. With 3 children, index 2 is
        // removed, then index 1.
        int count = headerContainer.getChildCount();
        for (int i = count; i > 1; i--) {
            headerContainer.removeViewAt(i - 1);
        }

        // The header is reset before the isAdded check, so old banners and header state are
        // cleared even when the fragment is detached.
        headerBehavior.resetHeader();

        if (!isAdded()) {
            return;
        }

        boolean hasBanner = false;
        // The brand protection banner wins over the image banner, so at most one banner is added.
        if (result.brandProtectionView != null) {
            SearchShopBanner searchShopBanner = new SearchShopBanner(AppUtil.getAppContext());
            searchShopBanner.updateHead(result, filterInfo);
            headerContainer.addView(searchShopBanner);
            hasBanner = true;
        } else if (result.bannerView != null && result.bannerView.bannerVO != null) {
            SearchImageBanner imageBanner = new SearchImageBanner(AppUtil.getAppContext());
            imageBanner.setShopBanner(result.bannerView.bannerVO.pic, result.bannerView.bannerVO.jumpUrl, filterInfo);
            headerContainer.addView(imageBanner);
            hasBanner = true;
        }

        // Turns the header to its white, light style. Header fading is enabled only when a banner
        // was added.
        setLoadingVisible(false);
        headerBehavior.setFadeEnabled(hasBanner);
    }

    @Override
    public void onViewRecreated(View view, Bundle savedInstanceState) {
        super.onViewRecreated(view, savedInstanceState);
        tabView.setCurrentPosition(SearchTabConfig.SHOP_TAB);
    }

    @Override
    protected void showEmptyState() {
        super.showEmptyState();
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.empty().setErrorContent("啊哦～没有找到合适的店铺\n换一个条件试试吧"));
    }

    /**
     * true makes the tab bar and placeholder transparent, turns on the dark themes and registers
     * this fragment as the title listener. false makes them white and light, removes the listener
     * and resets the title state.
     */
    private void setLoadingVisible(boolean visible) {
        // header style
        searchTab.setBackgroundColor(visible ? Color.TRANSPARENT : Color.WHITE);
        placeholder.setBackgroundColor(visible ? Color.TRANSPARENT : Color.WHITE);
        // tab style
        mainTabbarBehavior.setDarkTheme(visible);
        // title style
        searchTitleBehavior.setDarkTheme(visible);
        if (visible) {
            searchTitleBehavior.setListener(this);
        } else {
            searchTitleBehavior.setListener(null);
            // Called after the listener is cleared, so the title returns to state 0.
            onStateChanged(0);
        }
    }

    /**
     * Does nothing when the activity does not implement KeywordActions.
     */
    protected void setTargetTab(String str) {
        if (getActivity() instanceof KeywordActions) {
            ((KeywordActions) getActivity()).replaceKeywords(str);
        }
    }
}
