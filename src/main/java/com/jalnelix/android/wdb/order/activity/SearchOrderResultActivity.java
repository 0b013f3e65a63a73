/*
 * Shows a buyer's order search results in a two-column staggered list and, once the search runs
 * out, continues the same list with recommended items. The keyword from the launch parameters
 * drives a paged order search. loadData uses recommendMode to decide whether a pull-up fetches the
 * next order page or the next recommendation page. A short or empty order page switches that mode
 * by calling loadRecommend(REFRESH). The orders list, page counters, itemOffset and sortList are
 * shared between these callbacks, and a pay-result broadcast only sets resumeRefresh, so the full
 * reload happens on the next onResume.
 */
package com.jalnelix.android.wdb.order.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.Globals;
import com.fenvolin.lib.utils.LocalBroadcastUitl;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.common.recommend.view.RecommendStaggeredGridItemDecoration;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.CardTypeInterface;
import com.jalnelix.android.wdb.order.model.request.BuyerSearchOrderRequest;
import com.jalnelix.android.wdb.order.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.order.model.response.BuyerOrderResponse;
import com.jalnelix.android.wdb.order.model.response.OrderRecommendItemModel;
import com.jalnelix.android.wdb.order.model.response.RecommendResp;
import com.jalnelix.android.wdb.order.model.response.SearchOrderResponse;
import com.jalnelix.android.wdb.order.thor.service.OrderService;
import com.jalnelix.android.wdb.order.ui.FooterViewFactory;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.common.TrackingUtils;
import melrelor.common.UiUtils;
import melrelor.order.EmptyAwareCardAdapter;

/**
 * 订单搜索结果
 */
public class SearchOrderResultActivity extends DefaultActivity implements OnRefreshListener {

    WdRecyclerView recyclerView;
    EmptyAwareCardAdapter adapter;
    WDLoadingLayout loadingLayout;

    String keyword;
    int pageSize = 10;
    int pageNo = 1;
    /**
     * Adapter data size just before the recommendation header card was appended; exposure tracking
     * subtracts it plus one to number recommended cards from zero.
     */
    private int itemOffset = 1;
    /**
     * Sort state from the last search response; it is sent back only with later pages, and a
     * refresh request carries none.
     */
    private List<String> sortList = new ArrayList<>();
    /**
     * While true, pull-ups fetch recommendation pages instead of order pages; only a REFRESH in
     * loadData clears it.
     */
    boolean recommendMode = false;
    int recommendPage = 1;

    /**
     * Holds only the orders of the most recent first page, because later pages are not added here;
     * collectItemIds reads item ids from it.
     */
    List<BuyerOrderResponse> orders = new ArrayList<>();

    /**
     * Load types passed through loadData, searchOrders and loadRecommend.
     */
    public static int REFRESH = 0;
    public static int LOAD_MORE = 1;

    public static final String PAY_ACTION = "action_sdk_pay_result";
    public static final String PAY_ACTION_TO_SDK = "action_pay_result_to_sdk";

