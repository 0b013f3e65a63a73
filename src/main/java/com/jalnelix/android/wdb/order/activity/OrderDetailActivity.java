/*
 * Shows one buyer order. onCreate reads orderId or orderEncodeId, optional period numbers and
 * underscore-joined item ids from mParams, picks one of two layouts by orderDetailNewStyle, builds
 * the views and requests the order detail. The detail callback stores orderDetailInfo and fills
 * the toolbar, the list header and the operation bar. It then starts the guess-you-like, group-buy
 * float, alert dialog and item badge steps, so all of these wait on a successful detail response.
 * Pay-result broadcasts and messager routes only set isRefresh, and onResume then reloads the
 * detail; a screenshot event opens a share panel while the page is resumed and badge data exists.
 */
package com.jalnelix.android.wdb.order.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.Globals;
import com.fenvolin.env.EnvController;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.lib.utils.DensityUtils;
import com.fenvolin.lib.utils.LocalBroadcastUitl;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.lib.sybeza.view.impl.LoadStatusListener;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.base.FixStaggeredGridLayoutManager;
import com.jalnelix.android.wdb.business.common.emergencytip.EmergencyTipInterface;
import com.jalnelix.android.wdb.business.common.emergencytip.thor.response.RootEmergencyTip;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.common.recommend.view.RecommendStaggeredGridItemDecoration;
import com.jalnelix.android.wdb.business.common.transformers.thor.PoseidonService;
import com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerBehaviorInZhugeRequest;
import com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerBehaviorResp;
import com.jalnelix.android.wdb.business.common.usergroup.UserGroupManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.ProcessDialog;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.CardTypeInterface;
import com.jalnelix.android.wdb.order.model.request.BuyerOrderDetailRequest;
import com.jalnelix.android.wdb.order.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.order.model.request.ItemBadgeQueryParam;
import com.jalnelix.android.wdb.order.model.request.TogetherBuyerFloatRequest;
import com.jalnelix.android.wdb.order.model.response.ItemBadgeQueryResponse;
import com.jalnelix.android.wdb.order.model.response.OrderRecommendItemModel;
import com.jalnelix.android.wdb.order.model.response.RecommendItemListModel;
import com.jalnelix.android.wdb.order.model.response.RecommendResp;
import com.jalnelix.android.wdb.order.model.response.detail.ItemInfo;
import com.jalnelix.android.wdb.order.model.response.detail.OrderDetailInfo;
import com.jalnelix.android.wdb.order.model.response.detail.TogetherBuyerFloatResponse;
import com.jalnelix.android.wdb.order.thor.service.MedusaService;
import com.jalnelix.android.wdb.order.thor.service.OrderService;
import com.jalnelix.android.wdb.order.thor.service.OrderTradeService;
import com.jalnelix.android.wdb.order.thor.service.RulaiService;
import com.jalnelix.android.wdb.order.ui.FooterViewFactory;
import com.jalnelix.android.wdb.order.ui.OrderDetailTabLayout;
import com.jalnelix.android.wdb.order.ui.PeriodSelectView;
import com.jalnelix.android.wdb.order.ui.orderdetail.OrderDetailBaseView;
import com.jalnelix.android.wdb.order.ui.orderdetail.OrderDetailView;
import com.jalnelix.android.wdb.order.ui.orderdetail.OrderDetailViewNewStyle;
import com.jalnelix.android.wdb.order.ui.orderdetail.OrderOperateGroupView;
import com.jalnelix.android.wdb.share.WDBShareManager;
import com.jalnelix.android.wdb.share.bean.ShareDO;
import com.jalnelix.android.wdb.share.bean.panel.SharePosterPanelBean;
import com.jalnelix.android.wdb.share.model.MagazineTemplateModel;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.common.TrackingUtils;
import melrelor.order.DefaultCardAdapter;

/**
 * 订单详情
 */
public class OrderDetailActivity extends DefaultActivity implements EmergencyTipInterface, WDLoadingLayout.OnRetryListener, OnRefreshListener {
    /**
     * Space name sent with getArrayParams() in getWeexData; the response fills the operation slot
     * through orderDetailView.setADData.
     */
    public static final String ORDER_DETAIL_CYBERTRON_SPACE = "orderDetailCybertron";
    //====================下面是各种控件====================
    private WDLoadingLayout loadingLayout;
    /**
     * Header of the recommendation list, created in initView: OrderDetailView when
     * orderDetailNewStyle is 0, OrderDetailViewNewStyle otherwise.
     */
    private OrderDetailBaseView orderDetailView;
    /**
     * Bottom operation bar, bound to each detail response in setOrderDetailData together with the
     * shared processDialog.
     */
    private OrderOperateGroupView orderOperateGroupView;
    /**
     * Its height plus tabLayout's height gives the top margin of periodSelectView when the period
     * float opens.
     */
    private RelativeLayout toolbar;
    private VIcon toolbarImgBack;
    /**
     * Title and subtitle are filled by setToolBarInfo only in the new style; the subtitle starts
     * hidden in initView.
     */
    private TextView toolbarTitle;
    private TextView toolbarSubTitle;
    /**
     * Period tabs, made visible only for period orders whose periodQuantity is above 1.
     */
    private OrderDetailTabLayout tabLayout;
    //拼单浮层
    private WDImageView togetherBuyer;
    /**
     * Guess-you-like page number: reset to 1 by a refresh load and incremented by one for each
     * pull-up load, so the first pull-up after a refresh asks for page 2.
     */
    int gussLikePage;
    /**
     * Set by the pay-result receiver and the two refresh routes; onResume clears it and reloads
     * the detail once, however many events arrived.
     */
    boolean isRefresh;
    /**
     * Footer shown when no more recommendations arrive; it is detached from any parent before
     * being added again, so it appears at most once.
     */
    private TextView mFootView;

