/*
 * Shows one tab of a shop's items (guide, hot sale or new arrivals, per tabType) in a two-column
 * grid, issuing its own requests through VapClient rather than through a presenter. setShopAndTab
 * supplies the shop id and tab, and it must be called before the view is created, because the
 * adapter's display mode is read from tabType in onCreateView. Loading waits until the tab is
 * visible and its view is created, using the same pendingLoad handoff between setUserVisibleHint
 * and onStart. requestItems reads the page field, and showItems increments it after each non-empty
 * response. For the new-arrivals tab, insertDateHeaders adds date header entries between items and
 * records the last item's time in maxTime, which the next request sends as its cursor.
 */
package com.fenvolin.qualator.buyer.fragment.normalshop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.shop.ShopCommodityAdapter;
import com.fenvolin.qualator.buyer.model.BaseShopCommodityBean;
import com.fenvolin.qualator.buyer.model.commodity.ShopItemsResponse;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.request.normalshop.AllCategoryRequest;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 店铺导购，热卖， 上新
 */
public class ShopDiscountFragment extends ScrollAbleFragment implements LoadingInfoView.RefreshListener, OnRefreshListener {

    /**
     * 下拉刷新的类型
     */
    private static final int PULL_FROM_START = 1;

    /**
     * pull up to refresh
     */
    private static final int PULLUP_TO_REFRESH = 2;

    /**
     * 是否需要在onStart时加载
     */
    protected boolean pendingLoad;
    /**
     * 当前的rootView
     */
    private View rootView;

    /**
     * 商品列表
     */
    private WdRecyclerView recyclerView;

    /**
     * 商品列表适配器
     */
    private ShopCommodityAdapter adapter;

    /**
     * 网络加载对象
     */
    private LoadingInfoView loadingView;

    /**
     * 分隔线
     */
    private View divider;

    /**
     * 当前加载的页数
     */
    private int page = 1;

    /**
     * 已加载的最后一件商品的时间戳
     */
    private long maxTime = 0;

    /**
     * 标记是否已经加载空数据
     */
    private boolean emptyShown = false;

    /**
     * 当前tab的分类 0-导购，1-热卖， 2-上新
     */
    private int tabType = 0;

    /**
     * 店铺Id
     */
    private String shopId;

    /**
     * view 是否已经inflate
     */
    private boolean viewInflated;

    /**
     * view是否已经创建
     */
    private boolean viewCreated;

    /**
     * 服务器返回的系统时间
     */
    private long systemTime = 0;

    /**
     * 是否第一次进入界面
     */
    private boolean firstLoad = true;

    /**
     * 上一个日期分组的文本
     */
    private String lastDateText = "";

    /**
     * 初始页数，默认为1
     */
    private int initialPage = 1;

