/*
 * Shows a shop's products in a two-column staggered grid, with a category header whose tab and
 * sort choice drive reloads through AllCategoryPresenter. The presenter reports results back
 * through onItemsLoaded and onLoadError, which fill the shared ShopProductAdapter and switch
 * between list, loading, error and empty views. Loading waits until the fragment is both visible
 * and has its view, which setUserVisibleHint, onViewCreated and onStart work out together. Once a
 * tab returns no items, hasNoMoreData sends later pull-ups to a separately paged recommendation
 * request whose results are appended after the products.
 */
package com.jalnelix.android.wdb.shop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.mvp.base.MvpPresenter;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.IForbidPage;
import com.jalnelix.android.wdb.business.common.base.BaseMVPFragment;
import com.jalnelix.android.wdb.business.common.recommend.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.activity.WeexShopDetailActivity;
import com.jalnelix.android.wdb.shop.model.GuessYouLikeHeadBean;
import com.jalnelix.android.wdb.shop.model.ShopCommodityBeanV1;
import com.jalnelix.android.wdb.shop.model.ShopItemsResponseV1;
import com.jalnelix.android.wdb.shop.view.ShopCategoryHeaderViewV1;
import com.jalnelix.android.wdb.shop.view.ShopCategoryHeaderViewV1.SortType;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.presenter.AllCategoryPresenter;
import melrelor.shop2.ShopProductAdapter;
import melrelor.shop3.AppContextHolder;
import melrelor.shop3.DensityUtil;
import melrelor.shop3.StaggeredSpacingDecoration;
import melrelor.view.ShopItemsView;

/**
 * Passes itself as the listener for the loading view and for the pull-to-refresh list, and as the
 * view the presenter calls back into.
 */
