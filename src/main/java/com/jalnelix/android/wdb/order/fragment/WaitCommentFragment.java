/*
 * Shows the buyer's orders that are waiting for a comment, using the refresh and paging support of
 * the base order fragment. A refresh resets the buffers and requests the orders. When second-hand
 * trade is open it also starts the resell request. finishLoad then counts the refresh completions,
 * and only when finishedCount reaches requestCount is the buffered list pushed into the adapter,
 * with the resell card and the open-push card put at the top and the recommendations added after.
 * Load-more pages skip that counting and go straight into the adapter. An empty listener on the
 * adapter inserts an empty-state card when the adapter reports it has no orders.
 */
package com.jalnelix.android.wdb.order.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.activity.OrderCenterActivity;
import com.jalnelix.android.wdb.order.fragment.base.BaseOrderFragment;
import com.jalnelix.android.wdb.order.model.request.BuyerOrderRequest;
import com.jalnelix.android.wdb.order.model.request.EvaluatedBuyerOrderRequest;
import com.jalnelix.android.wdb.order.model.response.BuyerOrderResponse;
import com.jalnelix.android.wdb.order.model.response.EvaluateOrdersResponse;
import com.jalnelix.android.wdb.order.model.response.OpenPushResponse;
import com.jalnelix.android.wdb.order.model.response.ResellShowResponse;
import com.jalnelix.android.wdb.order.thor.service.OrderService;

import java.util.ArrayList;
import java.util.List;

import melrelor.common.UiUtils;
import melrelor.order2.OrderCardAdapter;

public class WaitCommentFragment extends BaseOrderFragment {

    //刷新时需要等待完成的请求数
    private int requestCount = 2;

    public static WaitCommentFragment newInstance() {
        return new WaitCommentFragment();
    }

    @Override
    protected int getOrderType() {
        return BuyerOrderRequest.UNCOMMENT;
    }

    @Override
    protected OpenPushResponse createOpenPushCard() {
        return new OpenPushResponse("4_5", "第一时间接收订单物流消息！");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wdb_order_fragment_all_order;
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getAdapter().setEmptyListener(new OrderCardAdapter.EmptyListener() {
            @Override
            public void onEmpty() {
                // Does nothing once the fragment has no context.
                if (getContext() != null) {
                    int index = getAdapter().getGuessLikeHeaderIndex();
                    BuyerOrderResponse buyerOrderResponse = new BuyerOrderResponse();
                    //空卡片
                    buyerOrderResponse.setCardType(1002);
                    // The empty card goes just before the guess-you-like header when one exists
                    // (-1 means none); otherwise it is inserted one position before the current
                    // last item.
                    if (index != -1) {
                        getAdapter().add(index, buyerOrderResponse);
                    } else {
                        getAdapter().add(getAdapter().getData().size() - 1, buyerOrderResponse);
                    }
                }
            }
        });
        return super.inflaterView(inflater, container, savedInstanceState);
    }

    @Override
    protected void reloadData() {
        //加载中不重复请求
        if (loading) {
            return;
        }
        loading = true;
        loadFailed = false;
        removeFooter();
        // Every refresh starts with a zero count and new lists, so results from an earlier refresh
        // cannot mix into this one's render.
        finishedCount = 0;
        commodityList = new ArrayList<>();
        recommendItems = new ArrayList<>();
        // requestCount is fixed before any request is sent, so finishLoad compares against the
        // total for this refresh.
        if (isSecondTradeOpen()) {
            //多等待一个请求
            requestCount = 3;
            loadResellShow();
        } else {
            requestCount = 2;
        }
        loadOrders(MODE_REFRESH);
    }

