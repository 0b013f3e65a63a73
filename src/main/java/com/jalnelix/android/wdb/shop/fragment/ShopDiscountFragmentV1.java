/*
 * Shows one tab of a shop's items in a two-column staggered grid, paging them from the shop
 * service 32 at a time, and once the shop returns no items it hands pull-up loading over to a
 * "guess you like" recommendation feed. setUserVisibleHint, onViewCreated and onStart share
 * pendingShow and hasViewCreated so that the first load runs only after the view exists. loadItems
 * and loadGuessYouLike pass their results to handleItemsResponse, handleLoadFailure and an inline
 * recommendation handler, and all of these fill the same adapter. setShopParams must run before
 * onCreateView, because the adapter's layout type is read from tabType there and loadItems returns
 * early while shopId is blank.
 */
package com.jalnelix.android.wdb.shop.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.DefaultFragment;
import com.jalnelix.android.wdb.business.common.recommend.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendExposedUtil;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.model.GuessYouLikeHeadBean;
import com.jalnelix.android.wdb.shop.model.ShopCommodityBean;
import com.jalnelix.android.wdb.shop.model.ShopCommodityBeanV1;
import com.jalnelix.android.wdb.shop.model.ShopItemsResponseV1;
import com.jalnelix.android.wdb.shop.request.AllCategoryRequestV1;
import com.jalnelix.android.wdb.shop.thor.BaseShopThorLifecycleCallback;
import com.jalnelix.android.wdb.shop.thor.ThorServices;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.scroll.ScrollHelper;
import melrelor.shop2.ShopProductAdapter;
import melrelor.shop3.AppContextHolder;