public class ShopCategorySortFragmentV1 extends BaseMVPFragment implements IForbidPage,
        LoadingInfoView.RefreshListener, OnRefreshListener, ShopItemsView {

    /**
     * Passed to the presenter and echoed back in onItemsLoaded and onLoadError, where MODE_REFRESH
     * replaces the list and MODE_LOAD_MORE appends to it.
     */
    public static final int MODE_REFRESH = 1;
    public static final int MODE_LOAD_MORE = 2;
    /**
     * Tab position for which the header's sort type is passed to loadItems and can change the
     * adapter's sort code.
     */
    public static final int CATEGORY_SORT = 5;

    @Override
    public MvpPresenter createPresenter() {

        // The presenter is built from shopId, currentCategory and adSpaceKey as they are at
        // creation time; later tab changes reach it through setTabType.
        return newPresenter();
    }

    public AllCategoryPresenter newPresenter() {
        return new AllCategoryPresenter(shopId, currentCategory, adSpaceKey);
    }

    private String shopId;
    private String adSpaceKey;
    private WdRecyclerView recyclerView;
    private ShopProductAdapter adapter;
    private LoadingInfoView loadingView;
    private View rootView;
    private ShopCategoryHeaderViewV1 categoryHeader;
    /**
     * Used only to drop recommendation items it cannot render before they are added to the
     * adapter.
     */
    private RecommendHolderFactory holderFactory = new RecommendHolderFactory();
    /**
     * Set by showEmptyView and cleared by showContent; while set, onStop leaves the loading view
     * showing so the empty message stays visible.
     */
    private boolean emptyStateShown = false;
    /**
     * Default tab; mapSortCode(6, any sort) gives 7, which matches the adapter's initial
     * setTabPosition(7).
     */
    private int currentCategory = 6;
    /**
     * Records that the fragment became visible before its view existed, so onStart performs the
     * deferred load.
     */
    protected boolean needsLoad;
    private boolean viewCreated;
    /**
     * Set once the view tree is built; onInVisible does nothing before that.
     */
    private boolean contentInitialized;
    /**
     * Page counter for the recommendation request only, independent of the presenter's pageIndex.
     */
    private int page = 1;
    /**
     * When true, pull-up loads more recommendations instead of more products; each refresh or tab
     * change resets it.
     */
    private boolean hasNoMoreData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, shopId and adSpaceKey stay null.
        if (getArguments() != null) {
            shopId = getArguments().getString("shop_id");
            adSpaceKey = getArguments().getString("adsk");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused, so listeners and the adapter are set up only once,
        // even across view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_shop_category_fragment_v1, container, false);
            recyclerView = rootView.findViewById(R.id.recyclerview);
            // With clipping off, the 15dp top and bottom padding is space the items scroll through
            // rather than a fixed border.
            recyclerView.getContentView().setClipToPadding(false);
            recyclerView.getContentView().setPadding(0, DensityUtil.dpToPx(getContext(), 15.0F), 0, DensityUtil.dpToPx(getContext(), 15.0F));
            loadingView = rootView.findViewById(R.id.wdb_loading);
            adapter = new ShopProductAdapter();
            // Matches mapSortCode for the default category 6.
            adapter.setTabPosition(7);
            recyclerView.setAdapter(adapter);
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // Swaps the list's default decoration for the staggered spacing decoration set below.
            recyclerView.removeDefaultItemDecoration();
            recyclerView.setOnRefreshListener(this);
            // Only the pull-from-end gesture is enabled, so the list loads more but has no
            // pull-down refresh.
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            recyclerView.setDefaultDecoration(new StaggeredSpacingDecoration(getContext()));

            loadingView.setRefreshListener(this);
            categoryHeader = rootView.findViewById(R.id.category_header);
            categoryHeader.setCategoryCallback(new ShopCategoryHeaderViewV1.SortChangeListener() {
                @Override
                public void onCategorySelected(int position, SortType sortType) {
                    if (recyclerView != null) {
                        // Clearing the exposure filter lets items in the new tab be reported
                        // again.
                        recyclerView.clearExpouseFilter();
                    }

                    // Stored so that later refreshes and pull-ups use the newly selected tab.
                    currentCategory = position;
                    ((AllCategoryPresenter) getPresenter()).resetPaging();
                    ((AllCategoryPresenter) getPresenter()).setTabType(position);
                    // For example, position 5 with SortType.UP gives 5, and position 5 with any
                    // other non-default sort gives 6.
                    adapter.setTabPosition(mapSortCode(position, sortType));
                    // A new tab starts again with product paging rather than recommendations.
                    hasNoMoreData = false;
                    // Tab 7 loads through loadExperience; every other tab loads through loadItems
                    // with the header's sort type. Both pass MODE_REFRESH.
                    if (position == 7) {
                        ((AllCategoryPresenter) getPresenter()).loadExperience(MODE_REFRESH);
                    } else {
                        ((AllCategoryPresenter) getPresenter()).loadItems(MODE_REFRESH, sortType);
                    }
                }
            });

            contentInitialized = true;
            recyclerView.openPreLoading(10);
            // Reports exposure for the visible range. When the last item becomes visible, it also
            // asks the host activity (which must be WeexShopDetailActivity for the cast to
            // succeed) to show its focus floating layer, once per activity, using the activity's
            // focusFloatingShowed flag.
            recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
                @Override
                public void triggerReport(int firstVisibleItem, int lastVisibleItem) {

                    // Skips reporting for negative indexes or an empty list; lastVisibleItem may
                    // equal the data size, so with 10 items a range of 3 to 10 still passes.
                    if (firstVisibleItem >= 0 && lastVisibleItem >= 0 && adapter != null && adapter.getData() != null && !adapter.getData().isEmpty()
                            && lastVisibleItem <= adapter.getData().size() && firstVisibleItem < adapter.getData().size()) {

                        ((AllCategoryPresenter) getPresenter()).reportExposure(firstVisibleItem, lastVisibleItem, adapter.getData());

                        //最后一个完全显现的时候，
                        if ((lastVisibleItem + 1 == adapter.getData().size()) && (getActivity() != null && !((WeexShopDetailActivity) getActivity()).focusFloatingShowed)) {
                            ((WeexShopDetailActivity) getActivity()).showFocusFloatingLayer();
                            ((WeexShopDetailActivity) getActivity()).focusFloatingShowed = true;
                        }
                    }

                }
            }, 500);
        }
        return rootView;
    }

    /**
     * Turns a tab position and sort into the adapter's tab code: 6→7, 1→8, 7→9, and 5→5 for UP or
     * 6 for other non-default sorts; any other input, including 5 with DEFAULT, returns pos
     * unchanged.
     */
    private int mapSortCode(int pos, SortType sortType) {
        if (pos == 6) {
            return 7;
        } else if (pos == 1) {
            return 8;
        } else if (pos == 7) {
            return 9;
        } else if (pos == CATEGORY_SORT && sortType != SortType.DEFAULT) {
            if (sortType == SortType.UP) {
                return 5;
            } else {
                return 6;
            }
        }
        return pos;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // If the view exists, it loads right away; otherwise it sets needsLoad and leaves the load
        // to onStart.
        if (isVisibleToUser) {
            if (viewCreated) {
                needsLoad = false;
                showAndLoad();
            } else {
                needsLoad = true;
            }
        } else {
            onInVisible();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    protected boolean showAndLoad() {
        recyclerView.setVisibility(View.VISIBLE);
        // The presenter's firstLoad flag decides whether anything is requested, so turning visible
        // again only shows the list without refetching.
        if (((AllCategoryPresenter) getPresenter()).firstLoad) {
            hasNoMoreData = false;
            // Uses the same branch choice as onRefresh.
            if (currentCategory == 7) {
                ((AllCategoryPresenter) getPresenter()).loadExperience(MODE_REFRESH);
            } else if (currentCategory == CATEGORY_SORT) {
                ((AllCategoryPresenter) getPresenter()).loadItems(MODE_REFRESH, categoryHeader.getSortType());
            } else {
                ((AllCategoryPresenter) getPresenter()).switchTab(MODE_REFRESH);
            }
        }
        // True only when the view tree is built and onViewCreated has run; onStart clears
        // needsLoad only on true.
        return contentInitialized && viewCreated;
    }

    @Override
    protected void onInVisible() {
        // Before the view tree exists recyclerView is null, so there is nothing to hide.
        if (!contentInitialized) {
            return;
        }
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (needsLoad) {
            if (showAndLoad()) {
                needsLoad = false;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The empty state is drawn by the loading view, so hiding it here would remove the empty
        // message.
        if (!emptyStateShown) {
            hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the list's exposure reporting when the fragment is destroyed.
        if (recyclerView != null && recyclerView.getOnScrollListener() != null) {
            recyclerView.getOnScrollListener().destroyReport();
        }
        // Dropping the cached view makes the next onCreateView build a fresh one.
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached root is detached from its old parent so that a later onCreateView can return
        // it again; a view that still has a parent cannot be added to another one.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onLoadError(ThorException e, int mode) {
        hideLoading();
        // With nothing on screen, the error replaces the list entirely; with content present, it
        // shows only a toast and the list stays.
        if (adapter == null || adapter.getContentCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showError(1, e);
        } else {
            ToastManager.appDefaultToast(AppContextHolder.getAppContext(), e);
            // A failed refresh ends the refresh indicator and scrolls to the top; a failed
            // load-more pauses auto-loading instead.
            if (mode == MODE_REFRESH) {
                recyclerView.onRefreshComplete();
                if (adapter != null && adapter.getContentCount() > 0) {
                    recyclerView.setSelection(0);
                }
            } else if (mode == MODE_LOAD_MORE) {
                recyclerView.pauseAutoLoading();
            }
        }
    }

    @Override
    public void showLoading() {
        // Showing the loading view also hides the list, so the two are never visible together.
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a per-tab no-data message: tabs 6, 5 and any other tab share one message, while tabs 1
     * and 7 have their own.
     */
    private void showEmptyView(int tabType) {
        emptyStateShown = true;
        loadingView.setVisibility(View.VISIBLE);
        switch (tabType) {
            case 6:
                loadingView.showNoData("店铺正在配货，耐心等待下吧", com.fenvolin.qualator.buyer.R.drawable.wdb_empty_cart);
                break;
            case 1:
                loadingView.showNoData("暂无热销商品", com.fenvolin.qualator.buyer.R.drawable.wdb_empty_cart);
                break;
            case CATEGORY_SORT:
                loadingView.showNoData("店铺正在配货，耐心等待下吧", com.fenvolin.qualator.buyer.R.drawable.wdb_empty_cart);
                break;
            case 7:
                loadingView.showNoData("暂无老客常买的商品", com.fenvolin.qualator.buyer.R.drawable.wdb_empty_cart);
                break;
            default:
                loadingView.showNoData("店铺正在配货，耐心等待下吧", com.fenvolin.qualator.buyer.R.drawable.wdb_empty_cart);
                break;
        }

    }

    private void showContent() {
        // Recommendation callbacks can arrive after onDestroy has cleared rootView; this guard
        // turns those into no-ops.
        if (rootView == null) {
            return;
        }
        if (emptyStateShown) {
            // Restores the shop background color when leaving the empty state.
            rootView.setBackgroundColor(AppUtil.getAppContext().getResources().getColor(R.color.wdb_shop_background));
            emptyStateShown = false;
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // Picks the request the same way as onPullDownToRefresh: tab 7 uses loadExperience, tab 5
        // uses loadItems with the header's sort, and any other tab uses switchTab.
        hasNoMoreData = false;
        if (currentCategory == 7) {
            ((AllCategoryPresenter) getPresenter()).loadExperience(MODE_REFRESH);
        } else if (currentCategory == CATEGORY_SORT) {
            ((AllCategoryPresenter) getPresenter()).loadItems(MODE_REFRESH, categoryHeader.getSortType());
        } else {
            ((AllCategoryPresenter) getPresenter()).switchTab(MODE_REFRESH);
        }
    }

    @Override
    public void onItemsLoaded(ShopItemsResponseV1 response, int mode) {
        hideLoading();
        if (mode == MODE_REFRESH) {
            // The list is cleared before the response is checked, so an empty refresh leaves no
            // stale products behind.
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
        }
        // The presenter's pageIndex advances only when items arrive, so an empty page is requested
        // again on the next product load.
        if (response != null && response.itemList != null && !response.itemList.isEmpty()) {
            showContent();
            List<ShopCommodityBeanV1> items = response.itemList;
            // Every product is given card type 3 before it is passed to the adapter as a
            // RecommendItemModel.
            setCardTypes(items);
            final List<RecommendItemModel> goodsItems = new ArrayList<>();
            goodsItems.addAll(items);

            if (mode == MODE_REFRESH) {
                adapter.setNewData(goodsItems);
                recyclerView.onRefreshComplete();
                if (adapter != null && adapter.getContentCount() > 0) {
                    recyclerView.setSelection(0);
                }
                recyclerView.callReport();
            } else if (mode == MODE_LOAD_MORE) {
                recyclerView.onAutoLoadingFinish();
                adapter.addData(goodsItems);
            }
            ((AllCategoryPresenter) getPresenter()).pageIndex++;
        } else {
            // An empty product page starts the recommendation list from page 1 and marks products
            // as exhausted, so later pull-ups fetch recommendations.
            recyclerView.onRefreshComplete();
            loadGuessYouLike(MODE_REFRESH);
            hasNoMoreData = true;
        }
    }

    /**
     * Changes the beans in place; the same objects are then added to the adapter.
     */
    private void setCardTypes(List<ShopCommodityBeanV1> itemList) {
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).cardType = 3;
        }
    }

    @Override
    public void onPullDownToRefresh() {
        if (recyclerView != null) {
            recyclerView.clearExpouseFilter();
        }
        hasNoMoreData = false;
        if (currentCategory == 7) {
            ((AllCategoryPresenter) getPresenter()).loadExperience(MODE_REFRESH);
        } else if (currentCategory == CATEGORY_SORT) {
            ((AllCategoryPresenter) getPresenter()).loadItems(MODE_REFRESH, categoryHeader.getSortType());
        } else {
            ((AllCategoryPresenter) getPresenter()).switchTab(MODE_REFRESH);
        }
    }

    @Override
    public void onPullUpToRefresh() {
        // After products run out, each pull-up fetches the next recommendation page.
        if (hasNoMoreData) {
            loadGuessYouLike(MODE_LOAD_MORE);
        } else {
            if (currentCategory == CATEGORY_SORT) {
                ((AllCategoryPresenter) getPresenter()).loadItems(MODE_LOAD_MORE, categoryHeader.getSortType());
            } else if (currentCategory == 7) {
                ((AllCategoryPresenter) getPresenter()).loadExperience(MODE_LOAD_MORE);
            } else {
                ((AllCategoryPresenter) getPresenter()).switchTab(MODE_LOAD_MORE);
            }
        }
    }


    /**
     * The argument is a mode: MODE_REFRESH restarts at page 1, and MODE_LOAD_MORE continues from
     * the current page.
     */
    private void loadGuessYouLike(int pageIndex) {
        if (MODE_REFRESH == pageIndex) {
            page = 1;
        }
        // 实例化请求model
        GuessYouLikeReq req = new GuessYouLikeReq();
        req.source = "wd_shop_all_glike";
        req.page = page;
        final Map<String, Object> paramMap = new HashMap<>();
        // The recommendation request is scoped to this shop through the sellerId parameter.
        paramMap.put("sellerId", shopId);
        req.params = paramMap;

        // 请求接口
        ThorManager.getInstance().getService(WarLockTradeService.class).guessYouLikeNewest(req, new ThorCallback<RecommendResp>() {
            @Override
            public void onSuccess(ThorStatus status, RecommendResp resp) {
                showContent();
                // 设置数据
                List<RecommendItemModel> items = resp.items;
                // A non-empty page ends the refresh indicator and appends to the products rather
                // than replacing them.
                if (items != null && items.size() > 0) {
                    recyclerView.onRefreshComplete();
                    List recommendList = new ArrayList<>();
                    // A header card of type 9 carrying the title background goes first, only on
                    // page 1 and only when styleInfo is present.
                    if (page == 1 && resp.styleInfo != null) {
                        GuessYouLikeHeadBean headBean = new GuessYouLikeHeadBean();
                        headBean.cardType = 9;
                        headBean.picUrl = resp.styleInfo.titleBackground;
                        recommendList.add(headBean);
                    }
                    recommendList.addAll(items);
                    adapter.addData(holderFactory.filterUnknownItem(recommendList));
                } else {
                    // An empty page stops auto-loading, and the empty view appears only if the
                    // adapter has no data or the presenter is still on its first page.
                    recyclerView.pauseAutoLoading();
                    if (adapter.getData() == null || adapter.getData().isEmpty() || ((AllCategoryPresenter) getPresenter()).isFirstPage()) {
                        showEmptyView(((AllCategoryPresenter) getPresenter()).tabType);
                    }
                }
                // The page counter advances after every successful response, including an empty
                // one.
                page++;
            }

            @Override
            public void onFailure(ThorException e) {
                showContent();
                recyclerView.onRefreshComplete();
                // A failure on page 1 shows no toast; the empty-view check below handles that
                // case.
                if (page != 1) {
                    ToastManager.appDefaultToast(AppContextHolder.getAppContext(), e.getMessage());
                }
                if (adapter.getData() == null || adapter.getData().isEmpty() || ((AllCategoryPresenter) getPresenter()).isFirstPage()) {
                    showEmptyView(((AllCategoryPresenter) getPresenter()).tabType);
                }
            }
        });
    }
}