    @Override
    protected void loadOrders(final int mode) {
        // Refresh restarts at page 1 and load-more moves to the next page; a failed load-more
        // undoes the increment so the same page is asked for again.
        if (mode == MODE_REFRESH) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        final EvaluatedBuyerOrderRequest request = new EvaluatedBuyerOrderRequest();
        request.pageNum = pageNo;
        request.pageSize = pageSize;

        OrderService.getService().getEvaluatedBuyerOrder(request, new ThorLifecycleCallback<EvaluateOrdersResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, EvaluateOrdersResponse response) {
                handleResponse(status, response);
            }

            public void handleResponse(ThorStatus status, EvaluateOrdersResponse response) {
                // Only a load-more started the auto-loading indicator, so only it is stopped here;
                // a refresh is completed in finishLoad.
                if (mode == MODE_LOAD_MORE) {
                    recyclerView.onAutoLoadingFinish();
                }

                // A null response and an empty commentOrders list are both treated as no data.
                boolean hasData = response != null && !CollectionUtil.isEmpty(response.commentOrders);
                if (hasData) {
                    if (mode == MODE_REFRESH) {
                        // Refresh results are only buffered in commodityList; the adapter is not
                        // touched until finishLoad sees that every request is done.
                        commodityList.addAll(response.commentOrders);
                        // 不是最后一页时加上加载更多卡片
                        if (!response.lastPage) {
                            // The shared loadMoreItem gets its card type set before it is appended
                            // after the orders.
                            loadMoreItem.setCardType(1008);
                            commodityList.add(loadMoreItem);
                        }
                        // Recommendations are requested only on refresh, whether the first page
                        // had orders or came back empty.
                        loadRecommend(MODE_REFRESH);
                    } else {
                        // Later pages are inserted after the existing orders, and the load-more
                        // card is removed once the last page arrives.
                        getAdapter().insertAfterOrders(response.commentOrders);
                        if (response.lastPage) {
                            removeLoadMoreItem();
                        }
                    }
                } else {
                    if (mode == MODE_REFRESH) {
                        addEmptyCard();
                        loadRecommend(MODE_REFRESH);
                    } else {
                        removeLoadMoreItem();
                    }
                }
                // For a load-more this returns at once, because finishLoad counts only refresh
                // calls.
                finishLoad(mode);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                if (mode == MODE_REFRESH) {
                    loadFailed = true;
                    loadingLayout.showRetry();
                    recyclerView.onRefreshComplete();
                    // The recommendation request is not sent in this case, so it counts as finished.
                    finishedCount++;
                } else {
                    pageNo--;
                    recyclerView.onAutoLoadingFinish();
                    UiUtils.showToast(WaitCommentFragment.this.getContext(), e.getDescription());
                }
                finishLoad(mode);
            }
        });
    }

    @Override
    protected void finishLoad(int mode) {
        //只处理刷新数据的结果
        if (mode != MODE_REFRESH) {
            return;
        }
        finishedCount++;
        // Earlier completions stop here; with requestCount 3, the first two calls return and the
        // third renders.
        if (finishedCount != requestCount) {
            return;
        }
        // loading is cleared only now, so reloadData ignores new refreshes until every counted
        // request has reported.
        loading = false;
        recyclerView.callReport();
        recyclerView.clearExpouseFilter();

        if (loadFailed) {
            loadingLayout.showRetry();
        } else {
            loadingLayout.showNormal();
            recyclerView.onRefreshComplete();
            // The replacement drops whatever the previous refresh rendered, and the extra cards
            // are then added around the new items.
            getAdapter().replaceItems((List) commodityList);
            if (getResellShowResponse() != null) {
                try {
                    // A clone with exposed reset is inserted in place of the activity's shared
                    // object, so that object's own exposed flag is not changed.
                    ResellShowResponse responseClone = getResellShowResponse().clone();
                    responseClone.exposed = false;
                    // The clone is added straight to the data list, and the notifyDataSetChanged
                    // call below updates the view.
                    getAdapter().getData().add(0, responseClone);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            // The push card is inserted at 0 after the resell card, so it ends up above it.
            if (openPushCard.showItem(getActivity())) {
                getAdapter().add(0, openPushCard);
            }
            if (!CollectionUtil.isEmpty(recommendItems)) {
                getAdapter().addItems(recommendItems);
            } else {
                // With no recommendations, auto-loading is paused instead.
                recyclerView.pauseAutoLoading();
            }
            getAdapter().notifyDataSetChanged();
            recyclerView.smoothScrollToTop();
        }
    }

    /**
     * Only an OrderCenterActivity host supplies a resell response; any other host yields null, so
     * no resell card is shown.
     */
    private ResellShowResponse getResellShowResponse() {
        if (getActivity() instanceof OrderCenterActivity) {
            return ((OrderCenterActivity) getActivity()).getTemResellShowResponse();
        }
        return null;
    }
}