    //周期购相关
    private int periodQuantity;// 分期总数
    /**
     * Starts from mParams, is replaced by the response's period number, and is changed by tab or
     * float clicks; getOrderDetailData sends it only when above 0.
     */
    private int periodNum;// 当前分期num，从1开始
    //分期tab显示list
    private List<OrderDetailTabLayout.TabItem> periods;
    /**
     * Looked up in setOrderDetailData, and only for period orders with more than one period.
     */
    private PeriodSelectView periodSelectView;// 期数选择浮层控件

    //== ============= 各种紧急protocol tip====================================
    private RootEmergencyTip.EmergencyTip2 emergencyTip2;

    /**
     * Only stores the tip; within this class updateEmergencyTip runs from onCreate, so that is the
     * point where the stored tip is read.
     */
    @Override
    public void addEmergencyTip(RootEmergencyTip.EmergencyTip2 emergencyTip2) {
        this.emergencyTip2 = emergencyTip2;
    }

    /**
     * Needs the views found by initView; with a stored tip it shows the bar with its title, tap
     * and close handlers, and with none it hides the bar.
     */
    private void updateEmergencyTip() {
        if (emergencyTip2 != null) {
            emergency_tip_content.setVisibility(View.VISIBLE);
            tv_emergency_des.setText(emergencyTip2.renderTitle);
            // Selection is posted to the view's queue instead of being set at once.
            tv_emergency_des.post(new Runnable() {
                @Override
                public void run() {
                    // 触发marquee效果
                    tv_emergency_des.setSelected(true);
                }
            });
            // Tapping the bar navigates to redirectUrl; the arrow below only signals whether that
            // URL is non-empty.
            emergency_tip_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nav.from(OrderDetailActivity.this).toUri(emergencyTip2.redirectUrl);
                }
            });

            // INVISIBLE keeps the arrow's space in the layout, while GONE would remove it.
            if (!TextUtils.isEmpty(emergencyTip2.redirectUrl)) {
                iv_arrow.setVisibility(View.VISIBLE);
            } else {
                iv_arrow.setVisibility(View.INVISIBLE);
            }

            // Closing only hides the bar on this screen; emergencyTip2 stays stored.
            iv_emergency_close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    emergency_tip_content.setVisibility(View.GONE);
                }
            });
        } else {
            emergency_tip_content.setVisibility(View.GONE);
        }
    }

    /**
     * Emergency tip views, assigned in initView.
     */
    private View emergency_tip_content;
    private ImageView iv_arrow;
    private TextView tv_emergency_des;
    private ImageView iv_emergency_close;

    //== =============结束各种紧急prototcol tip====================================

    private OrderDetailInfo orderDetailInfo;
    //推荐对象
    private WdRecyclerView mContent;
    /**
     * Holds the recommendation models behind the header; indexes into its getData() list are what
     * initReportListener reports.
     */
    private DefaultCardAdapter mAdapter;
    /**
     * Created in onCreate right after initView; recognises recommend-type models for tracking and
     * drops unknown items before they reach the adapter.
     */
    private RecommendHolderFactory recommendHolderFactory;
    /**
     * One loading dialog shared by the group-buy float and the operation bar, dismissed in
     * onDestroy.
     */
    private ProcessDialog processDialog;
    //推荐商品数据
    private String itemList;
    /**
     * Shop id of the last detail response, sent as sellerContext.
     */
    private String sellerList;
    /**
     * Adapter size taken just before the first recommendation page; tracked positions are index
     * minus this value minus 1, so with the default 1 the item at index 5 reports position 3.
     */
    private int mGuessLikeHeadPosition = 1;
    //商品id列表
    private List<String> lastItemIds;
    /**
     * Read once in the constructor; 0 picks the original layout and header, any other value the
     * new-style layout, which receives the value itself. It also decides whether the toolbar is
     * filled and whether the card type 1001 model is put before recommendations.
     */
    private final int orderDetailNewStyle;
    /**
     * itemBadgesV3 from the last badge query; screenShotHappened returns early while it is null or
     * empty.
     */
    private List<ItemBadgeQueryResponse.MagazineItemInfo> magazineItemList;

    /**
     * Sets defaults before onCreate; resume starts true, and the finally block registers the
     * instance with WDMessager so the WDSubscribe methods receive routes until onDestroy
     * unregisters it.
     */
    public OrderDetailActivity() {
        try {
            gussLikePage = 1;
            isRefresh = false;
            periods = new ArrayList<>();
            orderDetailNewStyle = UserGroupManager.Manager.INSTANCE.loadOrderDetailNewStyle();
            resume = true;
        } finally {
            WDMessager.getInstance().register(this);
        }

    }

    /**
     * Taken from mParams with the intent extra as fallback; when still empty it is filled from the
     * first detail response, which the group-buy URL then uses.
     */
    private String orderId; //订单ID
    /**
     * Used in the detail request only when orderId is empty.
     */
    private String orderEncodeId;// 买家订单编号，和orderId二选一
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WDMessager.getInstance().register(this);
        // The layout must match the header class chosen in initView, since both are keyed on
        // orderDetailNewStyle.
        setContentView(orderDetailNewStyle == 0 ? R.layout.wdb_order_activity_order_detail
                : R.layout.wdb_order_activity_order_detail_new_style);
        processDialog = new ProcessDialog(this);
        orderId = mParams.get("orderId");
        if (TextUtils.isEmpty(orderId)) {
            Intent intent = getIntent();
            if (intent != null) {
                orderId = intent.getStringExtra("orderId");
            }
        }
        orderEncodeId = mParams.get("orderEncodeId");

        // A missing or non-numeric value throws and leaves the field at 0; if periodNum fails,
        // periodQuantity is not parsed at all. With 0 no period is sent and initView adds no top
        // padding.
        try {
            periodNum = Integer.valueOf(mParams.get("periodNum"));
            periodQuantity = Integer.valueOf(mParams.get("periodQuantity"));
        } catch (Exception e) {
        }

        // An absent parameter gives an empty list, so the request still gets a non-null item list.
        lastItemIds = getLastTenGoodsId(mParams.get("itemIds"));
        if (TextUtils.isEmpty(orderId) && TextUtils.isEmpty(orderEncodeId)) {
            finish();
            return;
        }
        //============初始化页面====================================================
        initView();
        recommendHolderFactory = new RecommendHolderFactory();
        // The error view's retry calls onRetry, which repeats getOrderDetailData.
        loadingLayout.setOnRetryListener(this);
        getOrderDetailData();
        registerPayReceiver();
        initReportListener();
        updateEmergencyTip();

        // Runs beside the detail request, not after it; its callbacks only need orderDetailView,
        // which initView has created.
        getWeexData();
    }

    /**
     * 获取运营位数据
     */
    private void getWeexData() {
        TransformerBehaviorInZhugeRequest request = TransformerBehaviorInZhugeRequest.create(getArrayParams(), ORDER_DETAIL_CYBERTRON_SPACE);
        // Unlike the detail request this uses a plain ThorCallback; on failure the slot is cleared
        // by passing null.
        ThorManager.getInstance().getService(PoseidonService.class).getBehaviorTransformersInfoInZunGe(request, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object response) {
                handleBehaviorResponse(status, (TransformerBehaviorResp) response);
            }

            private void handleBehaviorResponse(ThorStatus status, TransformerBehaviorResp response) {
                orderDetailView.setADData(response);
            }

            @Override
            public void onFailure(ThorException exception) {
                orderDetailView.setADData(null);
            }
        });
    }

    /**
     * 获取拼单数据
     */
    private void getTogetherBuyData(OrderDetailInfo detailInfo) {
        // Hidden first so a float left over from an earlier load disappears while the new request
        // runs.
        togetherBuyer.setVisibility(View.GONE);
        if (detailInfo == null) {
            return;
        }

        // The request carries a single order id taken from the response being shown.
        TogetherBuyerFloatRequest request = new TogetherBuyerFloatRequest();
        List<String> ids = new ArrayList<>();
        ids.add(detailInfo.orderId);
        request.orderIds = ids;
        ThorManager.getInstance().getService(MedusaService.class).togetherBuyFloat(request, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, Object response) {
                handleTogetherBuyerFloat(status, (TogetherBuyerFloatResponse) response);
            }


            private void handleTogetherBuyerFloat(ThorStatus status, TogetherBuyerFloatResponse response) {
                // The float appears only when the response has an image URL; a null response or an
                // empty URL keeps it hidden.
                if (response == null || TextUtils.isEmpty(response.floatLayerImgUrl)) {
                    togetherBuyer.setVisibility(View.GONE);
                } else {
                    togetherBuyer.setVisibility(View.VISIBLE);
                    // Auto ratio lets the image view size itself from the loaded image.
                    togetherBuyer.setEnableAutoRatio(true);
                    togetherBuyer.load(response.floatLayerImgUrl);
                    togetherBuyer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog opened here is dismissed by the error, finish,
                            // URL-override and title-error callbacks below.
                            processDialog.showMessage("");
                            // The host depends on the current EnvController environment: Daily,
                            // Pre, or any other value for the production address; the activity's
                            // orderId field is appended.
                            EnvController.Env environment = EnvController.getInstance().getCurrentEnv();
                            String url;
                            if (environment == EnvController.Env.Daily) {
                                url = "https://daily.shop.example/cart/pay-result/together-buy.php?order_id=";
                            } else if (environment == EnvController.Env.Pre) {
                                url = "https://pre.shop.example/cart/pay-result/together-buy.php?order_id=";
                            } else {
                                url = "https://shop.example/cart/pay-result/together-buy.php?order_id=";
                            }
                            // SybeZa loads the page for this activity and reports its progress
                            // through the listener.
                            SybeZa.INSTANCE.getDelegate().load(OrderDetailActivity.this, url + orderId, new LoadStatusListener() {
                                @Override
                                public void onReceivedError(int i, String s, String s1) {
                                    processDialog.dismiss();
                                }

                                @Override
                                public void onPageFinished(String s) {
                                    processDialog.dismiss();
                                }

                                @Override
                                public void overrideUrlLoading(String s, String s1) {
                                    processDialog.dismiss();
                                }

                                @Override
                                public void webViewTitleError(String s, String s1) {
                                    processDialog.dismiss();
                                }

                                // The only callback that leaves the dialog as it is.
                                @Override
                                public void onWebViewShowStatus(boolean b, int i) {

                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {
                // A failed request leaves the float hidden.
                togetherBuyer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The list reports a range of adapter positions; each is tracked according to its model, and
     * an exception at one position is swallowed so the rest of the range is still reported.
     */
    private void initReportListener() {
        mContent.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int startIndex, int lastIndex) {
                for (int i = startIndex; i <= lastIndex; i++) {
                    try {
                        // Data is read again for every position, so the current list is used even
                        // while pages are being added.
                        List<?> list = mAdapter.getData();

                        CardTypeInterface model = (CardTypeInterface) list.get(i);

                        if (model != null) {
                            //猜你喜欢模块
                            if (model instanceof OrderRecommendItemModel && recommendHolderFactory.typeConvert.isRecommendType((OrderRecommendItemModel) model)) {
                                OrderRecommendItemModel recommendItemModel = (OrderRecommendItemModel) model;
                                // Position is relative to the recommendation block: with
                                // mGuessLikeHeadPosition 3, index 6 reports 2.
                                TrackingUtils.trackGuessLike(recommendItemModel, i - mGuessLikeHeadPosition - 1);
                                continue;
                            }

                            int cardType = model.getCardType();
                            // Card type 1 goes to cluster tracking, 2 to card exposure with its
                            // relative position, 1016 to shop recommend; other types are not
                            // tracked.
                            switch (cardType) {
                                //推荐卡片
                                case 1:
                                    OrderRecommendItemModel recommendItemModel = (OrderRecommendItemModel) model;
                                    TrackingUtils.trackClusterClick(recommendItemModel.type, recommendItemModel.spoor, recommendItemModel.sellerId, recommendItemModel.itemId, "");
                                    break;
                                case 2:
                                    OrderRecommendItemModel spoorModel = (OrderRecommendItemModel) model;
                                    TrackingUtils.trackCardExposure(spoorModel.viewType, spoorModel.spoor, spoorModel.adsk, spoorModel.sellerId,
                                            spoorModel.itemId, i - mGuessLikeHeadPosition - 1, "");
                                    break;
                                case 1016:
                                    RecommendItemListModel recommendItemListModel = (RecommendItemListModel) model;
                                    TrackingUtils.trackShopRecommend(recommendItemListModel);
                                    break;
                            }


                        }
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            }
        });
    }

    //初始化页面Properties
    private void updatePageProperties(OrderDetailInfo model) {
        // onResume calls this with null, which still appends the id properties; shopId and
        // orderStatus are added only when a model is passed.
        HashMap<String, String> spmProperties = new HashMap<>(4);
        putNotEmptyString(spmProperties, "orderId", orderId);
        putNotEmptyString(spmProperties, "orderEncodeId", orderEncodeId);
        // itemId is the raw underscore-joined parameter, not the ids from the response.
        putNotEmptyString(spmProperties, "itemId", mParams.get("itemIds"));
        if (model != null) {
            if (model.sellerInfo != null) {
                putNotEmptyString(spmProperties, "shopId", model.sellerInfo.shopId);
            }
            if (model.orderBasicInfo != null && model.orderBasicInfo.statusDetailDesc != null) {
                putNotEmptyString(spmProperties, "orderStatus", model.orderBasicInfo.statusDetailDesc.title);
            }
        }
        WDUT.appendPageProperty(this, spmProperties);
    }

    /**
     * Null or empty values are skipped, so the key is absent instead of blank.
     */
    private void putNotEmptyString(HashMap<String, String> properties, String pKey, String putValue) {
        if (!TextUtils.isEmpty(putValue)) {
            properties.put(pKey, putValue);
        }
    }

    /**
     * A pay result only marks the page for refresh; the reload happens in onResume.
     */
    private class PayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("action_sdk_pay_result") || action.equals("action_pay_result_to_sdk")) {
                    isRefresh = true;
                }
            }
        }
    }

    /**
     * One instance, so the same object that is registered can be unregistered in onDestroy.
     */
    private PayResultReceiver mReceiver = new PayResultReceiver();

    private void registerPayReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_pay_result_to_sdk");
        filter.addAction("action_sdk_pay_result");
        filter.addAction("refresh_order_list");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered with the application context through the local broadcast helper, and removed
        // with the same context in onDestroy.
        LocalBroadcastUitl.registerReceiver(Globals.getApplication(), mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy.
        if (processDialog != null) {
            processDialog.dismiss();
        }
        super.onDestroy();

        LocalBroadcastUitl.unregisterReceiver(Globals.getApplication(), mReceiver);

        //解注册
        WDMessager.getInstance().unregister(this);
    }

    /**
     * 猜你喜欢
     */
    private void getGuessLikeData(final boolean refresh) {
        // A refresh load goes back to page 1; a pull-up load asks for the next page.
        if (refresh) {
            gussLikePage = 1;
        } else {
            gussLikePage++;
        }
        GuessYouLikeReq req = new GuessYouLikeReq();
        //调用来源
        req.setSource("order_detail");
        // Each page asks for 12 items.
        req.setLimit(12);
        req.setPage(gussLikePage);
        req.setItemIds(lastItemIds);

        Map<String, Object> params = new HashMap<>();
        // itemInfo comes from getItemInfo, which reads orderDetailInfo, so this method must run
        // after a detail response has set that field.
        params.put("itemContext", itemList);
        params.put("sellerContext", sellerList);
        params.put("itemInfo", getItemInfo(orderDetailInfo));
        req.setParams(params);

        req.initBusinessIdByFrom(1);

        OrderService.getService().guessYouLikeNewest(req, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, Object response) {
                handleGuessLikeResult(status, (RecommendResp) response);
            }

            public void handleGuessLikeResult(ThorStatus status, RecommendResp resultResp) {
                // Both loading states end first, on every success path.
                mContent.onAutoLoadingFinish();
                mContent.onRefreshComplete();

                if (resultResp != null) {
                    List result = resultResp.getItems();
                    // An empty page stops auto loading and removes the footer; the footer is added
                    // back only on a load-more, so an empty first page shows none.
                    if (result == null || result.isEmpty()) {
                        mContent.pauseAutoLoading();
                        //移除自动加载
                        if (mFootView.getParent() != null) {
                            ((ViewGroup) (mFootView.getParent())).removeView(mFootView);
                        }
                        if (!refresh) {
                            mContent.addFooterView(mFootView);
                        }
                    } else {
                        // On refresh, the original style puts a card type 1001 model first and
                        // records the adapter size S; that model lands at index S, so the first
                        // real item at S+1 reports position 0.
                        if (refresh) {
                            if (orderDetailNewStyle == 0) {
                                OrderRecommendItemModel model = new OrderRecommendItemModel();
                                model.setCardType(1001);
                                result.add(0, model);
                            }
                            if (mAdapter.getData() != null) {
                                mGuessLikeHeadPosition = mAdapter.getData().size();
                            }
                        }
                        // Unknown models are filtered out before they are appended after the
                        // existing items.
                        mAdapter.addItems(recommendHolderFactory.filterUnknownItem(result));
                    }
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {
                mContent.onAutoLoadingFinish();
                mContent.onRefreshComplete();
                // Failure handles the footer the same way as an empty page, but auto loading is
                // not paused.
                if (mFootView.getParent() != null) {
                    ((ViewGroup) (mFootView.getParent())).removeView(mFootView);
                }
                if (!refresh) {
                    mContent.addFooterView(mFootView);
                }
            }
        });
    }

    /**
     * Maps each item id to the order's addTime and serialises it with fastjson; items with the
     * same id share one key, and null items are skipped.
     */
    private String getItemInfo(OrderDetailInfo orderDetailInfo) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; orderDetailInfo.itemInfo != null && i < orderDetailInfo.itemInfo.size(); i++) {
            if (orderDetailInfo.itemInfo.get(i) != null) {
                map.put(orderDetailInfo.itemInfo.get(i).itemId, orderDetailInfo.orderBasicInfo.addTime);
            }
        }
        return JSON.toJSONString(map);
    }

    /**
     * 按"_"拆分商品id
     */
    private List<String> getLastTenGoodsId(String param) {
        // Empty input returns a new empty list; otherwise every part of the split is kept, so
        // "11_12_13" gives three ids, and a trailing underscore adds no empty entry.
        if (TextUtils.isEmpty(param)) {
            return new ArrayList<>();
        }
        String[] idsArr = param.split("_");
        return Arrays.asList(idsArr);
    }

    /**
     * Called from onCreate, from retry, from period clicks and from onResume after a refresh mark;
     * each call shows the loading view until the response arrives.
     */
    private void getOrderDetailData() {
        loadingLayout.showLoading();

        BuyerOrderDetailRequest request = new BuyerOrderDetailRequest();
        // orderId wins when both ids are present.
        if (!TextUtils.isEmpty(orderId)) {
            request.orderId = orderId;
        } else if (!TextUtils.isEmpty(orderEncodeId)) {
            request.orderEncodeId = orderEncodeId;
        }
        // 0, the parse default, sends no period, so the server picks the period.
        if (periodNum > 0) {
            request.periodNum = periodNum;
        }

        ThorManager.getInstance().getService(OrderTradeService.class).getOrderDetail(request, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, Object response) {
                OrderDetailInfo orderDetailInfo = (OrderDetailInfo) response;
                handleOrderDetailResult(status, orderDetailInfo);
            }

            private void handleOrderDetailResult(ThorStatus status, OrderDetailInfo result) {
                // When the server asks for H5 and gives a URL, the hybrid page opens and this
                // activity finishes without rendering anything.
                if (result.toH5 && !TextUtils.isEmpty(result.h5Url)) {
                    HybridClient.request(AppUtil.getAppContext(), result.h5Url);
                    OrderDetailActivity.this.finish();
                } else {
                    orderDetailInfo = result;
                    // Fills the missing orderId from the response, so later calls, such as the
                    // group-buy URL, have it.
                    if (TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(result.orderId)) {
                        orderId = result.orderId;
                    }
                    // Joins non-empty item ids with underscores, so "11", "" and "12" become
                    // "11_12".
                    StringBuilder itemId = new StringBuilder();
                    for (int i = 0; result.itemInfo != null && i < result.itemInfo.size(); i++) {
                        if (result.itemInfo.get(i) != null && !TextUtils.isEmpty(result.itemInfo.get(i).itemId)) {
                            if (itemId.length() == 0) {
                                itemId.append(result.itemInfo.get(i).itemId);
                            } else {
                                itemId.append("_").append(result.itemInfo.get(i).itemId);
                            }
                        }
                    }

                    itemList = itemId.toString();
                    sellerList = result.sellerInfo.shopId;
                    // The loading view is replaced before rendering; getGuessLikeData comes after
                    // orderDetailInfo is assigned above, because getItemInfo reads it.
                    loadingLayout.showNormal();
                    setToolBarInfo(result);
                    setOrderDetailData(result);
                    //获取猜你喜欢数据
                    getGuessLikeData(true);
                    updatePageProperties(result);
                    //拼单数据获取
                    getTogetherBuyData(result);

                    //获取弹窗
                    popAlertDialog(result);

                    getOrderWatermark(result);
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {
                // The error text comes from the exception; retry from the error view calls
                // getOrderDetailData again.
                loadingLayout.showError(exception.getDescription());
            }
        });
    }

    /**
     * 设置toolbar信息
     */
    private void setToolBarInfo(OrderDetailInfo data) {
        // The original style has no toolbar title or subtitle to fill.
        if (orderDetailNewStyle == 0) {
            return;
        }
        if (data == null) {
            return;
        }
        String title = null;
        // Any null along the chain leaves the title null, which hides the view.
        try {
            title = data.orderBasicInfo.statusDetailDesc.title;
        } catch (Throwable t) {
            //ignore
        }
        if (TextUtils.isEmpty(title)) {
            toolbarTitle.setVisibility(View.GONE);
        } else {
            toolbarTitle.setVisibility(View.VISIBLE);
            toolbarTitle.setText(title);
        }

        String subTitle = null;
        try {
            // Period orders with an expected delivery time show that time; all other orders show
            // the status description.
            if (data.orderFlagInfo != null && data.orderFlagInfo.ifPeriodOrder && data.periodInfo != null && !TextUtils.isEmpty(data.periodInfo.periodExpectDeliveryTime)) {
                subTitle = data.periodInfo.periodExpectDeliveryTime;
            } else {
                subTitle = data.orderBasicInfo.statusDetailDesc.desc;
            }
        } catch (Throwable t) {
            //ignore
        }
        if (TextUtils.isEmpty(subTitle)) {
            toolbarSubTitle.setVisibility(View.GONE);
        } else {
            toolbarSubTitle.setVisibility(View.VISIBLE);
            toolbarSubTitle.setText(subTitle);
        }

    }

    /**
     * 获取商品上是否有杂志的商品badge
     */
    private void getOrderWatermark(OrderDetailInfo data) {
        // Orders whose status title contains pending-payment or closed text skip the badge query
        // and report isCard as 0. A missing title does not skip the query.
        String statusTitle = data.orderBasicInfo != null && data.orderBasicInfo.statusDetailDesc != null
                ? data.orderBasicInfo.statusDetailDesc.title : null;
        if (statusTitle != null && statusTitle.contains("待付款")) {
            updateMagazineSuccessProperties(false);
            return;
        } else if (statusTitle != null && statusTitle.contains("订单已关闭")) {//剔除关闭订单
            updateMagazineSuccessProperties(false);
            return;
        }

        // Three parallel lists with one entry per item in the same order; missing values become
        // empty strings so the indexes line up, and every entry has the same shop id.
        final List<String> itemIds = new ArrayList<>();
        final List<String> skuIds = new ArrayList<>();
        final List<String> shopIds = new ArrayList<>();

        for (ItemInfo info : data.itemInfo) {
            if (TextUtils.isEmpty(info.itemId))
                itemIds.add("");
            else
                itemIds.add(info.itemId);

            if (TextUtils.isEmpty(info.itemSkuId))
                skuIds.add("");
            else
                skuIds.add(info.itemSkuId);

            if (TextUtils.isEmpty(data.sellerInfo.shopId))
                shopIds.add("");
            else
                shopIds.add(data.sellerInfo.shopId);
        }

        // This local orderId comes from the response and shadows the field.
        String orderId = data.orderId;

        ItemBadgeQueryParam param = new ItemBadgeQueryParam();
        param.orderId = orderId;
        param.itemIdList = itemIds;
        param.skuIdList = skuIds;
        param.shopIdList = shopIds;
        ThorManager.getInstance().getService(RulaiService.class).itemBadgeQuery(param, new ThorCallback() {

            @Override
            public void onSuccess(ThorStatus status, Object response) {
                handleItemBadgeResult(status, (ItemBadgeQueryResponse) response);
            }

            private void handleItemBadgeResult(ThorStatus status, ItemBadgeQueryResponse itemBadgeQueryResponse) {

                // The final lists captured above let the response be matched to the items that
                // were sent; the orderDetailInfo field passed here holds the latest detail
                // response.
                orderDetailView.setItemBadgeData(itemBadgeQueryResponse.findItemBadgeQueryChildMap(itemIds, skuIds, shopIds), orderDetailInfo);
                // Stored for screenShotHappened, which returns early when this list is empty.
                magazineItemList = itemBadgeQueryResponse.itemBadgesV3;

                try {
                    // isCard becomes 1 only when at least one magazine item came back.
                    updateMagazineSuccessProperties(magazineItemList != null && !magazineItemList.isEmpty());
                } catch (Throwable t) {
                    // ignore
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // A failed query reports isCard as 0.
                e.printStackTrace();
                updateMagazineSuccessProperties(false);
            }
        });

    }

    private void updateMagazineSuccessProperties(boolean success) {
        HashMap<String, String> properties = new HashMap<>(4);
        // Page property isCard is "1" or "0".
        properties.put("isCard", success ? "1" : "0");

        WDUT.appendPageProperty(this, properties);
    }

    /**
     * 弹窗
     */
    private void popAlertDialog(final OrderDetailInfo data) {
        // No alert or no buttons means no dialog.
        if (data.alertInfo == null || CollectionUtil.isEmpty(data.alertInfo.buttons)) {
            return;
        }

        // One button uses the single common button; otherwise the first two buttons map to left
        // and common, and any others are not shown.
        if (data.alertInfo.buttons.size() == 1) {
            CommonDialog.newInstance()
                    .setBodyText(data.alertInfo.alertMsg)
                    .setBodyTextColor(this, 0xFFF2263F)
                    .setCommonButtonText(data.alertInfo.buttons.get(0).text)
                    .setCommonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only actionType 2 navigates to the button's URL; other types do
                            // nothing in this listener.
                            if (data.alertInfo.buttons.get(0).actionType == 2) {
                                Nav.from(OrderDetailActivity.this).toUri(data.alertInfo.buttons.get(0).url);
                            }
                        }
                    })
                    .showDialog(this);
        } else {
            CommonDialog.newInstance()
                    .setBodyText(data.alertInfo.alertMsg)
                    .setBodyTextColor(this, 0xFFF2263F)
                    .setLeftButtonText(data.alertInfo.buttons.get(0).text)
                    .setLeftBtnListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (data.alertInfo.buttons.get(0).actionType == 2) {
                                Nav.from(OrderDetailActivity.this).toUri(data.alertInfo.buttons.get(0).url);
                            }
                        }
                    })
                    .setCommonButtonText(data.alertInfo.buttons.get(1).text)
                    .setCommonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (data.alertInfo.buttons.get(1).actionType == 2) {
                                Nav.from(OrderDetailActivity.this).toUri(data.alertInfo.buttons.get(1).url);
                            }
                        }
                    })
                    .showDialog(this);

        }
    }

    /**
     * 设置订单详情数据
     */
    private void setOrderDetailData(OrderDetailInfo data) {

        // For period orders periodInfo has to be present, because its fields are read without a
        // null check.
        if (data.orderFlagInfo != null && data.orderFlagInfo.ifPeriodOrder) {

            periodQuantity = data.periodInfo.periodQuantity;
            periodNum = data.periodInfo.periodNum;
            // Rebuilds the shared periods list so the current period is the selected one.
            createPeriodsTabItemList(periodNum, periodQuantity, periods);

            if (periodQuantity > 1) {
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.setData(periods);
                // The tab is selected 500 ms later on a new Handler, reading periodNum when it
                // runs: periodNum 3 selects tab index 2.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout.selectTab(periodNum - 1);
                    }
                }, 500);

                tabLayout.setOnMorePeriodClickListener(new OrderDetailTabLayout.MorePeriodClickListener() {
                    @Override
                    public void onMoreClick() {
                        // The "more" arrow toggles the float; on opening it is placed below the
                        // toolbar and tabs, for example 48 px plus 40 px gives a top margin of 88
                        // px.
                        if (periodSelectView.getVisibility() == View.VISIBLE) {
                            periodSelectView.setVisibility(View.GONE);
                        } else {
                            int marginTop = toolbar.getHeight() + tabLayout.getHeight();
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) periodSelectView.getLayoutParams();
                            params.topMargin = marginTop;
                            periodSelectView.setLayoutParams(params);
                            periodSelectView.setVisibility(View.VISIBLE);
                            periodSelectView.setData(periods);
                        }
                    }
                });

                // Tab positions start at 0 and periods at 1, so position 1 loads period 2; these
                // listeners are set again on every detail response.
                tabLayout.setItemClickListener(new OrderDetailTabLayout.TabItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        periodNum = position + 1;
                        createPeriodsTabItemList(periodNum, periodQuantity, periods);
                        periodSelectView.setVisibility(View.GONE);
                        getOrderDetailData();
                    }
                });

                // Looked up before any click can happen, so the listeners above that use
                // periodSelectView run only after this assignment.
                periodSelectView = findViewById(R.id.period_float_view);
                periodSelectView.setPeriodItemClickListener(new PeriodSelectView.PeriodItemClickListener() {
                    @Override
                    public void onPeriodItemClick(int position) {
                        // The float selects the tab and resets the arrow; periods is not rebuilt
                        // here but when the new response reaches setOrderDetailData.
                        periodNum = position + 1;
                        tabLayout.selectTab(position);
                        tabLayout.resetMoreArrow(0f);

                        getOrderDetailData();
                    }
                });

            } else {
                tabLayout.setVisibility(View.GONE);
            }
        }else{
            tabLayout.setVisibility(View.GONE);
        }

        // Header and operation bar are bound for every order, period or not.
        orderDetailView.setData(data);
        orderOperateGroupView.bindData(data, processDialog);

    }

    /**
     * 创建分期
     */
    private void createPeriodsTabItemList(int currentPeriod, int totalPeriods, List<OrderDetailTabLayout.TabItem> data) {
        // Cleared and refilled in place; current 2 of total 3 gives three items with the second
        // selected, and a total of 0 leaves the list empty.
        data.clear();
        for (int i = 1; i <= totalPeriods; i++) {
            OrderDetailTabLayout.TabItem item = new OrderDetailTabLayout.TabItem();
            item.content = "第" + i + "期";

            if (currentPeriod == i) {
                item.selected = true;
            }
            data.add(item);
        }
    }


    /**
     * 初始化页面
     */
    private void initView() {
        // The footer is created once and reused for every empty or failed page.
        if (mFootView == null) {
            mFootView = FooterViewFactory.create(this);
        }

        mContent = findViewById(R.id.order_detail_recycleView);
        // Only pull-up loading is used, which is why onPullDownToRefresh is empty.
        mContent.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        mContent.getContentView().setClipToPadding(false);
        // A 77 dp bottom padding, with clipToPadding false so items can draw into the padded area
        // while scrolling.
        mContent.getContentView().setPadding(0, 0, 0, DensityUtils.dip2px(this, 77));

        mContent.setOnRefreshListener(this);
        // 两列纵向瀑布流
        mContent.setLayoutManager(new FixStaggeredGridLayoutManager(2, 1, mContent.getContentView()));

        // The default decoration is removed so only the two-column recommendation spacing applies.
        mContent.removeDefaultItemDecoration();
        RecommendStaggeredGridItemDecoration itemDecoration = new RecommendStaggeredGridItemDecoration(this, 2);
        mContent.setItemDecoration(itemDecoration);
        mContent.openPreLoading(4);

        // setPadding sets all four sides, so for a period order this 12 dp top padding replaces
        // the 77 dp bottom padding set above.
        if (periodQuantity > 0) {
            mContent.getContentView().setPadding(0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12f), 0, 0);
            mContent.getContentView().setClipToPadding(false);
        }

        mAdapter = new DefaultCardAdapter(mContent);
        mContent.setAdapter(mAdapter);

        loadingLayout = findViewById(R.id.loading_layout);
        togetherBuyer = findViewById(R.id.together_buyer);
        orderOperateGroupView = findViewById(R.id.operate_content);

        toolbar = findViewById(R.id.toolbar);
        toolbarImgBack = findViewById(R.id.toolbar_img_back);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarSubTitle = findViewById(R.id.toolbar_sub_title);
        tabLayout = findViewById(R.id.tab_layout);

        // The header class must match the layout inflated in onCreate.
        if (orderDetailNewStyle == 0) {
            orderDetailView = new OrderDetailView(this);
        } else {
            orderDetailView = new OrderDetailViewNewStyle(this, orderDetailNewStyle);
        }

        // Added as header so the order detail stays above every recommendation item.
        mAdapter.addHeaderView(orderDetailView);
        // Retry from the header or the operation bar reloads the whole detail through onRetry.
        orderDetailView.setOnRetryListener(this);
        orderOperateGroupView.setOnRetryListener(this);

        //初始化紧急提示控件
        emergency_tip_content = findViewById(R.id.emergency_tip_content);
        tv_emergency_des = findViewById(R.id.tv_emergency_des);
        iv_arrow = findViewById(R.id.iv_arrow);
        iv_emergency_close = findViewById(R.id.iv_emergency_close);

        toolbarSubTitle.setVisibility(View.GONE);
        toolbarImgBack.setIconData("&#xe72e;");
        toolbarImgBack.setColor(Color.BLACK);
        toolbarImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


    /**
     * 下拉
     */
    @Override
    public void onPullDownToRefresh() {

    }

    /**
     * 上拉
     */
    @Override
    public void onPullUpToRefresh() {
        // Each pull-up loads the next guess-you-like page.
        getGuessLikeData(false);
    }

    /**
     * loading失败的触发
     */
    @Override
    public void onRetry(Object transformer) {
        // The argument is ignored; every retry reloads the order detail.
        getOrderDetailData();

    }

    /**
     * True from construction and on resume, false after onPause; screenShotHappened uses it to
     * ignore events while the page is not in the foreground.
     */
    private boolean resume;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so one reload serves any number of refresh events.
        if (isRefresh) {
            isRefresh = false;
            onRetry(null);
        }
        // With null, only orderId, orderEncodeId and itemId are appended on each resume.
        updatePageProperties(null);
        resume = true;//页面可见时才响应截屏事件
    }

    @Override
    protected void onPause() {
        super.onPause();
        resume = false;
    }

    /**
     * Both routes only mark the page; the reload waits for onResume.
     */
    @WDSubscribe(route = "order_refresh")
    private void refreshOrderAfterResume() {
        isRefresh = true;
    }

    @WDSubscribe(route = "order_period_refresh")
    private void refreshPeriodOrderAfterResume() {
        isRefresh = true;
    }


    @WDSubscribe(route = "event_screenshot_happened")
    public void screenShotHappened() {
        // Needs the page resumed and a non-empty badge list from the last badge query.
        if (resume) {//仅页面可见时响应截屏事件
            if (magazineItemList == null || magazineItemList.isEmpty()) {
                return;
            }

            // Builds a share panel with one poster panel; postList is attached to the panel before
            // it is filled, and the post added later appears because it is the same list.
            ShareDO shareDO = new ShareDO();
            shareDO.panelStyle = 1;

            JSONArray panelList = new JSONArray();
            SharePosterPanelBean model = new SharePosterPanelBean();
            model.panelType = 2;
            SharePosterPanelBean.PosterPanel posterPanel = new SharePosterPanelBean.PosterPanel();
            JSONArray postList = new JSONArray();
            posterPanel.scene = "1_2_5_7_116";
            posterPanel.postList = postList;
            posterPanel.forwardPoster = false;
            model.content = posterPanel;
            panelList.add(model);
            shareDO.panelList = panelList;

            MagazineTemplateModel post = new MagazineTemplateModel();
            post.postType = 10;
            ItemBadgeQueryResponse.MagazineItemList magazineItemList = new ItemBadgeQueryResponse.MagazineItemList();
            magazineItemList.userItemBadges = this.magazineItemList;
            // A JSON round trip turns the badge list into the template bean the share model
            // expects.
            MagazineTemplateModel.MagazineTemplateListBean templateListBean = JSONObject.parseObject(JSONObject.toJSONString(magazineItemList),
                    MagazineTemplateModel.MagazineTemplateListBean.class);

            post.content = templateListBean;
            postList.add(JSONObject.toJSON(post));

            WDBShareManager.jumpToSharePanel(this, shareDO);

            // The share click event is tracked only after the share panel has been opened.
            trackShareEvent();
        }
    }

    /**
     * 截屏分享时，需要上报事件
     */
    private void trackShareEvent() {
        // Tracking errors are swallowed so they cannot break the screenshot handling.
        try{
            Map<String, Object> map = new HashMap<>();
            map.put("magPic", "1");
            WDUT.trackClickEvent("wdb_share",map);
        }catch (Throwable t){
            //ignore
        }
    }

    @Override
    public void finish() {
        // ActivityStore is told before super.finish runs.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // ActivityStore records the start after the super call here and in startActivityForResult.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Recorded before the super call because its return value is returned directly.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
