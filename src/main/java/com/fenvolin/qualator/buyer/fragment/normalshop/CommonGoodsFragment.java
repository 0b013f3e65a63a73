/*
 * Shows a shop's goods in a two-column grid with pull-up paging, and for tabId 3, which setShopId
 * sets, groups items under date headers. Visibility and lifecycle calls reach isReadyToLoad, which
 * requests page 1 on the first load. loadData builds each request from page, tabId and maxTime,
 * and handleItemsResponse either replaces or appends adapter data and then advances page.
 * addDateHeaders keeps lastDateText, rowItemCount and maxTime across pages, so headers and row
 * filling continue where the previous page ended. Scrolling triggers exposure reports for visible
 * items, and the adapter's follow buttons send attention requests that restore the last known
 * collect state when they fail.
 */
package com.fenvolin.qualator.buyer.fragment.normalshop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.goods.GoodsAdapter;
import com.fenvolin.qualator.buyer.model.BaseShopCommodityBean;
import com.fenvolin.qualator.buyer.model.commodity.ShopItemsResponse;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.request.SpecialAttentionRequest;
import com.fenvolin.qualator.buyer.request.normalshop.AllCategoryRequest;
import com.fenvolin.qualator.buyer.ut.UtReporter;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.widget.scrollAbleLayout.base.ScrollAbleFragment;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.android.wdb.business.common.network.callback.FragmentVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**只负责加载数据和处理相应事件*/
public class CommonGoodsFragment extends ScrollAbleFragment implements LoadingInfoView.RefreshListener, OnRefreshListener {

    //recycleView下面的主要views
    private WdRecyclerView recyclerView;
    private RelativeLayout topView;
    private GoodsAdapter goodsAdapter;
    private LoadingInfoView loadingInfoView;
    private View rootView;

    private boolean viewInflated;
    private boolean viewCreated;
    //可见时视图尚未创建，等待在onStart中加载数据
    protected boolean pendingLoad;

    private String shopId;
    /**
     * Next page to request; loadPage sets it and each non-empty response increments it.
     */
    private int page = 1;

    /**
     * Collect states from the last refresh response, used by refreshCollectState to undo a failed
     * follow change shown in the adapter.
     */
    private boolean isCollected;
    private boolean isSpecialCollect;
    private long maxTime = 0; //最新商品页加载的分页字段
    /**
     * Set while the no-data view shows, so onStop leaves it visible and showList restores the
     * background.
     */
    private boolean noDataShown = false;
    private int tabId = 0; //请求的tab id
    private int rowItemCount = 1; //分组排列时当前行的元素计数
    private long systemTime = 0l; //计算日期标题时的参考时间
    /**
     * Stays true until loadData runs with page 1; while true, isReadyToLoad requests page 1 and
     * loadData shows the loading view.
     */
    private boolean firstLoad = true;
    /**
     * Label of the most recent date header, kept across pages so a page that starts on the same
     * day adds no new header.
     */
    private String lastDateText = "";


    @Override
    public View getScrollableView() {
        return getRecyclerView();
    }