    /**
     * Gives the scrollable container the inner RecyclerView; this is null until onCreateView has
     * run.
     */
    @Override
    public View getScrollableView() {
        return getContentRecyclerView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The view is wired only once per instance; onDestroyView detaches it and onDestroy clears
        // it.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_shop_discount_fragment, container, false);
            recyclerView = rootView.findViewById(R.id.recyclerview);
            loadingView = rootView.findViewById(R.id.wdb_loading);
            divider = rootView.findViewById(R.id.divider);
            adapter = new ShopCommodityAdapter();
            // tabType is read only here for the display mode, so a later setShopAndTab does not
            // change how the adapter lays out items.
            adapter.setDisplayMode(tabType);
            recyclerView.setAdapter(adapter);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.removeDefaultItemDecoration();
            recyclerView.setOnRefreshListener(this);
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            divider.setVisibility(View.VISIBLE);
            loadingView.setRefreshListener(this);

            viewInflated = true;
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            // Same deferral as the category tab: load now if the view exists, otherwise at the
            // next onStart.
            if(viewCreated) {
                pendingLoad = false;
                showListAndLoad();
            } else {
                pendingLoad = true;
            }
        } else {
            onInVisible();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    /**
     * 当屏幕可见，且view已经创建完毕且inflate，则显示recyclerview并且加载网络数据
     */
    protected boolean showListAndLoad() {
        // loadPage(PULL_FROM_START) sets page to 1 before requesting, so the first load always
        // starts from page 1.
        boolean success = true;
        recyclerView.setVisibility(View.VISIBLE);
        if(firstLoad) {
            loadPage(PULL_FROM_START);
        }
        success = viewInflated && viewCreated;
        return success;
    }

    @Override
    protected void onInVisible() {
        if(viewInflated) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // pendingLoad is cleared only after showListAndLoad confirms both view flags.
        if(pendingLoad) {
            if(showListAndLoad()) {
                pendingLoad = false;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps the no-data message visible across a stop.
        if(!emptyShown) {
            hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forces a fresh inflation if the view is created again.
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached root so it can be added to a new parent later without an
        // IllegalStateException.
        if(rootView!=null && rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }

    public RecyclerView getContentRecyclerView() {
        // Returns the inner RecyclerView of the pull-to-refresh wrapper, or null before the view
        // exists.
        return recyclerView == null ? null : recyclerView.getContentView();
    }

    public void setShopAndTab(String shopId, int tabType) {
        // Only stores the values; nothing reloads until the next load call.
        this.shopId = shopId;
        this.tabType = tabType;
    }

    public void requestItems(final int pageNo){
        // Takes the page number from the page field; for example, after the first response moves
        // page from 1 to 2, a pull-up requests page 2.
        int currentPage = page;
        // The full-screen spinner appears only on the very first request, and clearing firstLoad
        // keeps later refreshes from hiding the list.
        if(page == 1 && firstLoad) {
            showLoading();
            firstLoad = false;
        }
        if(pageNo == PULL_FROM_START) {
            // A refresh drops the new-arrivals cursor and always asks for page 1.
            maxTime = 0;
            currentPage = 1;
        }
        AllCategoryRequest request = new AllCategoryRequest();
        request.setShopId(shopId);
        request.setTabId(tabType);
        request.setPage(currentPage);
        // Each request asks for up to 32 items.
        request.setLimit(32);
        // Only the new-arrivals tab sends maxTime, and only after an earlier page has set it to a
        // non-zero value.
        if(tabType == 2) {
            // 上新
            if(maxTime != 0) {
                // maxTime!=0说明有请求上一页的数据，为上拉加载更多
                request.setMaxTime(maxTime);
            }
        }
        // Both callbacks receive the same load kind, so the response is applied as a refresh or as
        // an append to match the request.
        VapClient.getInstance().getItemsInShop(request, new BaseVapCallback() {
            @Override
            public void onResponse(Object response) {
                showItems((ShopItemsResponse) response, pageNo);
            }

            @Override
            public void onError(Status status) {
                handleError(status, pageNo);
            }
        });
    }

    /**
     * 设置当前页数并加载
     *
     * @param pageNo
     */
    public void loadPage(final int pageNo) {
        // Page 1 is treated as a refresh and any other page as an append; PULL_FROM_START equals
        // 1, so passing it means a refresh.
        page = pageNo;
        if (page == 1) {
            requestItems(PULL_FROM_START);
        } else {
            requestItems(PULLUP_TO_REFRESH);
        }
    }

    private void showLoading() {
        if (loadingView!=null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        if (loadingView!=null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        // onStop and showContent both read this flag.
        emptyShown = true;
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData(getEmptyText(), R.drawable.wdb_all_category_nogoods);
    }

    private void showError(Status status) {
        // The full-screen error replaces the list; it is used only when nothing has been loaded.
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(1, status);
    }

    /**
     * 列表加载网络数据加载完成
     */
    private void showContent() {
        if(emptyShown) {
            rootView.setBackgroundColor(getResources().getColor(R.color.wdb_background));
            emptyShown = false;
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // The loading view's retry restarts from the first page.
        requestItems(PULL_FROM_START);
    }

    private void showItems(ShopItemsResponse shopItemsResponse, int pageNo) {
        hideLoading();
        // An empty response shows the empty state only when the adapter holds nothing; the refresh
        // is still completed, and page is not advanced.
        if (shopItemsResponse == null || shopItemsResponse.shopItems == null || shopItemsResponse.shopItems.items == null || shopItemsResponse.shopItems.items.isEmpty()) {
            if(adapter.getData() == null || adapter.getData().isEmpty()) {
                showEmpty();
            }
            recyclerView.onRefreshComplete();
            // Past the first page, an empty response pauses auto-loading at the end of the list.
            if(page > 1) {
                recyclerView.pauseAutoLoading();
            }
            return;
        }

        showContent();

        // systemTime must be set before insertDateHeaders runs, because the today and yesterday
        // labels are computed against it.
        if(shopItemsResponse!=null && shopItemsResponse.systemTime != null
                && shopItemsResponse.systemTime > 0){
            systemTime = shopItemsResponse.systemTime;
        } else{
            systemTime = System.currentTimeMillis();
        }

        // 刷新时列表重新开始，日期分组也从头开始
        if(pageNo == PULL_FROM_START) {
            lastDateText = "";
        }

        List<WeiShopCommodityBean> items;
        // Only new arrivals get date header entries mixed in with the items.
        if(tabType == 2) {
            // 上新
            items = insertDateHeaders(shopItemsResponse.shopItems.items);
        } else {
            items = shopItemsResponse.shopItems.items;
        }
        List<BaseShopCommodityBean> datas = new ArrayList<BaseShopCommodityBean>();
        datas.addAll(items);
        if(pageNo == PULL_FROM_START) {
            adapter.setNewData(datas);
            recyclerView.onRefreshComplete();
            if(adapter != null && adapter.getContentCount()> 0){
                recyclerView.setSelection(0);
            }
        } else if (pageNo == PULLUP_TO_REFRESH) {
            recyclerView.onAutoLoadingFinish();
            adapter.addData(datas);
        }

        // Advanced only after non-empty data, for both refresh and append.
        page++;
    }

    /**
     * Labels each item with a non-zero time and inserts a header bean whenever the label differs
     * from lastDateText; items with time 0 get no label or header. lastDateText carries over
     * between pages, so a page that continues the same day adds no new header. Null or empty input
     * is returned unchanged and leaves maxTime as it was.
     */
    private List<WeiShopCommodityBean> insertDateHeaders(List<WeiShopCommodityBean> items) {
        if(items != null && items.size()!=0) {
            List<WeiShopCommodityBean> subItems = new ArrayList<WeiShopCommodityBean>();
            for (int i = 0; i < items.size(); i++) {
                WeiShopCommodityBean item = items.get(i);
                if(item.time != 0) {
                    Date systemDate = new Date(systemTime);
                    Date date = new Date(item.time);

                    // Calendar.getInstance uses the device's default time zone and locale, so day
                    // boundaries follow the device, not the server.
                    Calendar itemCalendar = Calendar.getInstance();
                    itemCalendar.setTime(date);
                    item.dayInYear = itemCalendar.get(Calendar.DAY_OF_YEAR);
                    item.year = itemCalendar.get(Calendar.YEAR);

                    Calendar systemCalendar = Calendar.getInstance();
                    systemCalendar.setTime(systemDate);

                    int pDay = systemCalendar.get((Calendar.DAY_OF_YEAR));
                    int pYear = systemCalendar.get(Calendar.YEAR);
                    // Stepping back one day rolls over the year, so a system time of January 1
                    // makes December 31 of the previous year count as yesterday.
                    systemCalendar.add(Calendar.DAY_OF_YEAR, -1);
                    boolean isYesterday = systemCalendar.get(Calendar.YEAR) == item.year
                            && systemCalendar.get(Calendar.DAY_OF_YEAR) == item.dayInYear;
                    StringBuilder builder = new StringBuilder();
                    // The label is 今天 for the same day as the system time, and 昨天 for the day
                    // before, also across a year change (Dec 31 seen on Jan 1). Anything else gets
                    // month and day, e.g. March 5 becomes "3 / 5日". Calendar.MONTH is zero-based,
                    // hence the +1.
                    if (pYear == item.year || isYesterday) {
                        // 当年或前一天
                        if (pDay == item.dayInYear) {
                            item.timeOfString = builder.append("今天").toString();
                        } else if (isYesterday){
                            // 前一天
                            item.timeOfString = builder.append("昨天").toString();
                        } else {
                            builder.append((itemCalendar.get(Calendar.MONTH) + 1)).append(" / ").append(itemCalendar.get(Calendar.DAY_OF_MONTH)).append("日");
                            item.timeOfString = builder.toString();
                        }
                    } else {
                        // 非当年
                        builder.append((itemCalendar.get(Calendar.MONTH) + 1)).append(" / ").append(itemCalendar.get(Calendar.DAY_OF_MONTH)).append("日");
                        item.timeOfString = builder.toString();
                    }

                    // For example, two items from today and one from yesterday give: header 今天,
                    // item, item, header 昨天, item.
                    if (!lastDateText.equals(item.timeOfString)) {
                        lastDateText = item.timeOfString;
                        WeiShopCommodityBean dateItem = new WeiShopCommodityBean(item.timeOfString);
                        subItems.add(dateItem);
                    }
                }

                subItems.add(item);
            }
            items = subItems;
            // The last element is always a real item, because a header is only added just before
            // an item; if that item's time is 0, the next request omits maxTime.
            maxTime = items.get(items.size() - 1).time;
        }
        return items;
    }

    private void handleError(Status status, int pageNo) {
        // Same split as the category tab: a full-screen error when empty, otherwise a toast plus
        // ending the pending refresh or pausing auto-load.
        hideLoading();
        // 首次加载失败
        if (adapter == null || adapter.getContentCount() == 0) {
            showError(status);
        } else {
            ToastManager.appDefaultToast(Globals.getApplication(), status);
            if(pageNo == PULL_FROM_START) {
                recyclerView.onRefreshComplete();
                if(adapter != null && adapter.getContentCount()> 0){
                    recyclerView.setSelection(0);
                }
            } else if (pageNo == PULLUP_TO_REFRESH) {
                recyclerView.pauseAutoLoading();
            }
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // Pull-down refreshes from the first page.
        requestItems(PULL_FROM_START);
    }

    @Override
    public void onPullUpToRefresh() {
        // Pull-up requests the page held in the page field.
        requestItems(PULLUP_TO_REFRESH);
    }

    public String getEmptyText() {
        // Any tab value other than 0, 1 or 2 keeps the generic text.
        String emptyText = "暂无商品";
        switch (tabType) {
            case 0:
                emptyText = "店铺正在配货，耐心等待下吧";
                break;
            case 1:
                emptyText = "暂无热销商品";
                break;
            case 2:
                emptyText = "该店铺近期没有上新和促销";
                break;
            default:
                break;
        }
        return emptyText;
    }
}
