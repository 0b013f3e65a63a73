/*
 * Shows the buyer's orders for one order type in a two-column staggered pull-to-refresh list,
 * followed by recommendation cards, and reports card exposures. A refresh goes through reloadData.
 * It clears the shared lists and counters, then starts the optional resale request, the orders
 * request and the recommended-shops request. The orders callback then starts the guess-you-like
 * request, and every one of these paths ends in finishLoad, which rebuilds the adapter only once
 * finishedCount equals requiredLoadCount. More orders come from the "view more" card and more
 * recommendations from pull-up, and a one-second ticker refreshes countdowns on visible order
 * holders between onResume and onStop.
 */
package com.jalnelix.android.wdb.order.fragment.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.business.common.base.BaseLazyLoadFragment;
import com.jalnelix.android.wdb.business.common.base.FixStaggeredGridLayoutManager;
import com.jalnelix.android.wdb.business.common.recommend.holder.StaggeredRecommendV1ViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.common.recommend.view.RecommendStaggeredGridItemDecoration;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.activity.OrderCenterActivity;
import com.jalnelix.android.wdb.order.model.CardTypeInterface;
import com.jalnelix.android.wdb.order.model.CommodityItem;
import com.jalnelix.android.wdb.order.model.request.BuyerOrderRequest;
import com.jalnelix.android.wdb.order.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.order.model.request.GuessYouLikeReqRecommendHead;
import com.jalnelix.android.wdb.order.model.request.ResellShowReqDTO;
import com.jalnelix.android.wdb.order.model.response.BuyerOrderResponse;
import com.jalnelix.android.wdb.order.model.response.BuyerOrderWithFlagResponse;
import com.jalnelix.android.wdb.order.model.response.EvaluateOrdersResponse;
import com.jalnelix.android.wdb.order.model.response.OpenPushResponse;
import com.jalnelix.android.wdb.order.model.response.OrderRecommendItemModel;
import com.jalnelix.android.wdb.order.model.response.RecommendItemListModel;
import com.jalnelix.android.wdb.order.model.response.RecommendResp;
import com.jalnelix.android.wdb.order.model.response.ResellShowResponse;
import com.jalnelix.android.wdb.order.model.response.similarshop.RecommendShopListResponse;
import com.jalnelix.android.wdb.order.thor.service.OrderService;
import com.jalnelix.android.wdb.order.thor.service.RecycleService;
import com.jalnelix.android.wdb.order.ui.FooterViewFactory;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.qualator.configcenter.ConfigCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.common.TrackingUtils;
import melrelor.common.UiUtils;
import melrelor.order.holder.BuyerOrderViewHolder;
import melrelor.order2.OrderCardAdapter;

/**
 * 我买到的订单 baseFragment
 */
public abstract class BaseOrderFragment extends BaseLazyLoadFragment implements OnRefreshListener {
    /**
     * Mode flags passed through loadOrders, loadRecommend and finishLoad. Only MODE_REFRESH counts
     * toward finishedCount; a load-more result goes straight into the adapter.
     */
    public static int MODE_REFRESH = 0;
    public static int MODE_LOAD_MORE = 1;

    /**
     * Default page size, overwritten by loadPageSizeConfig when the config center holds a parsable
     * integer.
     */
    protected int pageSize = 15;     // 每页支持请求的订单数量，15
    protected int pageNo = 1;
    /**
     * Guess-you-like page counter. It is reset to 1 on refresh, incremented on pull-up and
     * decremented again when a pull-up request fails, so a retry asks for the same page.
     */
    int guessPageNo = 1;

    protected OrderCardAdapter adapter;
    protected Runnable exposureTask;
    protected WDLoadingLayout loadingLayout;
    protected WdRecyclerView recyclerView;
    protected WDLoadingLayout.LoadingCallback loadingCallback = new WDLoadingLayout.LoadingCallback() {
        @Override
        public void onLoading() {
            reloadData();
        }
    };
    /**
     * Order cards collected during one refresh. reloadData replaces it with a new list, and
     * finishLoad passes it to the adapter through replaceItems. fillRecommendParams also reads it
     * to build the recommendation context.
     */
    protected List<? super CommodityItem> commodityList;
    /**
     * Created by the subclass's createOpenPushCard while BaseOrderFragment's field initializers
     * run, which is before any subclass field initializer has run.
     */
    protected OpenPushResponse openPushCard = createOpenPushCard();
    protected List<OrderRecommendItemModel> recommendItems;
    /**
     * Single "view more" instance, which lets removeLoadMoreItem find it with indexOf. Its card
     * type is set to 1008 only when a refresh returns a page that is not the last.
     */
    protected CommodityItem loadMoreItem = new CommodityItem();
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Number of MODE_REFRESH completions finishLoad waits for: orders, guess-you-like and
     * recommended shops, plus the resale card when reloadData requests it (3 or 4).
     */
    protected int requiredLoadCount = 3;
    /**
     * Set by reloadData and cleared in finishLoad once every refresh request has reported, so a
     * second reloadData during an in-flight refresh is ignored.
     */
    protected boolean loading = false;
    /**
     * Incremented by each finishLoad(MODE_REFRESH) call and reset to 0 at the start of every
     * refresh.
     */
    protected int finishedCount = 0;
    /**
     * Set only when the refresh orders request fails. finishLoad then shows the retry state
     * instead of filling the adapter.
     */
    protected boolean loadFailed = false;
    /**
     * 为填补空页面添加一个空订单卡片
     */
    protected void addEmptyCard() {
        // Card type 1002 marks the placeholder card. Here it is added to commodityList, so it only
        // reaches the adapter when finishLoad calls replaceItems.
        CommodityItem commodityItem = new CommodityItem();
        commodityItem.setCardType(1002);
        commodityList.add(commodityItem);
    }
    private ImageView backTopButton;
    private TextView footerView;
    private String statusOrderId;
    private RecommendItemListModel recommendCard;
    private RecommendHolderFactory holderFactory;
    /**
     * Static, so the flag is shared by every instance of every subclass. When false,
     * loadRecommendShops skips its request and finishLoad leaves out recommendCard.
     */
    public static boolean showRecommend = true;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view and wires the list. getAdapter is first called below, after recyclerView
        // is assigned, because the adapter receives recyclerView when it is constructed.
        View contentView = inflater.inflate(getLayoutId(), container, false);
        recyclerView = contentView.findViewById(R.id.rcv_content);
        loadingLayout = contentView.findViewById(R.id.loading_layout);