    /**
     * Views are built only while rootView is null; the retained rootView is detached in
     * onDestroyView and dropped in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 第一次inflate的时候初始化指向
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.wdb_shop_discount_fragment, container, false);
            topView = rootView.findViewById(R.id.top_view);
            // The top spacer is the title bar height plus the system status bar height when that
            // resource exists; for example 48 px and 24 px give 72 px.
            int height = getContext().getResources().getDimensionPixelSize(R.dimen.wdb_titlebar_height);

            int resourceId = this.getResources().getIdentifier(
                    "status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height += this.getResources().getDimensionPixelSize(resourceId);
            }
            ViewGroup.LayoutParams lp = topView.getLayoutParams();
            lp.height = height;
            topView.setLayoutParams(lp);

            recyclerView = rootView.findViewById(R.id.recyclerview);
            loadingInfoView = rootView.findViewById(R.id.wdb_loading);
            goodsAdapter = new GoodsAdapter();
            goodsAdapter.setType(3);
            goodsAdapter.setListener(new GoodsAdapter.GoodsAdapterListener() {
                @Override
                public void onAttention() {
                    attentionShop();
                }

                @Override
                public void onCancelAttention() {
                    cancelAttention();
                }
            });
            // The adapter receives shopId only here, so setShopId must be called before the view
            // is first created for the adapter to have it.
            goodsAdapter.setShopId(shopId);
            recyclerView.setAdapter(goodsAdapter);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.removeDefaultItemDecoration();
            recyclerView.setOnRefreshListener(this);
            // Pulling from the end is the only pull mode set, and it drives onPullUpToRefresh
            // paging; refreshes come from onRefresh or loadPage(1).
            recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
            recyclerView.openPreLoading(10);
            loadingInfoView.setRefreshListener(this);
            viewInflated = true;

            recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
                @Override
                public void triggerReport(int firstVisibleItem, int lastVisibleItem) {
                    // A range whose last visible position exceeds getContentCount() is not
                    // reported at all, not even its earlier items.
                    if(goodsAdapter != null && lastVisibleItem <= goodsAdapter.getContentCount()) {
                        reportExposure(firstVisibleItem, lastVisibleItem, goodsAdapter.getData());
                    }
                }
            }, 500);
        }
        return rootView;
    }

    /**
     * Reports each WeiShopCommodityBean from position begin through end inclusive as one
     * UtReporter event 2201 carrying itemId and tab "new"; for begin 3 and end 5, positions 3, 4
     * and 5 are checked. A begin of -1 reports nothing, and the one map has its keys overwritten
     * before each report.
     */
    public void reportExposure(int begin, int end, List<BaseShopCommodityBean> dataList) {

        Map<String, String> exposureMap = null;
        int max = end;
        if (begin == -1) {
            //不符合要求
            return;
        }
        exposureMap = new HashMap<String, String>();
        // end is reused as the loop index starting at begin, while max keeps the original last
        // position.
        end = begin;
        while (end <= max) {
            // Stops at the end of the list, so positions past it, such as the footer, are skipped.
            // For example, with size 10, end 10 reports begin through 9.
            if (dataList.size() <= end) {
                break;
            }
            BaseShopCommodityBean bean = dataList.get(end);
            if (bean != null && bean instanceof WeiShopCommodityBean) {
                exposureMap.put("itemId", ((WeiShopCommodityBean) bean).itemId);
                exposureMap.put("tab", "new");
                if (BPluginDebugUtil.isDebug()) Log.i("exposure_shop_new", exposureMap.toString());
                UtReporter.report(2201, exposureMap);
            }
            end++;
            bean = null;
        }
        exposureMap = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (viewCreated) {
                // 如果viewCreated为true，说明生命周期已到onViewCreated，可以立即加载数据
                pendingLoad = false;
                // isReadyToLoad is called for its effects: it shows the list and, if nothing has
                // loaded yet, requests page 1; the returned value is not used here.
                isReadyToLoad();
            } else {
                // 生命周期还未调用到onViewCreated，标记pendingLoad，在onStart中调用数据加载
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
     * Besides reporting readiness, this shows the list and, while firstLoad is true, starts
     * loading page 1 on each call before the flags are checked.
     */
    protected boolean isReadyToLoad() {
        recyclerView.setVisibility(View.VISIBLE);
        if (firstLoad) {
            loadPage(1);
        }
        return viewInflated && viewCreated;
    }

    @Override
    protected void onInVisible() {
        if (viewInflated) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // isReadyToLoad runs only when pendingLoad is set and starts the first load then;
        // pendingLoad is cleared only when both view flags are true.
        if (pendingLoad && isReadyToLoad()) {
            pendingLoad = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The no-data message lives in loadingInfoView, so it stays visible; in any other state
        // the loading view is hidden on stop.
        if (!noDataShown) {
            hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scroll listener's exposure reporting is torn down before the view reference is
        // dropped.
        if(recyclerView != null && recyclerView.getOnScrollListener() != null) {
            recyclerView.getOnScrollListener().destroyReport();
        }
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * recycleview的下面的ContentView.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView == null ? null : recyclerView.getContentView();
    }

    /**
     * Setting a shop switches tabId to 3, which turns on date headers and sends maxTime with later
     * pages.
     */
    public void setShopId(String shopId) {
        this.shopId = shopId;
        tabId = 3;
    }

    /**
     * 加载商品数据，type为1时刷新，为2时加载更多
     */
    public void loadData(final int type) { //分页方法
        if (page == 1 && firstLoad) {
            showLoading(); //第一页第一次加载显示loading
            firstLoad = false;
        }

        // Type 1 always asks for page 1 and clears maxTime, but the page field is not changed
        // here; only loadPage sets it and handleItemsResponse advances it.
        int willRequestPage = page;
        if (type == 1) {
            willRequestPage = 1; //刷新需要设置成第一页
            maxTime = 0; //第一页时maxTime为0
        }

        AllCategoryRequest request = new AllCategoryRequest();
        request.setShopId(shopId);
        request.setTabId(tabId);
        request.setPage(willRequestPage);
        request.setLimit(32);
        // maxTime holds the time of the last item already loaded and is sent only for tab 3 when
        // non-zero, so a refresh that cleared it sends none.
        if (tabId == 3 && maxTime != 0) { //后续请求使用maxTime
            request.setMaxTime(maxTime);
        }
        // type is captured so the response and error handlers know whether to replace or append.
        VapClient.getInstance().getItemsInShop(request, new BaseVapCallback() {
            @Override
            public void onResponse(Object data) {
                handleResponse((ShopItemsResponse) data);
            }

            public void handleResponse(ShopItemsResponse data) {
                handleItemsResponse(data, type);
            }

            @Override
            public void onError(Status status) {
                handleError(status, type);
            }
        });
    }

    /**
     * 按页码加载，第一页为刷新，其余为加载更多
     */
    public void loadPage(int pageIndex) {
        // Example: loadPage(3) sets page to 3 and calls loadData(2), which requests page 3 with
        // the current maxTime.
        page = pageIndex;
        if (pageIndex == 1) {
            loadData(1);
        } else {
            loadData(2);
        }
    }

    /**
     * Swaps the list for loadingInfoView's loading state; loadData calls it only on the first load
     * of page 1.
     */
    private void showLoading() {
        if (loadingInfoView != null && loadingInfoView.getVisibility() != View.VISIBLE) {
            loadingInfoView.setVisibility(View.VISIBLE);
            loadingInfoView.showLoading();
        }
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        if (loadingInfoView != null && loadingInfoView.getVisibility() != View.GONE) {
            loadingInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps loadingInfoView visible and sets noDataShown, which onStop and showList check.
     */
    private void showNoData() {
        noDataShown = true;
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showNoData(getNoDataText(), R.drawable.wdb_all_category_nogoods);
    }


    /**
     * Reached only when the adapter has no content; with content, handleError shows a toast
     * instead.
     */
    private void showError(Status status) {
        recyclerView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(1, status);
    }

    private void showList() {
        if (noDataShown) { //从无数据状态回来需要改变背景色
            rootView.setBackgroundColor(getResources().getColor(R.color.wdb_background));
            noDataShown = false;
        }
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRefresh() {
        // The LoadingInfoView retry reloads page 1 without clearing the exposure filter that
        // onPullDownToRefresh clears.
        loadData(1);
    }

    /**
     * Always hides the loading view first. An empty response shows no-data only when the adapter
     * is also empty, pauses auto loading when page is above 1, and leaves page unchanged. A
     * non-empty response shows the list, sets systemTime, then replaces (type 1) or appends (type
     * 2) adapter data and advances page by one.
     */
    private void handleItemsResponse(ShopItemsResponse data, int type) {
        hideLoading();
        if (data == null || data.shopItems == null || data.shopItems.items == null || data.shopItems.items.isEmpty()) {
            if (goodsAdapter.getData() == null || goodsAdapter.getData().isEmpty()) { //首页为空
                showNoData();
            }
            recyclerView.onRefreshComplete();

            if (page > 1) {
                recyclerView.pauseAutoLoading();
            }
            return;
        } else {
            showList();

            // systemTime must be set before addDateHeaders, which labels items as today or
            // yesterday relative to it; a missing or non-positive server time falls back to the
            // device clock.
            if (data != null && data.systemTime != null && data.systemTime > 0) { //服务器返回正确时间
                systemTime = data.systemTime;
            } else { //使用客户端时间
                systemTime = System.currentTimeMillis();
            }

            List<WeiShopCommodityBean> loadedList = data.shopItems.items;
            if(tabId == 3) {
                loadedList = addDateHeaders(loadedList);
            }

            List<BaseShopCommodityBean> discountList = new ArrayList<BaseShopCommodityBean>();   //二栏显示

            discountList.addAll(loadedList);

            // Only a refresh updates the stored collect states, which refreshCollectState later
            // restores.
            if (type == 1) {
                isCollected = data.isCollected();
                isSpecialCollect = data.isSpecialCollect();
                goodsAdapter.setCollectState(data.isCollected(), data.isSpecialCollect());
                goodsAdapter.setNewData(discountList);

                recyclerView.onRefreshComplete();
                if (goodsAdapter != null && goodsAdapter.getContentCount() > 0) {
                    recyclerView.setSelection(0);
                }
                // Exposure reporting is triggered again after the list is replaced and scrolled to
                // the top.
                recyclerView.callReport();
            } else if (type == 2) {
                recyclerView.onAutoLoadingFinish();
                goodsAdapter.addData(discountList);
            }
            // page advances for both refresh and load-more, so after loadPage(1) succeeds the next
            // load-more asks for page 2.
            page++;
        }
    }

    /**
     * Labels each item that has a non-zero time and puts a header bean before the first item of
     * each new label. It then records the last input item's time in maxTime and sets type 6 on
     * some entries, or type 2 on the adapter's last item, to even out rows. lastDateText and
     * rowItemCount carry over from the previous page; an empty or null list is returned as is.
     */
    private List<WeiShopCommodityBean> addDateHeaders(List<WeiShopCommodityBean> loadedList) {
        if (loadedList == null || loadedList.size() == 0) {
            return loadedList;
        }
        List<WeiShopCommodityBean> dateList = new ArrayList<>();
        for (int i = 0; i < loadedList.size(); i++) {
            WeiShopCommodityBean bean = loadedList.get(i);
            // Items with time 0 get no label and never add a header or change lastDateText.
            if(bean.time != 0) {
                Date systemTimeDate = new Date(systemTime);
                Date beanTime = new Date(bean.time);
                Calendar beanCalendar = Calendar.getInstance();
                beanCalendar.setTime(beanTime);
                bean.dayInYear = beanCalendar.get(Calendar.DAY_OF_YEAR);
                bean.year = beanCalendar.get(Calendar.YEAR);
                //跟系统时间比较
                Calendar systemTimeCalendar = Calendar.getInstance();
                systemTimeCalendar.setTime(systemTimeDate);
                int sysDayInYear = systemTimeCalendar.get(Calendar.DAY_OF_YEAR);
                int sysYear = systemTimeCalendar.get(Calendar.YEAR);
                // Stepping the system calendar back one day crosses year boundaries, which is why
                // isYesterday compares both year and day of year.
                systemTimeCalendar.add(Calendar.DAY_OF_YEAR, -1);
                boolean isYesterday = systemTimeCalendar.get(Calendar.YEAR) == bean.year
                        && systemTimeCalendar.get(Calendar.DAY_OF_YEAR) == bean.dayInYear;
                StringBuilder dateText = new StringBuilder();
                // Labels are "今天" for the same day, "昨天" for the previous day, and otherwise
                // month / day. With system day 100, bean day 99 gives "昨天". On Jan 1, an item
                // from Dec 31 also gives "昨天".
                if (sysYear == bean.year || isYesterday) { //同年或前一天比较
                    if (sysDayInYear == bean.dayInYear) { //日期相等
                        dateText.append("今天");
                        bean.timeOfString = dateText.toString();
                    } else if (isYesterday) { //前一天
                        dateText.append("昨天");
                        bean.timeOfString = dateText.toString();
                    } else {
                        dateText.append(beanCalendar.get(Calendar.MONTH) + 1).append(" / ").append(beanCalendar.get(Calendar.DAY_OF_MONTH)).append("日");
                        bean.timeOfString = dateText.toString();
                    }
                } else {
                    dateText.append(beanCalendar.get(Calendar.MONTH) + 1).append(" / ").append(beanCalendar.get(Calendar.DAY_OF_MONTH)).append("日");
                    bean.timeOfString = dateText.toString();
                }
                if (!lastDateText.equals(bean.timeOfString)) { //需要添加头部
                    lastDateText = bean.timeOfString;
                    WeiShopCommodityBean headerBean = new WeiShopCommodityBean(bean.timeOfString);
                    dateList.add(headerBean);
                } else {//不需要添加头部
                    // When the first item of a page continues the previous page's date and that
                    // page ended with rowItemCount 3, the adapter's last item is set to type 2 and
                    // counting resumes from 2.
                    if (i == 0 && rowItemCount == 3) { //分页加载时第一个元素涉及到填补数据
                        rowItemCount = 2;
                        markLastItemType();
                    }
                }
            }
            dateList.add(bean);
        }

        // Taken from the last input item, so inserted headers do not affect the next page's
        // maxTime.
        maxTime = loadedList.get(loadedList.size() - 1).time; //分页添加会使用

        //分页加载时填充到1，3个为一行时
        int i;
        // rowItemCount is 1 plus the number of non-zero-type entries since the last type-0 entry.
        // When a type-0 entry follows an odd number of them (rowItemCount even), the entry before
        // it is set to type 6. Example: types 0, x, x, x, 0 give counts 1, 2, 3, 4, so at the
        // second 0 the third x becomes type 6.
        for (i = 0; i < dateList.size(); i++) {
            WeiShopCommodityBean bean = dateList.get(i);
            if (i == 0 || bean.type != 0 || (rowItemCount - 1) % 2 == 0) { //数据应该两个为一行时
                //填充判断
                if (bean.type == 0) {
                    rowItemCount = 1;
                } else {
                    rowItemCount++;
                }
            } else { //数据应该三个为一行时
                //填充
                WeiShopCommodityBean lastBean = dateList.get(i - 1);
                lastBean.type = 6;
                rowItemCount = 1;
            }
        }

        // If the list ends after an odd number of non-zero-type entries, the last entry is set to
        // type 6 and rowItemCount is left at 3 for the next page; for example, types 0, x end with
        // count 2, so x becomes type 6.
        if (i > 0 && rowItemCount % 2 == 0) { //迭代结束时顶部元素仍然是2个时
            WeiShopCommodityBean lastBean = dateList.get(i - 1);
            lastBean.type = 6;
            rowItemCount = 3;
        }
        return dateList;
    }

    /**
     * 分组分栏显示时，当不能整除时，填充的元素
     */
    private void markLastItemType() {
        // Sets the adapter's last existing item to type 2 and redraws the whole list; empty
        // adapter data is left alone.
        int size = goodsAdapter.getData().size();
        if (size > 0) {
            goodsAdapter.getData().get(size - 1).type = 2;
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With content already shown, the error only shows a toast: a refresh ends its pull state and
     * scrolls to the top, and a load-more pauses auto loading. With no content, the full error
     * view replaces the list.
     */
    private void handleError(Status error, int type) {
        hideLoading();
        if (goodsAdapter != null && goodsAdapter.getContentCount() != 0) { //当前item至少有一个
            ToastManager.appDefaultToast(Globals.getApplication(), error);
            if (type == 1) {
                recyclerView.onRefreshComplete();
                if (goodsAdapter != null && goodsAdapter.getContentCount() > 0) {
                    recyclerView.setSelection(0);
                }
            } else if (type == 2) {
                recyclerView.pauseAutoLoading();
            }
        } else {
            showError(error);
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // Unlike onRefresh, a pull-down also clears the list's exposure filter before requesting
        // page 1.
        if (recyclerView != null) {
            recyclerView.clearExpouseFilter();
        }
        loadData(1);
    }

    @Override
    public void onPullUpToRefresh() {
        loadData(2);
    }

    public String getNoDataText() {
        // Public and non-final, so a subclass can supply its own no-data text for showNoData.
        return "暂无商品";
    }

    /**
     * A true result leaves the adapter unchanged; false or an error calls refreshCollectState,
     * which puts back the states saved from the last refresh.
     */
    private void attentionShop() {
        SpecialAttentionRequest request = new SpecialAttentionRequest();
        request.shopId = shopId;
        VapClient.getInstance().specialAttention(request, new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object result) {
                handleAttentionResult((Boolean) result);
            }

            protected void handleAttentionResult(Boolean ret) {
                if (!ret) {
                    refreshCollectState();
                }
            }

            @Override
            protected void onFragmentError(Status error) {
                refreshCollectState();
            }
        });
    }

    /**
     * Handled the same way as attentionShop, using the cancel request.
     */
    private void cancelAttention() {
        SpecialAttentionRequest request = new SpecialAttentionRequest();
        request.shopId = shopId;
        VapClient.getInstance().cancelSpecialAttention(request, new FragmentVapCallback(this) {
            @Override
            protected void onFragmentResponse(Object result) {
                handleAttentionResult((Boolean) result);
            }

            protected void handleAttentionResult(Boolean ret) {
                if (!ret) {
                    refreshCollectState();
                }
            }

            @Override
            protected void onFragmentError(Status error) {
                refreshCollectState();
            }
        });
    }

    private void refreshCollectState(){
        // Only position 0 is redrawn after the saved states are restored.
        goodsAdapter.setCollectState(isCollected,isSpecialCollect);
        goodsAdapter.notifyItemChanged(0);
    }
}