public class ShopDiscountFragmentV1 extends DefaultFragment implements LoadingInfoView.RefreshListener,
                                                                      OnRefreshListener, ScrollHelper.ViewProvider {

    /**
     * Mode values passed through loadItems to the response handlers. REFRESH restarts at offset 0
     * and replaces the adapter data. LOAD_MORE uses the current pageIndex and appends.
     * loadGuessYouLike checks the literal 1, which equals MODE_REFRESH.
     */
    public static final int MODE_REFRESH = 1;
    public static final int MODE_LOAD_MORE = 2;
    /**
     * Items per request. The request offset is pageIndex times this value, so page 2 asks for
     * items 64 to 95.
     */
    private static final int PAGE_SIZE = 32;
    private static final int VERTICAL_ORIENTATION = StaggeredGridLayoutManager.VERTICAL;
    private static final int GRID_SPAN_COUNT = 2;
    /**
     * Set when the fragment becomes visible before its view is created, so that onStart can run
     * prepareContent later.
     */
    protected boolean pendingShow;
    private View rootView;
    private WdRecyclerView recyclerView;
    private ShopProductAdapter adapter;
    private LoadingInfoView loadingView;
    private View divider;

    /**
     * Zero-based index of the next page of shop items. It is incremented after each non-empty
     * response and reset by reloadPage.
     */
    private int pageIndex = 0;
    private String shopId;
    /**
     * Reset to the current time on each refresh. attachTimeHeaders then moves it to the addTime of
     * the last item it processed.
     */
    private long cursorTime = System.currentTimeMillis();
    private boolean loading = false;
    private boolean viewInflated;
    private boolean hasViewCreated;
    private int tabType = 0;
    /**
     * Reference time for the date headers. It is taken from the response when the response gives a
     * positive value, otherwise from the device clock.
     */
    private long systemTime = 0;
    /**
     * True until the first loadItems call shows the loading view. After that, prepareContent no
     * longer triggers a reload when the tab becomes visible again.
     */
    private boolean needInitialLoad = true;
    /**
     * Last date header emitted. It is kept across pages so a new page that continues the same day
     * adds no duplicate header.
     */
    private String lastDateText = "";
    private int currentPage = 1;
    /**
     * One-based page number for the recommendation feed. A refresh-mode load resets it to 1, and
     * every successful response increments it.
     */
    private int guessPage = 1;
    //是否展示猜你喜欢
    private boolean showGuessYouLike = false;
    /**
     * Used to drop recommendation items whose type the adapter cannot render before they are
     * added.
     */
    RecommendHolderFactory holderFactory = new RecommendHolderFactory();

    @Override
    public View getScrollableView() {
        // Returns null until onCreateView has run, because getContentView guards against a missing
        // recyclerView.
        return getContentView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in rootView and reused when the fragment's view is
        // recreated. Views and listeners are therefore wired only once, until onDestroy clears
        // rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_shop_discount_fragment, container, false);
            recyclerView = rootView.findViewById(R.id.recyclerview);
            loadingView = rootView.findViewById(R.id.wdb_loading);
            divider = rootView.findViewById(R.id.divider);

            adapter = new ShopProductAdapter();
            adapter.setTabPosition(mapTabToLayoutType(tabType));
            recyclerView.setAdapter(adapter);
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(GRID_SPAN_COUNT,
                    VERTICAL_ORIENTATION);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.removeDefaultItemDecoration();
            recyclerView.setOnRefreshListener(this);
            // Only the pull-from-end gesture is enabled, so the list loads more at the bottom. The
            // refresh mode comes from explicit reload calls, not from a top pull.
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            // The list reports which positions became visible, and only recommendation items among
            // them are sent as exposure events.
            recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
                @Override
                public void triggerReport(int first, int last) {
                    reportExposure(first, last);
                }
            });
            divider.setVisibility(View.VISIBLE);
            loadingView.setRefreshListener(this);
            viewInflated = true;

        }
        return rootView;
    }

    private void reportExposure(int first, int last) {
        // The bound on data size keeps a stale visible range from indexing past the end of the
        // adapter's list after data is replaced.
        for (int i = first; i <= last && i < adapter.getData().size(); i++) {
            RecommendItemModel item = adapter.getItem(i);
            if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendType(item)) {
                RecommendExposedUtil.commitGuessLike(item, i);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (hasViewCreated) {
                pendingShow = false;
                prepareContent();
            } else {
                pendingShow = true;
            }
        } else {
            onInVisible();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hasViewCreated = true;
    }

    /**
     * Makes the list visible and starts the first-page load if none has happened yet. The returned
     * flag tells onStart whether the view is ready, so pendingShow is cleared only then.
     */
    protected boolean prepareContent() {
        recyclerView.setVisibility(View.VISIBLE);
        if (needInitialLoad) {
            reloadPage(0);
        }
        return viewInflated && hasViewCreated;
    }

    @Override
    protected void onInVisible() {
        // The list field is assigned only during inflation, so hiding before that point is
        // skipped.
        if (!viewInflated) {
            return;
        }
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Completes a show that setUserVisibleHint deferred because the view did not exist yet. If
        // the view still is not ready, pendingShow stays true for the next onStart.
        if (pendingShow) {
            if (prepareContent()) {
                pendingShow = false;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached rootView is detached from its old parent so it can be returned again from
        // onCreateView. A view that still has a parent cannot be added to another one.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Unwraps the pull-to-refresh container into its inner RecyclerView. This is the view exposed
     * to ScrollHelper through getScrollableView.
     */
    public RecyclerView getContentView() {
        if (recyclerView == null) {
            return null;
        }
        return recyclerView.getContentView();
    }

    public void setShopParams(String shopId, int tabType) {
        this.shopId = shopId;
        this.tabType = tabType;
    }

    /**
     * Builds a paged request for the current tab and passes the result to handleItemsResponse or
     * handleLoadFailure along with the mode. A blank or whitespace-only shopId makes this a no-op.
     */
    public void loadItems(final int mode) {
        if (TextUtils.isEmpty(shopId) || TextUtils.isEmpty(shopId.trim())) {
            return;
        }

        // 第一页的时候显示加载状态
        if (pageIndex == 0 && needInitialLoad) {
            showLoadingState();
            needInitialLoad = false;
        }

        int offset = pageIndex;
        // A refresh ignores pageIndex and asks for offset 0. pageIndex is still advanced after the
        // response, so the next load-more continues from the page after the one just shown.
        if (mode == MODE_REFRESH) {
            offset = 0;
            cursorTime = System.currentTimeMillis();
        }

        AllCategoryRequestV1 request = new AllCategoryRequestV1();
        request.setShopId(shopId);
        request.setTabId(mapTabToRequestCategory(tabType));
        request.setOffset(offset * PAGE_SIZE);
        request.setLimit(PAGE_SIZE);
        // The lifecycle-aware callback is built with this fragment, and results are delivered
        // through its WithLifecycle methods.
        ThorServices.getShopService().getTabItemList(request, new BaseShopThorLifecycleCallback(this) {
            @Override
            public void onThorSuccessWithLifecycle(ThorStatus status, Object ret) {
                ShopItemsResponseV1 response = (ShopItemsResponseV1) ret;
                handleSuccess(status, response);
            }

            public void handleSuccess(ThorStatus status, ShopItemsResponseV1 ret) {
                handleItemsResponse(ret, mode);
            }

            @Override
            public void onThorFailureWithLifecycle(ThorException error) {
                handleLoadFailure(error, mode);
            }
        });
    }

    /**
     * An argument of 0 performs a refresh from the start. Any other value sets pageIndex to that
     * value and appends that page.
     */
    public void reloadPage(int pulltoRefresh) {
        pageIndex = pulltoRefresh;
        if (pulltoRefresh == 0) {
            loadItems(MODE_REFRESH);
        } else {
            loadItems(MODE_LOAD_MORE);
        }
    }

    private void showLoadingState() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
        // The list is hidden while the loading view is shown, so the two are never visible
        // together during the first load.
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showErrorState(ThorException error) {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(1, error);
    }

    @Override
    public void onRefresh() {
        loadItems(MODE_REFRESH);
    }

    /**
     * Handles a page of shop items. An empty page ends the shop list and starts the recommendation
     * feed. A non-empty page is marked as card type 3, is given date headers on tab 3, and is then
     * set or appended according to the mode.
     */
    private void handleItemsResponse(ShopItemsResponseV1 response, int mode) {
        showContentView();
        if (response == null || response.itemList == null || response.itemList.isEmpty()) {
            // The empty-state card (type 8) is added only when nothing is shown yet. A later empty
            // page after real items adds no placeholder.
            if (adapter.getData() == null || adapter.getData().isEmpty()) {
                ShopCommodityBean emptyItem = new ShopCommodityBean();
                emptyItem.cardType = 8;
                List<RecommendItemModel> emptyList = new ArrayList<>();
                emptyList.add(emptyItem);
                adapter.addData(emptyList);
            }

            recyclerView.onRefreshComplete();
            // From here on onPullUpToRefresh loads recommendations instead of more shop items.
            showGuessYouLike = true;
            loadGuessYouLike(MODE_REFRESH);
        } else {
            if (response.systemTime != null && response.systemTime > 0) {
                systemTime = response.systemTime;
            } else {
                systemTime = System.currentTimeMillis();
            }
            setCardType(response.itemList, 3);
            List<ShopCommodityBeanV1> items = response.itemList;
            // Tab 3 is the only tab whose list is grouped under date headers.
            if (tabType == 3) {
                items = attachTimeHeaders(response.itemList);
            }

            List<RecommendItemModel> itemList = new ArrayList<>();
            itemList.addAll(items);
            if (mode == MODE_REFRESH) {
                adapter.setNewData(itemList);
                recyclerView.onRefreshComplete();
                if (adapter != null && adapter.getContentCount() > 0) {
                    //回到顶部
                    recyclerView.setSelection(0);
                }
            } else if (mode == MODE_LOAD_MORE) {
                recyclerView.onRefreshComplete();
                adapter.addData(itemList);
            }
            // Advanced for both modes, so after the first page loads pageIndex is 1 and the next
            // load-more requests offset 32.
            pageIndex++;
            // Runs after the increment, so a pageIndex of 1 here means the first page has just
            // arrived.
            if (shouldAutoPullUp(response)) {
                recyclerView.requestAutoPullUp();
            }
        }
    }

    /**
     * Check whether we should auto-pull-up to load more items
     * Specifically: items count < 8 && current page is at first
     *
     * @return true if load more
     */
    private boolean shouldAutoPullUp(ShopItemsResponseV1 response) {
        // For example, a first page of 5 items triggers an automatic pull-up. That pull-up will
        // likely return an empty page and start the recommendations without the user scrolling.
        return response.itemList.size() < 8 && pageIndex == 1;
    }

    /**
     * 设置列表类型
     */
    private void setCardType(final List<ShopCommodityBeanV1> commoditiesV1, int type) {
        // Every non-null item gets the given card type. Null entries are skipped and left in the
        // list.
        if (commoditiesV1 == null) {
            return;
        }
        for (int i = 0; i < commoditiesV1.size(); i++) {
            if (commoditiesV1.get(i) != null) {
                commoditiesV1.get(i).cardType = type;
            }
        }
    }

    /**
     * handle时间显示的格式
     */
    private List<ShopCommodityBeanV1> attachTimeHeaders(List<ShopCommodityBeanV1> items) {
        // Builds a new list in which a header item is inserted before each item whose date text
        // differs from the previous one. Items with an addTime of 0 get no date text and no
        // header.
        if (items == null || items.size() == 0) {
            return items;
        }
        List<ShopCommodityBeanV1> list = new ArrayList<ShopCommodityBeanV1>();
        for (int i = 0; i < items.size(); i++) {
            ShopCommodityBeanV1 item = items.get(i);
            if (item.addTime != 0) {
                Date serverTime = new Date(systemTime);
                Date sTime = new Date(item.addTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(sTime);
                item.dayInYear = calendar.get(Calendar.DAY_OF_YEAR);
                item.year = calendar.get(Calendar.YEAR);
                Calendar sysCalendar = Calendar.getInstance();
                sysCalendar.setTime(serverTime);
                int dayInYear = sysCalendar.get(Calendar.DAY_OF_YEAR);
                int year = sysCalendar.get(Calendar.YEAR);
                // After this step sysCalendar holds the day before the server date. isYesterday
                // compares the item's year and day-of-year against that day.
                sysCalendar.add(Calendar.DAY_OF_YEAR, -1);
                boolean isYesterday = sysCalendar.get(Calendar.YEAR) == item.year
                        && sysCalendar.get(Calendar.DAY_OF_YEAR) == item.dayInYear;

                StringBuilder strBuilder = new StringBuilder();
                // The day is compared against server time (systemTime), not the device clock.
                // "Yesterday" also spans a year change: an item from Dec 31 viewed on Jan 1 reads
                // "昨天". Calendar.MONTH counts from 0, so an item from March 5 reads "3 / 5日".
                if (year == item.year || isYesterday) {
                    if (dayInYear == item.dayInYear) {
                        item.timeOfString = strBuilder.append("今天").toString();
                    } else if (isYesterday) {
                        item.timeOfString = strBuilder.append("昨天").toString();

                    } else {
                        item.timeOfString = strBuilder.append(calendar.get(Calendar.MONTH) + 1)
                                                      .append(" / ")
                                                      .append(calendar.get(Calendar.DAY_OF_MONTH))
                                                      .append("日")
                                                      .toString();
                    }
                } else {
                    item.timeOfString = strBuilder.append(calendar.get(Calendar.MONTH) + 1)
                                                  .append(" / ")
                                                  .append(calendar.get(Calendar.DAY_OF_MONTH))
                                                  .append("日")
                                                  .toString();
                }

                // With items dated today, today and yesterday, the result is a today header, two
                // items, a yesterday header, and the last item.
                if (!lastDateText.equals(item.timeOfString)) {
                    lastDateText = item.timeOfString;
                    list.add(new ShopCommodityBeanV1(item.timeOfString));
                }
            }
            list.add(item);
        }
        // Uses the addTime of the last input item, even when that value is 0.
        cursorTime = items.get(items.size() - 1).addTime;

        return list;
    }

    /**
     * Shows a full-screen error with retry only when the adapter has no content. Otherwise it
     * shows a toast and keeps the list.
     */
    private void handleLoadFailure(ThorException error, int mode) {
        showContentView();
        if (adapter == null || adapter.getContentCount() == 0) {
            showErrorState(error);
        } else {
            ToastManager.appDefaultToast(Globals.getApplication(), error);
            if (mode == MODE_REFRESH) {
                recyclerView.onRefreshComplete();
                if (adapter != null && adapter.getContentCount() > 0) {
                    //回到顶部
                    recyclerView.setSelection(0);
                }
            } else if (mode == MODE_LOAD_MORE) {
                // After a failed load-more, automatic loading is paused so the list does not keep
                // retrying on its own.
                recyclerView.pauseAutoLoading();
            }
        }
    }

    @Override
    public void onPullDownToRefresh() {
        loadItems(MODE_REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        if (showGuessYouLike) {
            loadGuessYouLike(MODE_LOAD_MORE);
        } else {
            loadItems(MODE_LOAD_MORE);
        }
    }


    private String getEmptyText() {
        switch (tabType) {
            case 6:
                return "店铺正在配货，耐心等待下吧";
            case 1:
                return "暂无热销商品";
            case 3:
                return "该店铺近期没有上新";
        }
        return "暂无商品";

    }

    /**
     * Requests recommendations for this seller. It sends up to 10 item ids already in the adapter,
     * and each successful response, empty or not, advances guessPage. Mode 1 restarts at page 1
     * and also triggers an exposure report after the items are added.
     */
    private void loadGuessYouLike(final int mode) {
        if (1 == mode) {
            guessPage = 1;
        }
        GuessYouLikeReq guessYouLikeReq = new GuessYouLikeReq();
        guessYouLikeReq.source = "wd_shop_classify_glike";
        guessYouLikeReq.page = guessPage;
        Map<String, Object> params = new HashMap<>();
        params.put("sellerId", shopId);
        // The ids come from the adapter's current contents, so they are the shop items shown just
        // before the feed started.
        params.put("itemList", getShopItemIds(adapter));
        guessYouLikeReq.params = params;
        ThorManager.getInstance().getService(WarLockTradeService.class).guessYouLikeNewest(guessYouLikeReq,
                                                                                          new ThorCallback<RecommendResp>() {
                                                                                              @Override
                                                                                              public void onSuccess(
                                                                                                      ThorStatus status,
                                                                                                      RecommendResp ret) {
                                                                                                  handleResponse(status,
                                                                                                                 ret);
                                                                                              }

                                                                                              @Override
                                                                                              public void onFailure(
                                                                                                      ThorException e) {
                                                                                                  recyclerView.onRefreshComplete();
                                                                                                  // A failure on the first recommendation page is
                                                                                                  // silent. Only later pages show a toast.
                                                                                                  if (guessPage != 1) {
                                                                                                      ToastManager.appDefaultToast(
                                                                                                              AppContextHolder.getContext(),
                                                                                                              e.getMessage());
                                                                                                  }
                                                                                              }

                                                                                              public void handleResponse(
                                                                                                      ThorStatus status,
                                                                                                      RecommendResp ret) {
                                                                                                  List<RecommendItemModel> models = ret.items;
                                                                                                  if (models != null &&
                                                                                                      models.size() > 0) {
                                                                                                      recyclerView.onRefreshComplete();
                                                                                                      List<RecommendItemModel> recommendItemModels = new ArrayList<>();
                                                                                                      // A header card (type 9) with the style's title
                                                                                                      // background is placed before the first page of
                                                                                                      // recommendations, and only when the response
                                                                                                      // includes style info.
                                                                                                      if (guessPage == 1 &&
                                                                                                          ret.styleInfo !=
                                                                                                          null) {
                                                                                                          GuessYouLikeHeadBean guessYouLikeHeadBean = new GuessYouLikeHeadBean();
                                                                                                          guessYouLikeHeadBean.cardType = 9;
                                                                                                          guessYouLikeHeadBean.picUrl = ret.styleInfo.titleBackground;
                                                                                                          recommendItemModels.add(
                                                                                                                  guessYouLikeHeadBean);
                                                                                                      }
                                                                                                      recommendItemModels.addAll(
                                                                                                              models);
                                                                                                      adapter.addData(
                                                                                                              holderFactory.filterUnknownItem(
                                                                                                                      recommendItemModels));
                                                                                                  } else {
                                                                                                      // No recommendations came back, so automatic loading
                                                                                                      // is paused and the list stops requesting further
                                                                                                      // pages.
                                                                                                      recyclerView.pauseAutoLoading();
                                                                                                  }
                                                                                                  guessPage++;
                                                                                                  //曝光上报
                                                                                                  if (mode ==
                                                                                                      1) {
                                                                                                      recyclerView.callReport();
                                                                                                  }

                                                                                              }
                                                                                          });
    }


    private void showContentView() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 获取店铺已有商品ID
     *
     * @return 商品id集合
     */
    private String getShopItemIds(ShopProductAdapter adapter) {
        // Joins at most 10 non-empty ids from shop items with "_", so items "a", "b" and "c" give
        // "a_b_c". Headers, placeholders and recommendation models are skipped because they are
        // not ShopCommodityBeanV1, or because they have an empty itemId.
        StringBuilder builder = new StringBuilder();
        int count = 0;
        List<RecommendItemModel> dataList = adapter.getData();
        for (int i = 0; i < dataList.size(); i++) {
            if (count >= 10) {
                break;
            }
            if (dataList.get(i) instanceof ShopCommodityBeanV1) {
                ShopCommodityBeanV1 item = (ShopCommodityBeanV1) dataList.get(i);
                if (!TextUtils.isEmpty(item.itemId)) {
                    if (builder.length() == 0) {
                        builder.append(item.itemId);
                    } else {
                        builder.append("_");
                        builder.append(item.itemId);
                    }
                    count++;
                }
            }
        }
        return builder.toString();
    }

    /**
     * 转换店铺itemlist页需要展示的样式
     */
    private int mapTabToLayoutType(int position) {
        // Tabs 6, 1 and 3 map to adapter layout types 0, 1 and 2. Any other tab uses 6.
        if (6 == position) {
            return 0;
        } else if (1 == position) {
            return 1;
        } else if (3 == position) {
            return 2;
        } else {
            return 6;
        }
    }

    /**
     * 转换不同tab请求商品的category
     */
    private int mapTabToRequestCategory(int position) {
        // Tab 1 requests category 1 and tab 3 requests category 3. Tab 6 and any other tab request
        // category 0.
        if (6 == position) {
            return 0;
        } else if (1 == position) {
            return 1;
        } else if (3 == position) {
            return 3;
        } else {
            return 0;
        }

    }
}