        recyclerView.setOnRefreshListener(this);
        recyclerView.setMode(WdPullToRefreshBase.Mode.BOTH);
        // Pre-loading and both refresh directions let pull-up trigger onPullUpToRefresh, which
        // loads the next guess-you-like page.
        recyclerView.openPreLoading(4);
        recyclerView.disableWhenHorizontalMove();
        recyclerView.getOnScrollListener().closeExposureFilter();

        backTopButton = contentView.findViewById(R.id.img_back_top);

        // adapter
        getAdapter().setEmptyListener(new OrderCardAdapter.EmptyListener() {
            @Override
            public void onEmpty() {
                // When the adapter reports it has become empty, a 1002 placeholder is inserted
                // just before the guess-you-like header if there is one, otherwise at the end. The
                // check on getContext skips this once the fragment is detached.
                if (getContext() != null) {
                    int index = getAdapter().getGuessLikeHeaderIndex();
                    BuyerOrderResponse buyerOrderResponse = new BuyerOrderResponse();
                    buyerOrderResponse.setCardType(1002);
                    if (index != -1) {
                        getAdapter().add(index, buyerOrderResponse);
                    } else {
                        getAdapter().add(getAdapter().getData().size(), buyerOrderResponse);
                    }
                }
            }
        });
        // The "view more" card requests the next order page; the response is inserted after the
        // existing orders rather than replacing the list.
        getAdapter().setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadOrders(MODE_LOAD_MORE);
                WDUT.trackClickEvent("order_viewmore");
            }
        });

        recyclerView.setAdapter(getAdapter());

        holderFactory = new RecommendHolderFactory();

        // Two columns, so recommendation items lay out in a staggered grid. The matching item
        // decoration is created with the same span count of 2.
        FixStaggeredGridLayoutManager layoutManager = new FixStaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL, recyclerView.getContentView());
        // 设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.removeDefaultItemDecoration();
        // 添加自定义分割线
        RecommendStaggeredGridItemDecoration decoration = new RecommendStaggeredGridItemDecoration(getContext(), 2);
        recyclerView.setItemDecoration(decoration);

        // 返回到顶部
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToTop();
                WDUT.commitClickEvent("order_backtop");
            }
        });
        // 滚动事件
        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {
            @Override
            public void onScroll(ViewGroup child, int dx, int dy) {
                // 回到顶部. 向上滚动 5 距离的时候 就显示按钮.
                if (dy >= 5 && backTopButton.getVisibility() == View.GONE) {
                    // The visibility checks keep each animation from restarting on every scroll
                    // event. The button is made visible before fading in so the alpha animation
                    // can be seen; after fading out it is set to GONE, so it leaves the layout.
                    backTopButton.setVisibility(View.VISIBLE);
                    backTopButton.animate().alpha(1.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backTopButton.setVisibility(View.VISIBLE);
                        }
                    }).start();
                } else if (dy < 5 && backTopButton.getVisibility() == View.VISIBLE) {
                    // Fades out only a button that is currently visible; GONE is applied when the
                    // animation ends, so the fade stays visible.
                    backTopButton.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            backTopButton.setVisibility(View.GONE);
                        }
                    }).start();
                }
            }

            @Override
            public void onScrollStateChanged(ViewGroup child, int newState) {

            }
        });
        // Called with an inclusive adapter position range of cards to report. Each card's exposed
        // flag, or the activity flag for card 1004, makes sure a card is tracked at most once per
        // model instance.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int start, int end) {
                for (int i = start; i <= end; i++) {
                    // Any failure for one position is swallowed so the rest of the range is still
                    // reported. This covers a cast that does not match the card type or an index
                    // past the data size.
                    try {
                        CardTypeInterface interfaceModel = (CardTypeInterface) getAdapter().getData().get(i);
                        if (interfaceModel != null) {
                            // Guess-you-like items are tracked with their position counted from
                            // just after the header. For example, with the header at 5, the item
                            // at 7 reports 1.
                            if (interfaceModel instanceof OrderRecommendItemModel && holderFactory.typeConvert.isRecommendType((RecommendItemModel) interfaceModel)) {
                                OrderRecommendItemModel model = (OrderRecommendItemModel) interfaceModel;
                                if (!model.exposed) {
                                    model.exposed = true;
                                    TrackingUtils.trackGuessLike(model, i - getAdapter().getGuessLikeHeaderIndex() - 1);
                                }
                            } else {
                                // Dispatch on card type. Each branch casts to the model class that
                                // carries that type and flips its exposed flag before or after
                                // tracking; other card types are not reported.
                                switch (interfaceModel.getCardType()) {
                                    case 1:
                                        OrderRecommendItemModel clusterModel = (OrderRecommendItemModel) interfaceModel;
                                        if (!clusterModel.exposed) {
                                            clusterModel.exposed = true;
                                            TrackingUtils.trackClusterClick(clusterModel.type, clusterModel.spoor, clusterModel.sellerId, clusterModel.itemId,
                                                    "" + getOrderType());
                                        }
                                        break;
                                    case 2:
                                        // 防止重复曝光
                                        OrderRecommendItemModel recommendItemModel = (OrderRecommendItemModel) interfaceModel;
                                        if (!recommendItemModel.exposed) {
                                            recommendItemModel.exposed = true;
                                            TrackingUtils.trackCardExposure(recommendItemModel.viewType, recommendItemModel.spoor, recommendItemModel.adsk, recommendItemModel.sellerId, recommendItemModel.itemId, i - getAdapter().getGuessLikeHeaderIndex() - 1, "" + getOrderType());
                                        }
                                        break;
                                    case 1000:
                                        BuyerOrderResponse buyerOrderResponse = (BuyerOrderResponse) interfaceModel;
                                        if (!buyerOrderResponse.exposed) {
                                            buyerOrderResponse.exposed = true;
                                            TrackingUtils.trackOrderButtons(buyerOrderResponse);
                                        }
                                        break;
                                    case 1004:
                                        // Open-push exposure is recorded on the hosting
                                        // OrderCenterActivity, so it is reported once per activity
                                        // rather than once per fragment or card instance.
                                        if (getActivity() instanceof OrderCenterActivity && !((OrderCenterActivity) getActivity()).isOpenPushExposed()) {
                                            // 曝光
                                            UTEventInfo.Builder builder = UTEventInfo.newBuilder();
                                            builder.setEventId(2201);
                                            builder.setArg1("openInfoGuide");
                                            WDUT.trackEvent(builder.build());
                                            ((OrderCenterActivity) getActivity()).setOpenPushExposed(true);
                                        }
                                        break;
                                    case 1007:
                                        RecommendItemListModel listModel = (RecommendItemListModel) interfaceModel;
                                        if(!listModel.exposed){
                                            listModel.exposed = true;
                                            TrackingUtils.trackOrderRecommendExposure(listModel);
                                        }
                                        break;
                                    case 1013:
                                        RecommendItemListModel recommendItemListModel = (RecommendItemListModel) interfaceModel;
                                        if(!recommendItemListModel.exposed){
                                            recommendItemListModel.exposed = true;
                                            TrackingUtils.trackGuideClick(recommendItemListModel.recommendGuideInfo);
                                        }
                                        break;
                                    // Card 1019 is the resale card and 1020 the baby-cabinet card.
                                    // Both are ResellShowResponse but read different fields for
                                    // background and text.
                                    case 1019:
                                        ResellShowResponse resellShowResponse = (ResellShowResponse) interfaceModel;
                                        if (!resellShowResponse.exposed) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("background", resellShowResponse.bgImg);
                                            map.put("content1", resellShowResponse.resellTitle);
                                            map.put("content2", resellShowResponse.resellContent);
                                            UTEventInfo.Builder builder = UTEventInfo.newBuilder();
                                            builder.setEventId(2201);
                                            builder.setArg1("keyToResell");
                                            builder.setArgs(map);
                                            WDUT.trackEvent(builder.build());
                                            resellShowResponse.exposed = true;
                                        }
                                        break;
                                    case 1020:
                                        ResellShowResponse resellBabyShowResponse = (ResellShowResponse) interfaceModel;
                                        if (!resellBabyShowResponse.exposed) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("background", resellBabyShowResponse.leftImage);
                                            map.put("content1", resellBabyShowResponse.title);
                                            map.put("content2", resellBabyShowResponse.content);
                                            UTEventInfo.Builder builder = UTEventInfo.newBuilder();
                                            builder.setEventId(2201);
                                            builder.setArg1("babyCabinet");
                                            builder.setArgs(map);
                                            WDUT.trackEvent(builder.build());
                                            resellBabyShowResponse.exposed = true;
                                        }
                                        break;
                                }
                            }
                        }
                    } catch (Throwable throwable) {
                    }
                }
            }
        });
        // Runs on every view creation, so a config change is picked up the next time the view is
        // built.
        loadPageSizeConfig();
        // Keeps the footer from an earlier view creation instead of building a new one.
        if (footerView == null) {
            footerView = FooterViewFactory.create(getContext());
        }
        return contentView;
    }

    /**
     * Reads the page size from the config center as a JSON integer string. For example, "20" sets
     * pageSize to 20, while an empty, missing or unparsable value leaves the current pageSize
     * unchanged.
     */
    private void loadPageSizeConfig() {
        if (getContext() == null) {
            return;
        }
        String pageSizeStr = ConfigCenter.getInstance().getConfigSync(getContext(), "OrderListRequestSize", String.class);
        try {
            if (TextUtils.isEmpty(pageSizeStr)) {
                return;
            }
            // Any parse failure is caught below, including unboxing a null result, so a bad config
            // never fails view creation.
            pageSize = JSON.parseObject(pageSizeStr, Integer.class);
        } catch (Exception e) {
            // 不做处理
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the scroll listener registered in inflaterView before the fragment is
        // destroyed.
        if (recyclerView != null) {
            recyclerView.removeOnScrollChangeListener();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The open-push card may have been added by an earlier refresh. If showItem now says it
        // should not be shown, it is removed from the live data.
        if (!openPushCard.showItem(getContext()) && getAdapter() != null && getAdapter().getData().contains(openPushCard)) {
            getAdapter().getData().remove(openPushCard);
            getAdapter().notifyDataSetChanged();
        }
        // Each resume starts a fresh one-second ticker; onStop cancels it.
        startExposureTicker();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the countdown ticker so no callbacks stay posted on the main looper while the
        // fragment is stopped.
        stopExposureTicker();
    }

    @Override
    public void loadData() {
        // Loading is driven by the layout: the callback passed here calls reloadData from its
        // onLoading.
        if (loadingLayout != null) {
            loadingLayout.showLoading(loadingCallback);
        }
    }

    protected void reloadData() {
        // Reset order matters: finishedCount and both lists are cleared before any request is
        // started, because callbacks append to these lists and increment the counter.
        if (loading) {
            return;
        }
        loading = true;
        loadFailed = false;

        removeFooter();
        finishedCount = 0;
        commodityList = new ArrayList<>();
        recommendItems = new ArrayList<>();
        // The resale request is only made when isSecondTradeOpen is true, and requiredLoadCount is
        // raised to 4 so finishLoad also waits for it.
        if (isSecondTradeOpen()) {
            requiredLoadCount = 4;
            loadResellShow();
        } else {
            requiredLoadCount = 3;
        }
        // The guess-you-like request is not started here; loadOrders starts it after the orders
        // arrive, and it counts as the third completion.
        loadOrders(MODE_REFRESH);
        loadRecommendShops();
    }

    /**
     * Returns the resale card cached on OrderCenterActivity, or null when the host is another
     * activity.
     */
    private ResellShowResponse getResellShowResponse() {
        if (getActivity() instanceof OrderCenterActivity) {
            return ((OrderCenterActivity) getActivity()).getTemResellShowResponse();
        }
        return null;
    }

    /**
     * True only when the SecondTradeOpen config is true and no resale card is cached yet. A cached
     * card is reused by finishLoad without a new request.
     */
    protected boolean isSecondTradeOpen() {
        if (getContext() == null) {
            return false;
        }
        Boolean config = ConfigCenter.getInstance().getConfigSync(getContext(), "SecondTradeOpen", Boolean.class);
        return null != config && config && getResellShowResponse() == null;
    }

    /**
     * On success, caches the response on the activity with card type 1019 when orderCenterCardType
     * is 1 and resellPageUrl is set, or 1020 when it is 2 and pageUrl is set; otherwise nothing is
     * cached. Success and failure both count one refresh completion.
     */
    protected void loadResellShow() {
        ResellShowReqDTO reqDTO = new ResellShowReqDTO();
        ThorManager.getInstance().getService(RecycleService.class).resellShow(reqDTO, new ThorLifecycleCallback<ResellShowResponse>(this) {
             @Override
             public void onSuccessWithLifecycle(ThorStatus status, ResellShowResponse response) {
                 if(response != null && getActivity() instanceof OrderCenterActivity) {
                    if (response.orderCenterCardType == 1) {
                        // 买家二手
                        if (!TextUtils.isEmpty(response.resellPageUrl)) {
                            response.setCardType(1019);
                            ((OrderCenterActivity) getActivity()).setTemResellShowResponse(response);
                        }
                    } else if (response.orderCenterCardType == 2) {
                        // 宝贝柜
                        if (!TextUtils.isEmpty(response.pageUrl)) {
                            response.setCardType(1020);
                            ((OrderCenterActivity) getActivity()).setTemResellShowResponse(response);
                        }
                    }
                 }
                 finishLoad(MODE_REFRESH);
             }

             @Override
             public void onFailureWithLifecycle(ThorException exception) {
                 finishLoad(MODE_REFRESH);
             }
         });
    }

    private void loadRecommendShops() {
        // When the card already exists or recommendations are hidden, no request is made but the
        // completion is still counted, so finishLoad's total can be reached.
        if (recommendCard != null || !showRecommend) {
            finishLoad(MODE_REFRESH);
            return;
        }
        GuessYouLikeReqRecommendHead reqRecommendHead = new GuessYouLikeReqRecommendHead();
        // Requests one page of at most 3 entries with market, user relation and guide info
        // included.
        reqRecommendHead.setPage(1);
        reqRecommendHead.setLimit(3);
        reqRecommendHead.setQueryMarket(true);
        reqRecommendHead.setQueryUserRelation(true);
        reqRecommendHead.setQueryGuideInfo(true);
        reqRecommendHead.setSource("wd_order_top_glike");
        OrderService.getService().getRecommendShopList(reqRecommendHead, new ThorLifecycleCallback<RecommendShopListResponse>(this) {

            @Override
            public void onSuccessWithLifecycle(ThorStatus status, RecommendShopListResponse response) {
                if (response == null || response.data == null) {
                    finishLoad(MODE_REFRESH);
                    return;
                }

                // 商品推荐数据，最多取 3 个
                if (response.dataType == 0 && !CollectionUtil.isEmpty(response.data.items)) {
                    // Product recommendations become card 1013 when guide info is present,
                    // otherwise 1007. The item list is capped at 3; for example, 5 returned items
                    // keep the first 3.
                    recommendCard = new RecommendItemListModel();
                    recommendCard.dataType = response.dataType;
                    if (response.data.guideInfo != null) {
                        recommendCard.setCardType(1013);
                        recommendCard.recommendGuideInfo = response.data.guideInfo;
                    } else {
                        recommendCard.setCardType(1007);
                    }
                    recommendCard.orderRecommendItemModelList = new ArrayList<OrderRecommendItemModel>();
                    for (int i = 0; i < 3 && i < response.data.items.size(); i++) {
                        recommendCard.orderRecommendItemModelList.add(response.data.items.get(i));
                    }
                } else if (response.dataType == 1 && !CollectionUtil.isEmpty(response.data.shopList)) {
                    // 店铺推荐数据
                    recommendCard = new RecommendItemListModel();
                    // Shop recommendations become card 1016 and keep the whole response data. Any
                    // other dataType or empty list leaves recommendCard null.
                    recommendCard.dataType = response.dataType;
                    recommendCard.setCardType(1016);
                    recommendCard.data = response.data;
                }
                // recommendCard persists across refreshes, so later refreshes skip this request
                // until the fragment is recreated.
                finishLoad(MODE_REFRESH);
            }

            public void onFailureWithLifecycle(ThorException ex) {
                finishLoad(MODE_REFRESH);
            }
        });
    }

    /**
     * Ticker that reposts itself every 1000 ms on the main handler. It walks the visible adapter
     * positions and calls refreshCountdown on each BuyerOrderViewHolder.
     */
    protected void startExposureTicker() {
        // Cancels any previous task first, so repeated onResume calls never leave two tickers
        // running.
        if (exposureTask != null) {
            stopExposureTicker();
        }
        exposureTask = new Runnable() {
            @Override
            public void run() {
                if (recyclerView == null) {
                    return;
                }
                if (recyclerView.getContentView() == null) {
                    return;
                }
                // 刷新可视范围内的cell
                int firstVisible = recyclerView.getFirstVisiblePosition();
                int lastVisible = recyclerView.getLastVisiblePosition();
                // First and last visible positions are inclusive. Positions whose holder is not a
                // BuyerOrderViewHolder, or has no holder, are skipped.
                for (int i = firstVisible; i <= lastVisible; i++) {
                    RecyclerView.ViewHolder holder = recyclerView.getContentView().findViewHolderForAdapterPosition(i);
                    if(holder instanceof BuyerOrderViewHolder){
                        ((BuyerOrderViewHolder) holder).refreshCountdown();
                    }
                }
                // Reposting from inside run is what keeps the ticker alive until
                // stopExposureTicker removes it.
                mainHandler.postDelayed(this, 1000);
            }
        };
        mainHandler.postDelayed(exposureTask, 1000);
    }

    /**
     * Removes the pending tick and clears the reference, so startExposureTicker's check sees no
     * running task.
     */
    private void stopExposureTicker() {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(exposureTask);
        }
        exposureTask = null;
    }

    /**
     * Only MODE_REFRESH completions are counted. For example, with requiredLoadCount 3 the first
     * two calls return early and the third builds the list; MODE_LOAD_MORE calls change nothing
     * here.
     */
    protected void finishLoad(int mode) {
        if (mode == MODE_REFRESH) {
            finishedCount++;
            if (finishedCount != requiredLoadCount) {
                return;
            }
            // 已完成所有提起请求的加载
            loading = false;
            // Exposure filtering is reset and a report is triggered, so the rebuilt list's visible
            // cards are reported through triggerReport.
            recyclerView.clearExpouseFilter();
            recyclerView.callReport();
            // Failed refresh keeps the retry view and leaves the adapter's existing data
            // untouched.
            if (loadFailed) {
                loadingLayout.showRetry();
            } else {
                // 展示加载后的数据
                loadingLayout.showNormal();
                recyclerView.onRefreshComplete();
                // Insertion order: orders replace the data first, then each card inserted at index
                // 0 pushes earlier ones down. The final top order is open-push, recommendation
                // card, resale card, orders.
                getAdapter().replaceItems((List) commodityList);
                if (getResellShowResponse() != null) {
                    try {
                        // A clone is inserted with exposed reset, so each refresh reports the
                        // resale card again while the cached instance on the activity is not
                        // changed.
                        ResellShowResponse responseClone = (ResellShowResponse) getResellShowResponse().clone();
                        responseClone.exposed = false;
                        getAdapter().getData().add(0, responseClone);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                // getData().add changes the list directly without notifying; the single
                // notifyDataSetChanged below covers all these changes.
                if (recommendCard != null && showRecommend) {
                    getAdapter().getData().add(0, recommendCard);
                }
                if (openPushCard.showItem(getContext())) {
                    getAdapter().add(0, openPushCard);
                }
                // Empty recommendations pause auto-loading, so pull-up does not request further
                // guess-you-like pages.
                if (!CollectionUtil.isEmpty(recommendItems)) {
                    getAdapter().addItems(recommendItems);
                } else {
                    // 已经没有了
                    recyclerView.pauseAutoLoading();
                }
                // Redraws the list once, then scrolls to the top so the rebuilt list starts at the
                // beginning.
                getAdapter().notifyDataSetChanged();
                recyclerView.smoothScrollToTop();
            }
        }
    }

    /**
     * Requests one guess-you-like page of 12 with the order type and context from the current
     * orders. On refresh the items are held in recommendItems for finishLoad; on load-more they go
     * straight into the adapter.
     */
    protected void loadRecommend(final int mode) {
        // Refresh starts again from page 1; load-more advances the page before the request and
        // undoes it on failure.
        if (mode == MODE_REFRESH) {
            guessPageNo = 1;
        } else {
            guessPageNo++;
        }

        GuessYouLikeReq guessYouLikeReq = new GuessYouLikeReq();
        guessYouLikeReq.setPage(guessPageNo);
        // 不要改 为 12
        guessYouLikeReq.setLimit(12);
        guessYouLikeReq.initBusinessIdByFrom(1);
        Map<String, Object> params = new HashMap<>();
        params.put("orderType", "" + getOrderType());
        guessYouLikeReq.setParams(params);

        // Adds item, seller and pay-time context built from commodityList, which on refresh
        // already holds this refresh's orders because loadOrders calls this after adding them.
        fillRecommendParams(guessYouLikeReq);
        OrderService.getService().guessYouLikeNewest(guessYouLikeReq, new ThorLifecycleCallback<RecommendResp>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, RecommendResp recommendResp) {

                // 停止loading
                if (mode == MODE_LOAD_MORE) {
                    recyclerView.onAutoLoadingFinish();
                }

                // 去掉不支持类型
                if (recommendResp != null) {
                    // Items the holder factory cannot render are removed before the empty check,
                    // so a page of only unknown items counts as no content.
                    recommendResp.items = holderFactory.filterUnknownItem(recommendResp.getItems());
                }
                boolean hasContent = recommendResp != null && !CollectionUtil.isEmpty(recommendResp.getItems());
                if (hasContent) {
                    List<OrderRecommendItemModel> items = recommendResp.getItems();
                    // On refresh, the filter card and the two header cards are added to the page,
                    // and the result is stored for finishLoad. The static similar-item limits are
                    // reset to the response value.
                    if (mode == MODE_REFRESH) {
                        // 添加筛选项卡片
                        addFilterItem(recommendResp);
                        addRecommendSeparators(items);
                        recommendItems = items;
                        StaggeredRecommendV1ViewHolder.showSimilarRecommendLimitTime = recommendResp.showSimilarItemsTime;
                        StaggeredRecommendV1ViewHolder.showSimilarRecommendMaxLimitTime = recommendResp.showSimilarItemsTime;
                    } else {
                        // Load-more items are appended directly because finishLoad ignores
                        // MODE_LOAD_MORE.
                        getAdapter().addItems(items);
                    }
                } else {
                    // 没有加载到数据
                    recyclerView.pauseAutoLoading();

                    // 删除底部
                    removeFooter();

                    // No more content: the footer is shown only after a pull-up, never after a
                    // refresh.
                    if (mode != MODE_REFRESH) {
                        recyclerView.addFooterView(footerView);
                    }
                }
                finishLoad(mode);
            }

            // Inserts a filter card (view type 10006) only when filter info, its show info and a
            // non-empty filter list are present and listShow is true.
            private void addFilterItem(RecommendResp recommendResp) {
                if (recommendResp.filterInfo != null && recommendResp.filterInfo.filterShowInfo != null && !CollectionUtil.isEmpty(recommendResp.filterInfo.filterList) && recommendResp.filterInfo.filterShowInfo.listShow) {
                    OrderRecommendItemModel interest = new OrderRecommendItemModel();
                    interest.viewType = 10006;
                    interest.filterList = recommendResp.filterInfo.filterList;
                    // Index is clamped to the item count. For example, listShowIdx 20 with 12
                    // items appends at 12. The header cards are added later, so the index counts
                    // recommendation items only.
                    int listShowIdx = Math.min(recommendResp.filterInfo.filterShowInfo.listShowIdx, recommendResp.items.size());
                    recommendResp.items.add(listShowIdx, interest);
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {
                // Both loading indicators are stopped because the same failure path serves refresh
                // and pull-up.
                recyclerView.onAutoLoadingFinish();
                recyclerView.onRefreshComplete();
                // 删除底部
                if (footerView.getParent() != null) {
                    ((ViewGroup) footerView.getParent()).removeView(footerView);
                }
                // A failed pull-up steps guessPageNo back so the next pull-up asks for the same
                // page, and the footer is shown.
                if (mode != MODE_REFRESH) {
                    guessPageNo--;
                    recyclerView.addFooterView(footerView);
                }
                finishLoad(mode);
            }
        });
    }

    /**
     * Builds underscore-joined seller and item id strings from order cards 1000 and comment cards
     * 1009. For example, shops 11 then 22 give "11_22". It also builds an item-to-pay-time JSON
     * map, and all three are written into the request params.
     */
    private void fillRecommendParams(GuessYouLikeReq guessYouLikeReq) {
        // itemInfo参数
        Map<String, String> mItemSignMap = new HashMap<>();

        StringBuilder mSellerContext = new StringBuilder();
        StringBuilder mItemContext = new StringBuilder();
        if (commodityList != null && !commodityList.isEmpty()) {
            int counts_shop = 0;
            int counts_item = 0;
            for (int j = 0; j < commodityList.size(); j++) {
                // Scanning stops once either counter reaches 10. The item counter is only checked
                // before each card's item loop, so one card can push it past 10; for example, 8
                // items followed by an order with 5 gives 13.
                if (counts_shop >= 10 || counts_item >= 10) {
                    break;
                }
                // Every element is cast to CommodityItem to read its card type, and type 1000 is
                // treated as a BuyerOrderResponse.
                if (((CommodityItem) commodityList.get(j)).getCardType() == 1000) {
                    BuyerOrderResponse buyerOrder = (BuyerOrderResponse) commodityList.get(j);
                    // Shops with id 0 are skipped. Duplicate shop ids are appended again, so they
                    // appear twice in sellerContext.
                    if (counts_shop < 10 && buyerOrder.getShop_id() != 0) {
                        if (mSellerContext.length() == 0) {
                            ++counts_shop;
                            mSellerContext.append(buyerOrder.getShop_id());
                        } else {
                            ++counts_shop;
                            mSellerContext.append("_");
                            mSellerContext.append(buyerOrder.getShop_id());
                        }
                    }
                    List<BuyerOrderResponse.Sub_order> itemList = buyerOrder.getSub_orders();
                    if (counts_item < 10) {
                        for (int i = 0; itemList != null && i < itemList.size(); i++) {
                            BuyerOrderResponse.Sub_order subOrder = itemList.get(i);
                            if (subOrder != null && !TextUtils.isEmpty(subOrder.getItem_id())) {
                                if (mItemContext.length() == 0) {
                                    mItemContext.append(subOrder.getItem_id());
                                    ++counts_item;
                                } else {
                                    mItemContext.append("_");
                                    mItemContext.append(subOrder.getItem_id());
                                    ++counts_item;
                                }
                                // A repeated item id overwrites its map entry but is appended
                                // again to itemContext. A missing pay time is stored as an empty
                                // string.
                                mItemSignMap.put(subOrder.getItem_id(), TextUtils.isEmpty(buyerOrder.payTime) ? "" : buyerOrder.payTime);
                            }
                        }
                    }
                }
                // Comment-order cards contribute shops and items the same way, but with no pay
                // time.
                if (((CommodityItem) commodityList.get(j)).getCardType() == 1009) {
                    EvaluateOrdersResponse.CommentOrder commentOrder = (EvaluateOrdersResponse.CommentOrder) commodityList.get(j);
                    if (counts_shop < 10 && !TextUtils.isEmpty(commentOrder.shopId)) {
                        if (mSellerContext.length() == 0) {
                            ++counts_shop;
                            mSellerContext.append(commentOrder.shopId);
                        } else {
                            ++counts_shop;
                            mSellerContext.append("_");
                            mSellerContext.append(commentOrder.shopId);
                        }
                    }
                    if (counts_item < 10) {
                        List<EvaluateOrdersResponse.CommentItem> itemList = commentOrder.items;
                        for (int i = 0; itemList != null && i < itemList.size(); i++) {
                            EvaluateOrdersResponse.CommentItem item = itemList.get(i);
                            if (item != null && !TextUtils.isEmpty(item.itemId)) {
                                if (mItemContext.length() == 0) {
                                    mItemContext.append(item.itemId);
                                    ++counts_item;
                                } else {
                                    mItemContext.append("_");
                                    mItemContext.append(item.itemId);
                                    ++counts_item;
                                }
                                mItemSignMap.put(item.itemId, "");
                            }
                        }
                    }
                }
            }
        }
        // Existing params such as orderType are kept and the three context keys are added to them.
        Map<String, Object> newParams = guessYouLikeReq.getParams() == null ? new HashMap<String, Object>() : guessYouLikeReq.getParams();
        newParams.put("itemContext", mItemContext.toString());
        newParams.put("sellerContext", mSellerContext.toString());
        // The item-to-pay-time map is sent as a JSON object string.
        newParams.put("itemInfo", JSON.toJSONString(mItemSignMap));
        guessYouLikeReq.setParams(newParams);
    }

    /**
     * Clears the adapter's placeholder cards, then appends the given recommendation items.
     */
    private void replaceRecommendItems(List<OrderRecommendItemModel> recommendItems) {
        getAdapter().removePlaceholders();
        getAdapter().addItems(recommendItems);
    }

    /**
     * Copies each item's viewType into its card type.
     */
    private void applyViewTypes(List<OrderRecommendItemModel> items) {
        for (OrderRecommendItemModel item : items) {
            item.setCardType(item.viewType);
        }
    }

    /**
     * Detaches the shared footer from whatever parent currently holds it; a footer without a
     * parent is left as is.
     */
    protected void removeFooter() {
        if (footerView.getParent() != null) {
            ((ViewGroup) footerView.getParent()).removeView(footerView);
        }
    }

    private void addRecommendSeparators(List<OrderRecommendItemModel> recommendResultData) {
        // 在推荐列表前插入两个头部卡片
        OrderRecommendItemModel recommendTitle = new OrderRecommendItemModel();
        recommendTitle.setCardType(1014);
        recommendResultData.add(0, recommendTitle);
        OrderRecommendItemModel recommendSeparateLine = new OrderRecommendItemModel();
        recommendSeparateLine.setCardType(1001);
        recommendResultData.add(0, recommendSeparateLine);
    }

    /**
     * Requests one page of orders. On refresh the orders fill commodityList and start
     * guess-you-like; on load-more they are inserted after the adapter's existing orders.
     */
    protected void loadOrders(final int mode) {
        if (mode == MODE_REFRESH) {
            pageNo = 1;
        } else {
            pageNo++;
        }
        BuyerOrderRequest req = new BuyerOrderRequest();
        req.setType(getOrderType());
        req.setFrom("native");
        req.setPage_no(pageNo);
        req.setPage_size(pageSize);
        // statusOrderId from the previous response works as a cursor for load-more; a refresh
        // sends none.
        if (mode != MODE_REFRESH) {
            req.setStatusOrderId(statusOrderId);
        }
        OrderService.getService().getBuyerOrder(req, new ThorLifecycleCallback<BuyerOrderWithFlagResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, BuyerOrderWithFlagResponse buyerOrderResponse) {

                // 停止loading
                if (mode == MODE_LOAD_MORE) {
                    recyclerView.onAutoLoadingFinish();
                }

                if (buyerOrderResponse != null) {
                    // The cursor is updated from every non-null response, including one with no
                    // orders.
                    statusOrderId = buyerOrderResponse.getStatusOrderId();
                }
                boolean hasContent = buyerOrderResponse != null && !CollectionUtil.isEmpty(buyerOrderResponse.getListRespDTOList());
                if (hasContent) {
                    if (mode == MODE_REFRESH) {
                        // 刷新：直接填充订单数据，非最后一页时追加“查看更多”卡片
                        commodityList.addAll(buyerOrderResponse.getListRespDTOList());
                        // Not the last page, so the single loadMoreItem is tagged 1008 and
                        // appended after the orders.
                        if (!buyerOrderResponse.isLastPage()) {
                            loadMoreItem.setCardType(1008);
                            commodityList.add(loadMoreItem);
                        }
                        // Guess-you-like starts only after the orders are in commodityList so its
                        // context includes them. It then counts as one of the refresh completions.
                        loadRecommend(MODE_REFRESH);
                    } else {
                        // 加载更多：插入到已有订单之后
                        getAdapter().insertAfterOrders(buyerOrderResponse.getListRespDTOList());
                        // The last page removes the "view more" card from the adapter.
                        if (buyerOrderResponse.isLastPage()) {
                            // 已是最后一页，移除“查看更多”
                            removeLoadMoreItem();
                        }
                    }
                } else {
                    // An empty refresh still starts guess-you-like, after adding the placeholder
                    // card. An empty load-more just removes the "view more" card.
                    if (mode == MODE_REFRESH) {
                        // 没有订单时添加空卡片
                        addEmptyCard();
                        loadRecommend(MODE_REFRESH);
                    } else {
                        removeLoadMoreItem();
                    }
                }
                finishLoad(mode);
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {
                // A failed refresh never starts guess-you-like, so the refresh path counts two
                // completions here: the explicit call inside and the one after the branch.
                if (mode == MODE_REFRESH) {
                    loadFailed = true;
                    loadingLayout.showRetry();
                    recyclerView.onRefreshComplete();
                    // guess-you-like is not requested, so count it as finished here.
                    finishLoad(MODE_REFRESH);
                } else {
                    // 停止loading
                    pageNo--;
                    // Load-more failure restores pageNo so the next "view more" requests the same
                    // page, and the error text is shown as a toast.
                    recyclerView.onAutoLoadingFinish();
                    UiUtils.showToast(getContext(), exception.getDescription());
                }
                // Counts the orders request. In load-more mode finishLoad does nothing.
                finishLoad(mode);
            }
        });
    }

    /**
     * Removes the shared "view more" card from the adapter's data if present, and notifies first
     * for the removed position and then for the whole data set.
     */
    protected void removeLoadMoreItem() {
        int index = getAdapter().getData().indexOf(loadMoreItem);
        if (index != -1) {
            getAdapter().getData().remove(loadMoreItem);
            getAdapter().notifyItemRemoved(index);
            // 更新下数据
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh() {
        // Pull-down clears the cached resale card, so isSecondTradeOpen can request it again
        // during this reload.
        if(getActivity() instanceof OrderCenterActivity) {
            ((OrderCenterActivity)getActivity()).setTemResellShowResponse(null);
        }
        reloadData();
    }

    @Override
    public void onPullUpToRefresh() {
        // Pull-up loads only the next guess-you-like page; orders are paged through the "view
        // more" card.
        loadRecommend(MODE_LOAD_MORE);
    }

    /**
     * Called from the field initializer of openPushCard during BaseOrderFragment construction,
     * before subclass fields have their initial values.
     */
    protected abstract OpenPushResponse createOpenPushCard();

    /**
     * Order type sent with the orders request, the guess-you-like params and cluster or card
     * exposure tracking.
     */
    protected abstract int getOrderType();

    protected abstract int getLayoutId();

    /**
     * Sets the emergency tip on the open-push card and returns this fragment for chaining.
     */
    public BaseOrderFragment withEmergencyTip(OpenPushResponse.ExtendEmergencyTip2 emergencyTip2) {
        openPushCard.emergencyTip2 = emergencyTip2;
        return this;
    }

    @Override
    protected boolean enableLazyLoad() {
        return false;
    }

    /**
     * Creates the adapter on first use, bound to recyclerView. It must not be first called before
     * inflaterView assigns recyclerView.
     */
    protected OrderCardAdapter getAdapter() {
        if (adapter == null) {
            adapter = new OrderCardAdapter(recyclerView);
        }
        return adapter;
    }
}