    /**
     * 列表底部FooterView
     */
    TextView footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_order_activity_search_order_result);
        initViews();
        initRecyclerView();
        // mParams comes from DefaultActivity; without a non-empty keyword the screen closes before
        // any receiver is registered or any request is made.
        if (mParams != null) {
            keyword = mParams.get("keyword");
        }
        if (TextUtils.isEmpty(keyword)) {
            finish();
            return;
        }
        updatePageProperties("ss");
        registerPayReceiver();
        // Tells local listeners of refresh_order_list to reload.
        Intent intent = new Intent();
        intent.setAction("refresh_order_list");
        LocalBroadcastUitl.sendBroadcast(this, intent);
        // loadingCallback runs the first loadData(REFRESH) when the layout calls onLoading.
        loadingLayout.showLoading(loadingCallback);
    }

    /**
     * Adds a type entry to this page's analytics properties; onCreate passes "ss", the same tag
     * the exposure tracking sends.
     */
    public void updatePageProperties(String type) {
        HashMap<String, String> map = new HashMap<>(4);
        map.put("type", type);
        WDUT.appendPageProperty(this, map);
    }

    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PAY_ACTION_TO_SDK);
        filter.addAction(PAY_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on the application context; onDestroy unregisters the same receiver instance.
        LocalBroadcastUitl.registerReceiver(Globals.getApplication(), payResultReceiver, filter);
    }

    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only marks the list stale; the reload waits for onResume so it runs when the
            // activity is back in front.
            if (action.equals(PAY_ACTION) || action.equals(PAY_ACTION_TO_SDK)) {
                //支付后，更新列表
                resumeRefresh = true;
            }
        }
    }

    PayResultReceiver payResultReceiver = new PayResultReceiver();

    WDLoadingLayout.LoadingCallback loadingCallback = new WDLoadingLayout.LoadingCallback() {
        @Override
        public void onLoading() {
            loadData(REFRESH);
        }
    };

    private void initViews() {
        recyclerView = findViewById(R.id.rcv_content);
        loadingLayout = findViewById(R.id.loading_layout);
    }

    private void initRecyclerView() {
        adapter = new EmptyAwareCardAdapter(recyclerView);
        // Set to pull from the end, so gestures load more rather than refresh; refreshes come from
        // the loading callback and from onResume.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.removeDefaultItemDecoration();
        RecommendStaggeredGridItemDecoration decoration = new RecommendStaggeredGridItemDecoration(this, 2);
        recyclerView.setItemDecoration(decoration);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setAdapter(adapter);

        // Shared footer shown when recommendations run out or a later recommendation page fails;
        // the recommend callbacks detach it and add it again.
        footerView = FooterViewFactory.create(this);
        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScroll(ViewGroup parent, int firstVisibleItem, int visibleItemCount) {

            }

            @Override
            public void onScrollStateChanged(ViewGroup parent, int scrollState) {

            }
        });

        // Reports each card between first and last by its card type: types 1 and 2 go to the
        // cluster and card trackers, type 0 to the guess-you-like tracker, and any other type,
        // including the 1001 header and 1002 placeholder, is skipped.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int first, int last) {
                for (int i = first; i <= last; i++) {
                    // A throw for one index, such as a cast or range error, is swallowed so the
                    // remaining indices are still reported.
                    try {
                        CardTypeInterface cardTypeInterface = (CardTypeInterface) adapter.getData().get(i);
                        if (cardTypeInterface != null) {
                            switch (cardTypeInterface.getCardType()) {
                                case 1: {
                                    OrderRecommendItemModel model = (OrderRecommendItemModel) cardTypeInterface;
                                    TrackingUtils.trackClusterClick(model.type, model.spoor, model.sellerId, model.itemId, "ss");
                                }
                                break;
                                case 2: {
                                    OrderRecommendItemModel model = (OrderRecommendItemModel) cardTypeInterface;
                                    // Example: itemOffset 7 means seven entries preceded the
                                    // header, so the card at index 8 reports position 8 - 7 - 1 =
                                    // 0.
                                    TrackingUtils.trackCardExposure(model.viewType, model.spoor, model.adsk, model.sellerId, model.itemId, i - itemOffset - 1, "ss");
                                }
                                break;
                                case 0:
                                    TrackingUtils.trackGuessLike((OrderRecommendItemModel) cardTypeInterface, i - itemOffset - 1);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (Throwable ex) {
                    }
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh() {
        loadData(REFRESH);
    }

    @Override
    public void onPullUpToRefresh() {
        loadData(LOAD_MORE);
    }

    /**
     * REFRESH resets both page counters and leaves recommend mode, so a refresh always goes to
     * searchOrders; LOAD_MORE advances only the counter of the current mode.
     */
    private void loadData(int loadDataType) {
        if (loadDataType == REFRESH) {
            pageNo = 1;
            recommendPage = 1;
            recommendMode = false;
            recyclerView.getAdapter().removeFooterView(footerView);
        } else {
            if (recommendMode) {
                recommendPage += 1;
            } else {
                pageNo = pageNo + 1;
            }
        }

        // In recommend mode the call is always LOAD_MORE, so the header card is not added again
        // and a failure steps recommendPage back.
        if (recommendMode) {
            loadRecommend(LOAD_MORE);
        } else {
            searchOrders(loadDataType);
        }
    }

    /**
     * Fetches one page of orders for keyword at pageNo and pageSize; the response decides whether
     * recommendations follow.
     */
    private void searchOrders(final int loadDataType) {

        if (loadDataType == REFRESH) {
            pageNo = 1;
            recyclerView.getAdapter().removeFooterView(footerView);
        }

        BuyerSearchOrderRequest request = new BuyerSearchOrderRequest();
        request.setKeyword(keyword);
        request.setPage_no(pageNo);
        request.setPage_size(pageSize);
        if (loadDataType != REFRESH) {
            request.setSortList(sortList);
        }

        OrderService.getService().searchOrder(request, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object o) {
                handleSearchResponse(thorStatus, (SearchOrderResponse) o);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // A failed first page shows the retry view. A failed later page keeps the list,
                // shows a toast and is asked for again on the next pull-up.
                if (loadDataType == REFRESH) {
                    loadingLayout.showRetry();
                    recyclerView.onAutoLoadingFinish();
                    recyclerView.onRefreshComplete();
                } else {
                    pageNo -= 1;
                    recyclerView.onAutoLoadingFinish();
                    UiUtils.showToast(SearchOrderResultActivity.this, e.getDescription());
                }
            }

            public void handleSearchResponse(ThorStatus thorStatus, SearchOrderResponse orderList) {
                loadingLayout.showData();
                recyclerView.onAutoLoadingFinish();
                recyclerView.onRefreshComplete();

                List<BuyerOrderResponse> responseList = orderList.getListRespDTOList();

                // Kept from every response for the next LOAD_MORE request, while orders is
                // replaced only on REFRESH.
                sortList = orderList.getSortList();

                if (loadDataType == REFRESH) {
                    orders.clear();
                    if (responseList != null) {
                        orders.addAll(responseList);
                    }
                }

                if (responseList != null && !responseList.isEmpty()) {
                    if (loadDataType == REFRESH) {
                        adapter.replaceItems(responseList);
                    } else {
                        adapter.addItems(responseList);
                    }

                    // A page shorter than pageSize, for example 7 of 10, is treated as the last
                    // order page and recommendations start below it; a full page of 10 leaves
                    // recommendMode off, so the next pull-up asks for pageNo + 1.
                    if (responseList.size() < pageSize) {
                        loadRecommend(REFRESH);
                    }
                } else {
                    // An empty first page gets a placeholder card of type 1002 at index 0 before
                    // the recommendations; an empty later page adds no placeholder and only
                    // switches to recommendations.
                    if (loadDataType == REFRESH) {
                        BuyerOrderResponse response = new BuyerOrderResponse();
                        response.setCardType(1002);
                        adapter.add(0, response);
                    }
                    loadRecommend(REFRESH);
                }
            }
        });
    }


    /**
     * Fetches one recommendation page at recommendPage, seeded with up to ten item ids from the
     * first order page and with the search keyword. REFRESH switches the screen into recommend
     * mode and, on success, puts a header card first.
     */
    private void loadRecommend(final int loadDataType) {

        if (loadDataType == REFRESH) {
            recommendMode = true;
        }

        GuessYouLikeReq guessYouLikeReq = new GuessYouLikeReq();
        guessYouLikeReq.setPage(recommendPage);
        guessYouLikeReq.setItemIds(collectItemIds());
        guessYouLikeReq.initBusinessIdByFrom(1);
        guessYouLikeReq.setSource("wd_find_order");
        Map<String, Object> extParams = new HashMap<>();
        extParams.put("keyword", keyword);
        guessYouLikeReq.setParams(extParams);

        OrderService.getService().guessYouLikeNewest(guessYouLikeReq, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object o) {
                handleRecommendResponse(thorStatus, (RecommendResp) o);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                recyclerView.onAutoLoadingFinish();
                recyclerView.onRefreshComplete();
                // The footer is detached from any parent first so it is not added twice; only a
                // failed LOAD_MORE shows it again, after stepping recommendPage back so the next
                // pull-up retries the same page.
                if (footerView.getParent() != null) {
                    ((ViewGroup) footerView.getParent()).removeView(footerView);
                }
                if (loadDataType != REFRESH) {
                    recommendPage -= 1;
                    recyclerView.addFooterView(footerView);
                }
            }

            public void handleRecommendResponse(ThorStatus thorStatus, RecommendResp recommendResp) {
                recyclerView.onAutoLoadingFinish();
                recyclerView.onRefreshComplete();
                // A null response only ends the loading indicators, and the list stays as it is.
                if (recommendResp != null) {
                    List items = recommendResp.getItems();
                    if (items != null && !items.isEmpty()) {
                        // Only the first recommendation page gets the type 1001 header, and
                        // itemOffset records where it lands: with just the empty placeholder in
                        // the adapter, itemOffset becomes 1.
                        if (loadDataType == REFRESH) {
                            OrderRecommendItemModel model = new OrderRecommendItemModel();
                            model.setCardType(1001);
                            items.add(0, model);
                            //记录实际位置
                            if (adapter.getData() != null) {
                                itemOffset = adapter.getData().size();
                            }
                        }
                        // Items whose type the holder factory does not recognise are dropped
                        // before they are appended.
                        adapter.addItems(recommendHolderFactory.filterUnknownItem(items));
                    } else {
                        // No more recommendations: auto loading pauses, and the footer is shown
                        // only when this was a later page.
                        recyclerView.pauseAutoLoading();
                        if (footerView.getParent() != null) {
                            ((ViewGroup) footerView.getParent()).removeView(footerView);
                        }
                        if (loadDataType != REFRESH) {
                            recyclerView.addFooterView(footerView);
                        }
                    }
                }
            }
        });
    }


    /**
     * Returns null when there are no orders; otherwise it returns up to ten non-empty item ids in
     * order across sub orders. Example: orders with 4 and 8 sub orders give all 4 ids from the
     * first order and the first 6 from the second.
     */
    private List<String> collectItemIds() {
        if (orders == null || orders.isEmpty()) {
            return null;
        }
        List<String> itemIds = new ArrayList<>();
        //取历史的订单中的前10个item
        final int maxSize = 10;
        int count = 0;
        for (int i = 0; i < orders.size() && count < maxSize; i++) {
            BuyerOrderResponse order = orders.get(i);
            List<BuyerOrderResponse.Sub_order> sub_orders = order.getSub_orders();
            if (sub_orders != null) {
                for (int j = 0; j < sub_orders.size() && count < maxSize; j++) {
                    BuyerOrderResponse.Sub_order subOrder = sub_orders.get(j);
                    String itemId = subOrder.getItem_id();
                    if (!TextUtils.isEmpty(itemId)) {
                        itemIds.add(itemId);
                        count++;
                    }
                }
            }
        }
        return itemIds;
    }

    /**
     * Used in handleRecommendResponse to filter recommendation items.
     */
    RecommendHolderFactory recommendHolderFactory = new RecommendHolderFactory();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.removeOnScrollChangeListener();
        }
        LocalBroadcastUitl.unregisterReceiver(this, payResultReceiver);
    }

    /**
     * Set by PayResultReceiver and read by the next onResume, which clears it before reloading so
     * one payment causes one refresh.
     */
    boolean resumeRefresh = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (resumeRefresh) {
            resumeRefresh = false;
            loadData(REFRESH);
        }
    }

    @Override
    public void finish() {
        // ActivityStore is told before the activity finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    /**
     * Each of these three launch overrides reports the launch to ActivityStore;
     * startActivityIfNeeded reports before launching, the other two after.
     */
    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
