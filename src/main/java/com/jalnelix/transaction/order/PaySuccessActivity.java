package com.jalnelix.transaction.order;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.alibaba.fastjson.JSON;
import com.facebook.drawee.drawable.ScalingUtils;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.lib.sybeza.SybeZa;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.recommend.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendExposedUtil;
import com.jalnelix.android.wdb.business.common.transformers.listener.BannerClickListener;
import com.jalnelix.android.wdb.business.common.transformers.thor.PoseidonService;
import com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerBehaviorInZhugeRequest;
import com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerBehaviorResp;
import com.jalnelix.android.wdb.business.common.transformers.view.TransformerADView;
import com.jalnelix.android.wdb.business.common.usergroup.UserGroupManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.ConsumerAccumulateView;
import com.jalnelix.android.wdb.business.ui.text.WDPriceTextView;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.RecycleViewOnScrollListener;
import com.jalnelix.login.WdLogin;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.WdTransaction;
import com.jalnelix.transaction.base.BaseActivity;
import com.jalnelix.transaction.cart.EndlessScrollListener;
import com.jalnelix.transaction.cart.adapter.cart.LoadMoreAdapter;
import com.jalnelix.transaction.cart.adapter.cart.OtherCartAdapter;
import com.jalnelix.transaction.cart.adapter.cart.RecommendAdapter;
import com.jalnelix.transaction.config.PaySuccessConfigBean;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.PreferenceUtil;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.util.nav.NavLink;
import com.jalnelix.transaction.util.ui.CommonDialog;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.commonserver.model.PayReduceRequest;
import com.jalnelix.transaction.vap.commonserver.model.PayReduceResponse;
import com.jalnelix.transaction.vap.pay.model.CollectShopDTO;
import com.jalnelix.transaction.vap.pay.model.CollectShopReq;
import com.jalnelix.transaction.vap.pay.model.PayQueryInfo;
import com.jalnelix.transaction.vap.pay.model.PayQueryReq;
import com.jalnelix.transaction.vap.pay.model.PaySuccessConfig;
import com.jalnelix.transaction.vap.pay.model.PaySuccessInfo;
import com.jalnelix.transaction.vap.pay.model.PaySuccessInfoModules;
import com.jalnelix.transaction.vap.pay.model.PaySuccessInfoReq;
import com.jalnelix.transaction.vap.pay.model.SpecialAttentionRequest;
import com.jalnelix.transaction.widget.TimeDownCountView;
import com.jalnelix.transaction.widget.TransactionLoadingView;
import com.jalnelix.transaction.widget.TransactionRecycleView;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.pr.PrReporter;

/**
 * 支付成功页
 */
@NavAuth
public class PaySuccessActivity extends BaseActivity {
    public static final String TAG = "PaySuccessActivity";
    /**
     * Key of the first banner space; it is sent in the banner request and then used to pick that
     * space's data out of the reply map, which is rendered into adView1, so both uses must stay
     * the same string.
     */
    public static final String PAY_SUCCCESS_CYBERTRON_SPACE = "paySucccessCybertron";
    /**
     * Key of the second banner space, sent in the same request as the first and looked up in the
     * same reply map to fill adView2.
     */
    public static final String PAY_SUCCCESS_CYBERTRON_SPACE_2 = "paySucccessCybertron2";
    /**
     * Static, so the values are shared by every instance of this page and readable from other
     * classes; onCreate overwrites startTime each time a page is created.
     */
    public static long startTime, loadingStartTime, h5LoadingTime, h5ShowTime;
    TimeDownCountView timeDownCountView;
    /**
     * Shown when the pay-success request starts; hidden by bindInfo, by the null-data and failure
     * paths of that request, and again by the reduce reply.
     */
    protected TransactionLoadingView loadingView;
    /**
     * Static setter used by PaySuccessViewHolder, a static nested class with no reference to the
     * activity, to store the shop ids of the followShop module; it returns its argument unchanged.
     */
    static List setCollectShopIds(List collectShopIds) {
        PaySuccessActivity.collectShopIds = collectShopIds;
        return collectShopIds;
    }

    //是否显示满减分享弹窗
    private boolean shareAlertShown = false;
    /**
     * 报文参数
     */
    private String ct;
    private String token;
    /**
     * Pay-success modules keyed by their type string; stays null until a reply with a non-empty
     * module list arrives, so every reader checks it for null first.
     */
    Map<String, PaySuccessInfoModules> pagSuccessMap = null;
    /**
     * Order ids split on commas by parsePayOrders and sent as the pay-query request; stays empty
     * when the order came only from the tradeNo fallback.
     */
    List<String> orderIds = new ArrayList<>();
    /**
     * Item ids from the recItems module, joined with underscores into the itemContext parameter of
     * each recommendation request; empty until bindInfo finds that module.
     */
    List<String> recItemIds = new ArrayList<>();
    /**
     * Parsed from the isLeka query value inside "orders"; passed to the header as pageNo, and the
     * installment row shows only when it equals 1. A missing or non-numeric value leaves it at 0.
     */
    int isLeka;
    /**
     * Amount text from the orders query; when empty the whole price row is hidden, and the
     * random-reduce text needs it as well as randomAmount.
     */
    String paidAmount;
    String randomAmount;
    /**
     * Deep link opened by the header's go-to-home action; parseRouteParams falls back to a fixed
     * default link when the route has none, and goMainPage URL-decodes it before navigating.
     */
    private String path;

    /**
     * 推荐列表
     */
    private TransactionRecycleView recyclerView;
    /**
     * Adapter for the single header row; it keeps every value the holder binds, so callers set
     * data on it and then call notifyDataSetChanged to show it.
     */
    private PaySuccessAdapter headerAdapter;
    /**
     * first is the order id string sent as encodeOrderIds (comma-separated when several); second
     * is true only when order_string held a comma, which makes the order button open the order
     * list.
     */
    private Pair<String, Boolean> orderPair;
    /**
     * Holds, in the order they are added, the header, the old-style divider, the recommend
     * adapter, the loading footer while a page loads, and the end footer once the last page
     * arrives.
     */
    private DelegateAdapter delegateAdapter;
    /**
     * Endless loader whose loading flag blocks repeat page requests; set true in onLoadMore and
     * cleared by the recommendation reply or failure.
     */
    private EndlessScrollListener scrollListener;
    /**
     * Null until the first non-empty recommendation page; the exposure reporter returns early
     * while it is null, and later pages are appended to it.
     */
    private RecommendAdapter cartAdapter;
    /**
     * Static so the static nested adapter and holder can read and write the checkbox state;
     * onPause sends the batch collect only when it is true and there are shop ids.
     */
    private static boolean collectChecked;
    private static List<String> collectShopIds;
    /**
     * Shop id event arguments built when the special-follow dialog is shown and reused by its
     * cancel and confirm click events.
     */
    private Map<String, String> shopParams;
    /**
     * Backdrop of the full-screen share overlay; found only when the reduce reply carries a share
     * image, so it is null otherwise and onBackPressed checks for that.
     */
    private View reduceBgView;
    /**
     * Type values for loadRecommendations: RESET_PAGE restarts at page 1, while LOAD_MORE (1) adds
     * the loading footer and appends results.
     */
    private static final int RESET_PAGE = 0, LOAD_MORE = 1;

    /**
     * Next page to request; starts at 1 and is raised by appendRecommendItems on every reply, so
     * onLoadMore can tell whether the first page has come back.
     */
    private int page = 1;
    /**
     * Single loading-footer instance, created on the first load-more and added and removed around
     * each later request.
     */
    private LoadMoreAdapter guessAdapter = null;
    /**
     * Cleared when the server reports the last page or replies with null data, after which no more
     * recommendation requests are sent.
     */
    boolean hasMore = true;
    /**
     * Read once when the instance is constructed; it picks the header layout, toolbar styling,
     * padding and whether the divider adapter is added.
     */
    private boolean newStyle = UserGroupManager.Manager.INSTANCE.loadPaySuccessNewStyle();

    /**
     * setContentView runs before the login check, so a logged-out user gets the bare layout with
     * no request sent. The static collect state is reset before anything can bind the header,
     * since an earlier instance may have left it set. parseRouteParams must run before initViews
     * because the header adapter is built from the orderPair, path and amounts it fills; when it
     * fails the page closes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis();
        setContentView(R.layout.lib_transaction_activity_pay_success);
        if (!WdLogin.getInstance().isLogin()) {
            return;
        }
        // The intent extra wins; parseRouteParams reads the ct query value only when this is
        // empty. ct becomes the uniqueId of the reduce request.
        ct = getIntent().getStringExtra("ct");
        token = getIntent().getStringExtra("token");
        collectChecked = false;
        collectShopIds = null;
        if (!parseRouteParams()) {
            finish();
            return;
        }
        initViews();
        requestPaySuccessInfo();
        // Runs after initViews because it writes config images and installment data into
        // headerAdapter; they reach the screen on the next bind of the header row.
        loadConfig();
    }

    private void initViews() {
        setTitle("支付成功");
        // New style only: a 21sp vertically centred title with the pay-finish icon on its left,
        // sized as a dp2px(30) square with 9dp gap, and a toolbar height fixed at 44dp by layout
        // params that replace the existing ones.
        if (newStyle) {
            int dp21 = TransactionUtil.DisplayUtil.dp2px(30);
            int dp9 = TransactionUtil.DisplayUtil.dp2px(9);
            int h = TransactionUtil.DisplayUtil.dp2px(44);
            Toolbar toolbar = getToolbar();
            TextView titleTv = toolbar.findViewById(R.id.page_title);
            titleTv.setTextSize(21);
            titleTv.setGravity(Gravity.CENTER_VERTICAL);
            Drawable left = ContextCompat.getDrawable(this, R.drawable.lib_transaction_pay_finish);
            // getDrawable can return null, in which case the title is shown without the icon.
            if (null != left) {
                left.setBounds(0, 0, dp21, dp21);
                titleTv.setCompoundDrawables(left, null, null, null);
                titleTv.setCompoundDrawablePadding(dp9);
            }
            RelativeLayout.LayoutParams toolBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
            toolbar.setLayoutParams(toolBarParams);
        }

        loadingView = findViewById(R.id.loadingView);
        recyclerView = findViewById(R.id.cart_recycler_view);
        timeDownCountView = findViewById(R.id.time_down_count);
        initRecyclerView();

    }

    /**
     * Adds two scroll listeners, one for exposure reporting of recommendation items and one for
     * endless paging, then attaches a VirtualLayoutManager and a DelegateAdapter holding only the
     * header; the recommendation adapters are added later by appendRecommendItems.
     */
    private void initRecyclerView() {
        RecycleViewOnScrollListener scrollListener = new RecycleViewOnScrollListener(recyclerView);
        scrollListener.closeExposureFilter();
        scrollListener.setTriggerRecycleToReport(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int firstVisiblePotion, int lastVisiblePotion) {
                // Nothing to report before the first non-empty recommendation page has created
                // cartAdapter.
                if (cartAdapter == null) {
                    return;
                }
                //找到第一个推荐的位置
                int mPosition = delegateAdapter.getItemCount() - 1 - (cartAdapter.items.size() + 1);
                for (int i = firstVisiblePotion; i <= lastVisiblePotion; i++) {
                    // Rows above mPosition are skipped, so the rest of the visible range is still
                    // reported in this pass.
                    if (i < mPosition) {
                        continue;
                    }
                    try {
                        // findOffsetPosition turns the global row index into an index inside the
                        // adapter owning that row; any exception from the lookup, such as an index
                        // past the item list, is swallowed so one row does not end the pass.
                        RecommendItemModel item = cartAdapter.items.get(delegateAdapter.findOffsetPosition(i));
                        // The exposed flag lives on the item, so each item is reported once no
                        // matter how often it scrolls back into view.
                        if (item == null || item.exposed) {
                            continue;
                        }
                        // Items with viewType 1 go through commitGroupSpoor with their spoor,
                        // seller and item ids; all others go through the guess-like exposure; both
                        // receive the global row index i.
                        if (item.viewType == 1) {
                            TransactionUtil.commitGroupSpoor(item.spoor, null, item.sellerId, item.itemId, i, item.type);
                        } else {
                            RecommendExposedUtil.commitGuessLike(item, i);
                        }
                        item.exposed = true;
                    } catch (Throwable ignored) {

                    }
                }
            }
        });
        recyclerView.addOnScrollListener(scrollListener);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        // The endless listener takes the layout manager found on the RecyclerView at this point,
        // before setLayoutManager below attaches the VirtualLayoutManager.
        this.scrollListener = new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page) {
                // page is still 1 until the first reply has passed through appendRecommendItems,
                // so scrolling cannot ask for more before the first page exists.
                if (PaySuccessActivity.this.page == 1) {
                    return;
                }
                // Marks loading before the request so further scroll callbacks do not fire another
                // one; the reply or failure clears it.
                PaySuccessActivity.this.scrollListener.setLoading(true);
                // 1 is LOAD_MORE, so a loading footer is added and the results are appended.
                loadRecommendations(1);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        };
        recyclerView.addOnScrollListener(this.scrollListener);
        recyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager, false);
        // The header is built from orderPair, path and the amounts, which parseRouteParams set
        // before initViews runs.
        headerAdapter = new PaySuccessAdapter(newStyle);
        headerAdapter.setOrderPair(orderPair);
        headerAdapter.setSourceTag(path);
        headerAdapter.setAmounts(paidAmount, randomAmount);
        delegateAdapter.addAdapter(headerAdapter);
        recyclerView.setAdapter(delegateAdapter);
    }

    private void requestPaySuccessInfo() {
        // Resets the endless listener's item count, which matters when this is called again from
        // the retry listener in setLoadingState.
        scrollListener.resetPreviousTotal();
        loadingView.showLoading();
        PaySuccessInfoReq req = new PaySuccessInfoReq();
        req.encodeOrderIds = orderPair.first;
        // Calls into the activity lifecycle are routed through ThorLifecycleCallback bound to this
        // activity; the reply is also dropped if the page is finishing.
        ThorLifecycleCallback<PaySuccessInfo> callback = new ThorLifecycleCallback<PaySuccessInfo>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, PaySuccessInfo data) {
                handleSuccess(thorStatus, data);
            }

            public void handleSuccess(ThorStatus thorStatus, PaySuccessInfo data) {
                if (PaySuccessActivity.this.isFinishing()) {
                    return;
                }
                if (null != data) {
                    // Must come before bindInfo: it stores the module map on data.paySuccessMap,
                    // which the header holder reads, and fills pagSuccessMap, which bindInfo reads
                    // for recItems.
                    collectModules(data);
                    bindInfo(data);
                    // Follow-ups are tried in this order: togetherBuy image popup, issueCoupon
                    // image popup, togetherBuy link, issueCoupon link, and only when none applies
                    // the reduce request. Taking any of the first four skips the reduce request
                    // and with it the share overlay and the first-buy and special-follow dialogs.
                    if (null != pagSuccessMap && pagSuccessMap.get("togetherBuy") != null && !TextUtils.isEmpty(pagSuccessMap.get("togetherBuy").getImg())) {
                        showPopupDialog(pagSuccessMap.get("togetherBuy").getImg(), pagSuccessMap.get("togetherBuy").getPopupLink());
                        Map<String, String> args = new HashMap<>();
                        args.put("toUrl", pagSuccessMap.get("togetherBuy").getPopupLink());
                        args.put("actionName", "rs_popup");
                        // Records that the popup was shown, with the link it points to.
                        WDUT.commitEvent(new TraceInfo.TraceBuilder().setArg1("load_success").setArgs(args).setEventId(7001));

                    }else if (null != pagSuccessMap && pagSuccessMap.get("issueCoupon") != null && !TextUtils.isEmpty(pagSuccessMap.get("issueCoupon").getImg())) {
                        showPopupDialog(pagSuccessMap.get("issueCoupon").getImg(), pagSuccessMap.get("issueCoupon").getPopupLink());
                        Map<String, String> args = new HashMap<>();
                        args.put("toUrl", pagSuccessMap.get("issueCoupon").getPopupLink());
                        args.put("actionName", "rs_popup");
                        WDUT.commitEvent(new TraceInfo.TraceBuilder().setArg1("load_success").setArgs(args).setEventId(7001));

                    } else if (null != pagSuccessMap && pagSuccessMap.get("togetherBuy") != null && !TextUtils.isEmpty(pagSuccessMap.get("togetherBuy").getPopupLink())){
                        //跳转Uri
                        SybeZa.INSTANCE.getDelegate().load(PaySuccessActivity.this, pagSuccessMap.get("togetherBuy").getPopupLink());
                    }else if (null != pagSuccessMap && pagSuccessMap.get("issueCoupon") != null && !TextUtils.isEmpty(pagSuccessMap.get("issueCoupon").getPopupLink())){
                        //跳转Uri
                        SybeZa.INSTANCE.getDelegate().load(PaySuccessActivity.this, pagSuccessMap.get("issueCoupon").getPopupLink());
                    }else {
                        requestReduceInfo();
                    }
                } else {
                    // With no data the header stays without pay info, but the loading view is
                    // hidden and recommendations still load so the page is not blank.
                    loadingView.setVisibility(View.GONE);
                    loadRecommendations(RESET_PAGE);
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // A failed request is handled like null data: no retry, just hide loading and load
                // recommendations.
                loadingView.setVisibility(View.GONE);
                loadRecommendations(RESET_PAGE);
            }
        };
        ThorService.getPayThorServer().paySuccess(req, callback);

        // The pay query is sent right after the pay-success request without waiting for it, so the
        // two replies can arrive in either order; this one only updates the header's query info.
        PayQueryReq payQueryReq = new PayQueryReq();
        // orderIds comes from parsePayOrders and is empty when the order id came from the tradeNo
        // fallback.
        payQueryReq.encode_order_ids = orderIds;
        ThorLifecycleCallback<PayQueryInfo> queryInfoCallback = new ThorLifecycleCallback<PayQueryInfo>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, PayQueryInfo data) {
                handleQueryInfo(thorStatus, data);
            }

            public void handleQueryInfo(ThorStatus thorStatus, PayQueryInfo data) {
                if (PaySuccessActivity.this.isFinishing()) {
                    return;
                }
                if (data != null) {
                    // Query info drives the pickup-code row and the contact card; rebinding the
                    // header shows them.
                    headerAdapter.setQueryInfo(data);
                    // A failed query leaves those two header parts in their previous state.
                    headerAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {

            }
        };
        ThorService.getPayThorServer().getPayQuery(payQueryReq, queryInfoCallback);
    }

    /**
     * A non-empty message shows it with refresh turned off; an empty one shows the default error
     * with refresh on, where refreshing runs requestPaySuccessInfo again.
     */
    private void setLoadingState(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            loadingView.showError(errorMsg);
            loadingView.setSupportRefresh(false);
        } else {
            loadingView.showDefaultError();
            loadingView.setSupportRefresh(true);
            loadingView.setRefreshListener(new TransactionLoadingView.RefreshListener() {
                @Override
                public void onRefresh() {
                    requestPaySuccessInfo();
                }
            });
        }
    }

    private void onPaySuccessInfo(PaySuccessInfo data) {

    }

    /**
     * RESET_PAGE restarts at page 1 with hasMore true; LOAD_MORE, while more pages remain, first
     * adds the loading footer. A request for the current page is then sent, and the reply removes
     * the footer, updates hasMore and appends the items.
     */
    private void loadRecommendations(int type) {
        if (type == RESET_PAGE) {
            page = 1;
            hasMore = true;
        } else if (hasMore) {
            if (guessAdapter == null) {
                // One footer instance is reused; it is added for each load-more request and
                // removed by that request's reply or failure.
                guessAdapter = new LoadMoreAdapter(409);
            }
            delegateAdapter.addAdapter(guessAdapter);
        }
        if (hasMore) {
            GuessYouLikeReq req = new GuessYouLikeReq();
            // Source name of this page for the recommendation service; the same name is set on the
            // RecommendAdapter.
            req.source = "wd_order_finish";
            req.page = page;
            Map<String, Object> params = new HashMap<>();
            // For recItemIds ["a", "", "b"] this sends itemContext "a_b".
            params.put("itemContext", joinWithUnderscore(recItemIds));
            req.params = params;
            ThorLifecycleCallback<RecommendResp> callback = new ThorLifecycleCallback<RecommendResp>(this) {
                @Override
                public void onSuccessWithLifecycle(ThorStatus thorStatus, RecommendResp data) {
                    handleRecommendResp(thorStatus, data);
                }

                @Override
                public void onFailureWithLifecycle(ThorException e) {
                    // Only a load-more added the footer, so a reset reply has nothing to remove.
                    if (guessAdapter != null && type == LOAD_MORE) {
                        delegateAdapter.removeAdapter(guessAdapter);
                    }
                    scrollListener.setLoading(false);
                }

                public void handleRecommendResp(ThorStatus thorStatus, RecommendResp data) {
                    if (guessAdapter != null && type == LOAD_MORE) {
                        delegateAdapter.removeAdapter(guessAdapter);
                    }
                    if (data == null) {
                        // A null reply ends paging; the loading flag is not cleared on this path.
                        hasMore = false;
                        return;
                    }
                    // lastPage true stops later requests and makes appendRecommendItems add the
                    // end footer.
                    hasMore = !data.lastPage;
                    appendRecommendItems(data.getItemRecommendList(), type);
                    scrollListener.setLoading(false);
                }
            };
            ThorManager.getInstance().getService(WarLockTradeService.class).guessYouLikeNewest(req, callback);
        }
    }

    /**
     * Joins with the separator, using "_" when it is empty; a null or empty list gives "". For
     * ["a", "b"] and "," the buffer is "a,b," and deleting the last character gives "a,b", so the
     * trim removes the whole trailing separator only when it is one character long.
     */
    private String joinWithSeparator(List<String> list, String separator) {
        StringBuilder buffer = new StringBuilder();
        if (list == null || list.isEmpty()) {
            return "";
        }
        if (TextUtils.isEmpty(separator)) {
            separator = "_";
        }
        for (String str : list) {
            buffer.append(str).append(separator);
        }
        return buffer.deleteCharAt(buffer.length() - 1).toString();
    }
    /**
     * Joins the non-empty entries with "_", so null and empty strings leave no gap: ["", "x", "y"]
     * gives "x_y"; an all-empty list gives "".
     */
    private String joinWithUnderscore(List<String> list) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i))) {
                if (buffer.length() == 0) {
                    buffer.append(list.get(i));
                } else {
                    buffer.append("_").append(list.get(i));
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Adds a reply's items to the list: on a reset it creates a new RecommendAdapter (after the
     * divider in the old style), on load-more it appends to the existing one or creates it if none
     * exists yet, and when paging has ended it adds the end footer.
     */
    private void appendRecommendItems(List<RecommendItemModel> result, int type) {
        // Raised on every reply, empty or not, so the next request asks for the following page and
        // onLoadMore is unblocked.
        page++;
        if (!CollectionUtil.isEmpty(result)) {
            if (type == RESET_PAGE) {
                if (!newStyle) {
                    // The divider row is added only in the old style; the new style instead asks
                    // the recommend adapter for top padding.
                    delegateAdapter.addAdapter(new OtherCartAdapter(401));
                }
                // A reset adds a fresh adapter behind whatever adapters are already in the
                // delegate adapter.
                cartAdapter = new RecommendAdapter(result, this);
                cartAdapter.setSourceName("wd_order_finish");
                cartAdapter.setShowTopPadding(newStyle);
                delegateAdapter.addAdapter(cartAdapter);
            } else {
                if (cartAdapter == null) {
                    cartAdapter = new RecommendAdapter(result, this);
                    cartAdapter.setSourceName("wd_order_finish");
                    cartAdapter.setShowTopPadding(newStyle);
                    delegateAdapter.addAdapter(cartAdapter);
                } else {
                    cartAdapter.appendItems(result);
                }
                // Only the load-more path refreshes the delegate adapter here; on a reset the
                // addAdapter call already covers the new rows.
                delegateAdapter.notifyDataSetChanged();
            }

        }
        // Added even when the last reply had no items, so the end footer shows under whatever was
        // loaded before.
        if (!hasMore) {

            delegateAdapter.addAdapter(new OtherCartAdapter(408));
        }

    }

    /**
     * Fills orderPair, ct and path from the route query and returns false, which makes onCreate
     * finish, when there is no route, no query, or no order id from either "orders" or "tradeNo".
     */
    private boolean parseRouteParams() {
        NavLink link = getRoute();
        if (link == null) {
            return false;
        }
        SimpleArrayMap queryParams = link.getQueryParams();
        if (queryParams == null || queryParams.size() == 0) {
            return false;
        }
        // The "orders" value is parsed by parsePayOrders, which also fills orderIds, isLeka,
        // paidAmount and randomAmount as side effects.
        orderPair = parsePayOrders((String) queryParams.get("orders"));
        if (null == orderPair || TextUtils.isEmpty(orderPair.first)) {
            //不是多笔订单
            orderPair = new Pair<>((String) queryParams.get("tradeNo"), false);
        }
        // Only used when the intent carried no ct extra.
        if (TextUtils.isEmpty(ct)) {
            ct = (String) queryParams.get("ct");
        }
        // Still true when tradeNo is also missing or empty, so a route without any order id is
        // rejected.
        if (null == orderPair || TextUtils.isEmpty(orderPair.first)) {
            return false;
        }
        path = (String) queryParams.get("path");
        // A missing path falls back to a fixed default home deep link so the go-to-home action
        // always has a target.
        if (TextUtils.isEmpty(path)) {
            path = "weidianbuyer://wdb/follow?groupId=1";
        }
        return true;
    }

    /**
     * Decodes payOrders the same way as parsePayOrders and returns its buyer_get_vjifen query
     * value, or null when decoding or parsing fails.
     */
    private String getBuyerVjifen(String payOrders) {
        String orderDecode = "";
        SimpleArrayMap temAttr = null;
        try {
            orderDecode = URLDecoder.decode(payOrders, "UTF-8");
            Uri uri = Uri.parse(orderDecode);
            temAttr = NavHelper.parseQuery(uri.getQuery());
        } catch (Exception e) {
            LoggerFactory.getLogger("WdTransaction").w(e.getMessage(), e);
        }

        if (null == temAttr) {
            return null;
        }
        return (String) temAttr.get("buyer_get_vjifen");
    }

    /**
     * 支持多笔订单
     */
    private Pair<String, Boolean> parsePayOrders(String payOrders) {

        // payOrders is URL-decoded with UTF-8, parsed as a Uri, and its query split into a map.
        // order_string wins over out_trade_no; either is split on commas into orderIds and
        // recorded as the tradeNo page property. Returns null when decoding fails or neither key
        // exists, so parseRouteParams falls back to tradeNo.
        String orderDecode = "";
        SimpleArrayMap temAttr = null;
        try {
            // A null payOrders makes URLDecoder.decode throw; the catch logs it, temAttr stays
            // null and the method returns null.
            orderDecode = URLDecoder.decode(payOrders, "UTF-8");
            Uri uri = Uri.parse(orderDecode);
            temAttr = NavHelper.parseQuery(uri.getQuery());
        } catch (Exception e) {
            LoggerFactory.getLogger("WdTransaction").w(e.getMessage(), e);
        }

        if (null == temAttr) {
            return null;
        }
        //是否是乐客钱包的支付完成页面
        if (temAttr.containsKey("isLeka")) {
            try {
                // A non-numeric value is ignored and isLeka keeps its current value, 0 on a fresh
                // page.
                isLeka = Integer.parseInt((String) temAttr.get("isLeka"));
            } catch (Exception e) {
            }
        }
        if (temAttr.containsKey("paidAmount")) {
            paidAmount = (String) temAttr.get("paidAmount");
        }
        if (temAttr.containsKey("randomAmount")) {
            randomAmount = (String) temAttr.get("randomAmount");
        }
        if (temAttr.containsKey("order_string")) {

            String[] orderStrings = ((String) temAttr.get("order_string")).split(",");
            for (String orderStr : orderStrings) {
                // orderIds is appended to, not cleared, so the pay-query request carries every id
                // found.
                orderIds.add(orderStr);
            }
            Map extendsParams = new HashMap<>(1);
            // The whole comma-separated string is attached to the page's tracking properties under
            // tradeNo.
            extendsParams.put("tradeNo", temAttr.get("order_string"));//多笔订单用逗号分割
            WDUT.appendPageProperty(this, extendsParams);
            // For order_string "A,B", orderIds becomes [A, B] and the pair is ("A,B", true); for
            // "A" the pair is ("A", false).
            boolean hasMult = ((String) temAttr.get("order_string")).contains(",");
            return new Pair<>((String) temAttr.get("order_string"), hasMult);
        }
        // out_trade_no is split the same way but always gives a false multi flag, even when it
        // holds commas.
        if (temAttr.containsKey("out_trade_no")) {
            String[] orderStrings = ((String) temAttr.get("out_trade_no")).split(",");
            for (String orderStr : orderStrings) {
                orderIds.add(orderStr);
            }
            Map extendsParams = new HashMap<>(1);
            extendsParams.put("tradeNo", temAttr.get("out_trade_no"));//多笔订单用逗号分割
            WDUT.appendPageProperty(this, extendsParams);
            return new Pair<>((String) temAttr.get("out_trade_no"), false);
        }
        return null;
    }

    /**
     * Sent only when ct is non-empty; otherwise the flow goes straight to checkFirstBuy. The reply
     * can add a banner to the header and either show the full-screen share overlay or, when there
     * is no share image, move on to checkFirstBuy.
     */
    private void requestReduceInfo() {
        if(!TextUtils.isEmpty(ct)){
            PayReduceRequest request = new PayReduceRequest();
            request.uniqueId = ct;
            ThorLifecycleCallback<PayReduceResponse> callback = new ThorLifecycleCallback<PayReduceResponse>(this) {
                @Override
                public void onSuccessWithLifecycle(ThorStatus thorStatus, PayReduceResponse data) {
                    handleReduceResponse(thorStatus, data);
                }

                public void handleReduceResponse(ThorStatus thorStatus, PayReduceResponse data) {
                    loadingView.setVisibility(View.GONE);
                    if (data == null) {
                        // No reduce data: move on to the first-buy check.
                        checkFirstBuy();
                        return;
                    }

                    if (!TextUtils.isEmpty(data.imgUrl)) {
                        // The reduce banner is stored and the header is rebound so it appears.
                        headerAdapter.setReduceResponse(data);
                        headerAdapter.notifyDataSetChanged();
                    }
                    Log.e("zxy", "thread:" + Thread.currentThread().getName() + ",url:" + data.shareAlertImgUrl);
                    // Reset before deciding, so the flag is true only once the overlay below is
                    // actually visible.
                    shareAlertShown = false;
                    if (!TextUtils.isEmpty(data.shareAlertImgUrl)) {
                        // The overlay views belong to the activity layout, not the header row, and
                        // are shown above the whole page.
                        reduceBgView = findViewById(R.id.layout_reduce_bg);
                        RelativeLayout reduceShareLayout = findViewById(R.id.layout_reduce_img);
                        WdImageView reduceShareImageView = findViewById(R.id.img_reduce);
                        View closeView = findViewById(R.id.img_reduce_close);
                        // Tapping the backdrop or the close button hides the overlay and logs the
                        // same cancel event; shareAlertShown is only cleared by onBackPressed.
                        reduceBgView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reduceBgView.setVisibility(View.GONE);
                                WDUT.commitClickEvent("alert_cancel_share");
                            }
                        });
                        closeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reduceBgView.setVisibility(View.GONE);
                                WDUT.commitClickEvent("alert_cancel_share");
                            }
                        });
                        // FIT_XY stretches the image to the size set below.
                        reduceShareImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                        reduceShareImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                WDUT.commitClickEvent("alert_share");
                                // Offers five share channels; the chosen type is passed to
                                // ShareJump together with the reply's title, content, icon and
                                // URL.
                                ShareDialog.ShareItem[] shareItems = {ShareDialog.getShareItem(1), ShareDialog.getShareItem(2)
                                        , ShareDialog.getShareItem(3), ShareDialog.getShareItem(4)
                                        , ShareDialog.getShareItem(5)};
                                ShareDialog shareDialog = new ShareDialog(PaySuccessActivity.this, shareItems, new ShareDialog.OnShareListener() {
                                    @Override
                                    public void onShare(int shareType) {
                                        ShareJump.share(PaySuccessActivity.this, data.shareTitle, data.shareContent, data.shareIconUrl, data.shareUrl, shareType);
                                    }
                                });
                                shareDialog.show();
                            }
                        });
                        ViewGroup.LayoutParams layoutParams = reduceShareImageView.getLayoutParams();
                        // Sizes use the system display width. With a 1080px width: no params gives
                        // 864 × 1002 (4/5 of the width, height × 1.16); existing params give 900 ×
                        // 1053 (5/6 of the width, height × 1.17).
                        if (layoutParams == null) {
                            int width = Resources.getSystem().getDisplayMetrics().widthPixels * 4 / 5;
                            int height = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 1.16 * 4 / 5);
                            layoutParams = new ViewGroup.LayoutParams(width, height);
                        } else {
                            layoutParams.width = Resources.getSystem().getDisplayMetrics().widthPixels * 5 / 6;
                            layoutParams.height = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * 1.17 * 5 / 6);

                        }
                        reduceShareImageView.setLayoutParams(layoutParams);
                        // The first-buy and special-follow dialogs are not reached on this path.
                        reduceBgView.setVisibility(View.VISIBLE);
                        WDUT.commitClickEvent("show_alert_share");
                        reduceShareImageView.showImgWithUri(data.shareAlertImgUrl);
                        shareAlertShown = true;
                    } else {
                        checkFirstBuy();
                    }
                }

                @Override
                public void onFailureWithLifecycle(ThorException e) {
                    // On failure the error description is shown as a toast and the flow continues
                    // to the first-buy check.
                    shareAlertShown = false;
                    checkFirstBuy();
                    ToastManager.appDefaultToast(PaySuccessActivity.this, e.getDescription());
                }
            };
            ThorService.getAresThorServer().getPayReduceInfo(request, callback);
        }else{
            checkFirstBuy();
        }
    }

    /**
     * Reads the paySuccessConfig entry synchronously and parses it as JSON; a missing or malformed
     * entry throws, the catch prints it, and the header is left without config images or
     * installment data.
     */
    private void loadConfig() {
        try {
            String config = ConfigCenter.getInstance().getConfigSync(this, "paySuccessConfig", String.class);
            PaySuccessConfigBean configBean = JSON.parseObject(config, PaySuccessConfigBean.class);
            List<PaySuccessConfigBean.Img> imgs = configBean.imgs;
            List<PaySuccessConfigBean.Item> items = configBean.items;
            PaySuccessConfigBean.InstallmentBean installmentBean = configBean.installment;
            headerAdapter.setImgs(imgs);
            // isLeka is passed as the installment page number; the installment row shows only when
            // it is 1.
            headerAdapter.setInstallment(installmentBean, isLeka);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides loading, hands the pay info to the header and rebinds it, takes recItems ids for the
     * recommendation context, then starts the first recommendation page, so the recItems ids must
     * be set before that call.
     */
    private void bindInfo(PaySuccessInfo paySuccessInfo) {
        loadingView.setVisibility(View.GONE);
        headerAdapter.setPayInfo(paySuccessInfo, pagSuccessMap);
        headerAdapter.notifyDataSetChanged();
        if (paySuccessInfo != null && null != pagSuccessMap && pagSuccessMap.get("recItems") != null) {
            recItemIds = pagSuccessMap.get("recItems").getItemIds();
        }
        // Every pay-success reply with data restarts recommendations at page 1.
        loadRecommendations(RESET_PAGE);
        PrReporter.report("ORDER_SUCCESS");
    }

    /**
     * Builds pagSuccessMap by type, skipping modules with an empty type; a later module with the
     * same type replaces an earlier one. An empty module list leaves pagSuccessMap unchanged, null
     * on a first reply.
     */
    private void collectModules(PaySuccessInfo data) {//存储pagSuccessMap，因为需要各种modules
        List<PaySuccessInfoModules> paySuccessInfoModules = data.getModuleList();
        if (!CollectionUtil.isEmpty(paySuccessInfoModules)) {
            pagSuccessMap = new HashMap<>();
            for (PaySuccessInfoModules paySuccessInfoModule : paySuccessInfoModules) {
                if (!TextUtils.isEmpty(paySuccessInfoModule.getType())) {
                    pagSuccessMap.put(paySuccessInfoModule.getType(), paySuccessInfoModule);
                }
            }

            if (null != pagSuccessMap && pagSuccessMap.size() > 0) {
                // The holder reads modules from data.paySuccessMap, so this copy is how followShop
                // reaches bindShopState.
                data.paySuccessMap = pagSuccessMap;
            }
        }
    }

    /**
     * Reads the is_first_buy flag without blocking: missing or false shows the first-buy dialog;
     * only true moves on to the special-follow check.
     */
    private void checkFirstBuy() {
        PreferenceUtil.getBooleanAsync(PaySuccessActivity.this, "is_first_buy", false, new PreferenceUtil.ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean firstBuy) {
                // Showing the first-buy dialog ends the chain for this visit, so the
                // special-follow dialog can appear only once the flag has been stored.
                if (null == firstBuy || !firstBuy) {
                    showFirstBuyDialog();
                } else {
                    followSpecialShops();
                }
            }
        });
    }

    /**
     * Shows the special-follow dialog only when the specialFollowShop module has a non-empty shop
     * id list.
     */
    private void followSpecialShops() {
        if (null != pagSuccessMap && pagSuccessMap.size() > 0) {
            PaySuccessInfoModules specialFollowShop = pagSuccessMap.get("specialFollowShop");
            if (null != specialFollowShop && !CollectionUtil.isEmpty(specialFollowShop.getShopIds())) {
                showSpecialFollowDialog(pagSuccessMap.get("specialFollowShop").getShopIds());
            }
        }
    }

    /**
     * Uses the prompt text and falls back to the default prompt when loading it throws.
     */
    private void showFirstBuyDialog() {
        CharSequence msg = "";
        try {
            msg = getText(R.string.lib_transaction_prompt);
        } catch (Exception e) {
            msg = getText(R.string.lib_transaction_prompt_default);
            LoggerFactory.getLogger("WdTransaction").w(e.getMessage(), e);
        }
        CommonDialog.newInstance()
                .setBodyText(msg)
                .setCommonButtonTextById(this, R.string.lib_transaction_got)
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is stored only when the button is tapped, so if the dialog goes
                        // away another way the prompt returns on a later payment.
                        PreferenceUtil.putBoolean(PaySuccessActivity.this, "is_first_buy", true);
                    }
                })
                .showDialog(this);
    }

    /**
     * Logs the dialog's display with the joined shop ids, then on confirm sends one
     * special-attention request per id. The join skips empty ids only until the first non-empty
     * one: ["", "a", "b"] gives "a_b", ["a", "", "b"] gives "a__b".
     */
    private void showSpecialFollowDialog(List<String> shopIds) {
        shopParams = new HashMap<>();
        String shopId = "";
        if (!CollectionUtil.isEmpty(shopIds)) {
            for (int i = 0; i < shopIds.size(); i++) {
                if (TextUtils.isEmpty(shopId)) {
                    shopId = shopIds.get(i);
                } else {
                    shopId = shopId + "_" +shopIds.get(i);
                }
            }

        }
        shopParams.put("shopId", shopId);
        WDUT.commitClickEvent("popup_focus_up", shopParams);
        CommonDialog.newInstance()
                .setBodyText("你已在该家店铺购买超过2次了，开启特别关注，及时接收店铺上新提醒")
                .setCommonButtonText("确认")
                .setLeftButtonText("取消")
                .setOnLeftClickListener(new CommonDialog.OnLeftClickListener() {
                    @Override
                    public void onClick(View v) {
                        WDUT.commitClickEvent("popup_focus_cancel", shopParams);
                    }
                })
                .setCommonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WDUT.commitClickEvent("popup_focus_focus", shopParams);
                        // Confirm logs its event and then sends the requests; cancel only logs.
                        requestSpecialAttention(shopIds);
                    }
                })
                .showDialog(this);
    }

    /**
     * One request per non-empty shop id, each independent; both success and failure replies are
     * ignored.
     */
    private void requestSpecialAttention(List<String> shopIds) {
        if (null != shopIds && shopIds.size() > 0) {
            for (String shopId : shopIds) {
                if (!TextUtils.isEmpty(shopId)) {
                    SpecialAttentionRequest req = new SpecialAttentionRequest();
                    req.shopId = shopId;
                    ThorCallback<Boolean> callback = new ThorCallback<Boolean>() {
                        @Override
                        public void onSuccess(ThorStatus thorStatus, Boolean data) {
                            handleAttention(thorStatus, data);
                        }

                        public void handleAttention(ThorStatus thorStatus, Boolean data) {
                        }

                        @Override
                        public void onFailure(ThorException error) {

                        }
                    };
                    ThorService.getPayThorServer().specialAttention(req, callback);
                }
            }
        }
    }

    /**
     * Sends the batch collect whenever the page pauses while the box is checked and there are shop
     * ids, so each pause in that state sends the request again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (collectChecked && !CollectionUtil.isEmpty(collectShopIds)) {
            CollectShopReq req = new CollectShopReq();
            req.shopIds = collectShopIds;
            ThorCallback<CollectShopDTO> callback = new ThorCallback<CollectShopDTO>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, CollectShopDTO data) {
                    handleBatchResult(thorStatus, data);
                }

                public void handleBatchResult(ThorStatus thorStatus, CollectShopDTO data) {
                    LoggerFactory.getLogger("WdTransaction").i("batchCollectShop SUCCESS:" + data.success);
                }

                @Override
                public void onFailure(ThorException error) {
                    LoggerFactory.getLogger("WdTransaction").w("batchCollectShop ERROR:" + error.getDescription());
                }
            };
            ThorService.getPayThorServer().batchCollectShop(req, callback);

        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static collect state so it does not carry over to the next page instance.
        super.onDestroy();
        collectChecked = false;
        collectShopIds = null;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the share overlay if it is showing; only the next back leaves the
        // page.
        if (shareAlertShown && reduceBgView != null) {
            shareAlertShown = false;
            reduceBgView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Single-row adapter for the header. It only stores values passed in by the activity, and each
     * bind hands them all to the holder in one pass, so setters have no effect on screen until
     * notifyDataSetChanged.
     */
    public static class PaySuccessAdapter extends DelegateAdapter.Adapter {
        public static final int VIEW_TYPE_HEADER = 108;
        private PayQueryInfo queryInfo;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHeaderViewHolder((PaySuccessViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHeaderViewHolder(parent, viewType);
        }

        private PaySuccessConfig config;
        private PaySuccessInfo payInfo;
        private List<PaySuccessConfigBean.Img> imgs;
        /**
         * Installment data and its page number; bindPrice shows the installment row only when
         * pageNo is 1 and this bean is non-null.
         */
        PaySuccessConfigBean.InstallmentBean installmentBean;
        int pageNo;
        private PayReduceResponse reduceResponse;
        private Pair<String, Boolean> orderPair;
        private String sourceTag;
        private String paidAmount, randomAmount;
        private final boolean newStyle;

        public PaySuccessAdapter(boolean newStyle) {
            this.newStyle = newStyle;
        }

        public PaySuccessConfig getConfig() {
            return config;
        }

        public void setConfig(PaySuccessConfig config) {
            this.config = config;
        }

        /**
         * Only the info is kept; the holder reads the module map through info.paySuccessMap, which
         * collectModules fills.
         */
        public void setPayInfo(PaySuccessInfo info, Map<String, PaySuccessInfoModules> paySuccessMap) {

            this.payInfo = info;
        }

        public void setQueryInfo(PayQueryInfo data) {
            this.queryInfo = data;
        }

        public void setAmounts(String paidAmount, String randomAmount) {
            this.paidAmount = paidAmount;
            this.randomAmount = randomAmount;

        }

        public void setImgs(List<PaySuccessConfigBean.Img> imgs) {
            this.imgs = imgs;
        }

        public void setInstallment(PaySuccessConfigBean.InstallmentBean installmentBean, int pageNo) {
            this.installmentBean = installmentBean;
            this.pageNo = pageNo;
        }

        public void setReduceResponse(PayReduceResponse response) {
            this.reduceResponse = response;
        }

        public void setOrderPair(Pair<String, Boolean> orderPair) {
            this.orderPair = orderPair;
        }

        public void setSourceTag(String path) {
            this.sourceTag = path;
        }

        /**
         * Every bind refreshes all header parts from the stored values. The checkbox listener is
         * attached after bindShopState has set the box, so on the first bind that programmatic
         * check does not go through a listener; on later binds the older listener receives the
         * same value it is set to.
         */
        public void bindHeaderViewHolder(PaySuccessViewHolder holder, int position) {
            holder.bindHeader(imgs, reduceResponse);
            holder.bindShopState(payInfo);
            holder.bindGoodsCode(queryInfo);
            holder.bindWeChat(queryInfo);
            holder.bindCollect(orderPair);
            holder.bindGoMainPage(sourceTag);
            holder.bindPrice(paidAmount, randomAmount, installmentBean, pageNo);
            holder.collectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    collectChecked = isChecked;
                }
            });
        }

        /**
         * Picks the new or old header layout by newStyle; the holder it builds starts its banner
         * request at once.
         */
        public PaySuccessViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(newStyle ? R.layout.lib_transaction_activity_pay_success_header_new_style : R.layout.lib_transaction_activity_pay_success_header, parent, false);
            return new PaySuccessViewHolder(view, newStyle);
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }

        @Override
        public int getItemCount() {
            // Always exactly one header row.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_HEADER;
        }
    }

    /**
     * Holds the header row's views and binds each part; several binders return early on null input
     * and then leave those views as they were.
     */
    public static class PaySuccessViewHolder extends RecyclerView.ViewHolder {
        private AppCompatCheckBox collectCheckBox;
        private TextView payCompleteText;
        private LinearLayout priceLayout;
        private WDPriceTextView payPriceView;
        private TextView randomReduceText;
        private TextView installmentText;
        private LinearLayout imgConfigLayout;//图片配置、满减广告、图文配置；
        private RelativeLayout goodsCodeView;
        private TextView goodsCodeText;
        private ConsumerAccumulateView wechatView;
        private TransformerADView adView1, adView2;
        private final boolean newStyle;


        public PaySuccessViewHolder(View itemView, boolean newStyle) {
            super(itemView);
            this.newStyle = newStyle;
            collectCheckBox = itemView.findViewById(R.id.checkbox_collect_shop);
            payCompleteText = itemView.findViewById(R.id.pay_complete);
            priceLayout = itemView.findViewById(R.id.ll_pay_price);
            payPriceView = itemView.findViewById(R.id.pay_price);
            randomReduceText = itemView.findViewById(R.id.pay_random_reduce);
            installmentText = itemView.findViewById(R.id.installment);
            imgConfigLayout = itemView.findViewById(R.id.img_config_layout);
            goodsCodeView = itemView.findViewById(R.id.get_goods_code_view);
            goodsCodeText = itemView.findViewById(R.id.get_goods_code);
            wechatView = itemView.findViewById(R.id.contact_wechat_view);
            adView1 = (TransformerADView) itemView.findViewById(R.id.transformview1);
            adView2 = (TransformerADView) itemView.findViewById(R.id.transformview2);
            // Banners are requested once per holder, when it is created, not on each bind.
            loadCybertronBanners();
        }

        /**
         * Requests both banner spaces in one call, passing the activity's array params when it is
         * a DefaultActivity. For each space only the first data entry is used: "common" renders an
         * image with click and exposure tracking, "h5" renders a web view of its redirect URL, and
         * anything else, missing data or failure hides that view.
         */
        private void loadCybertronBanners() {
            TransformerBehaviorInZhugeRequest request = TransformerBehaviorInZhugeRequest.create(itemView.getContext() instanceof DefaultActivity
                    ? ((DefaultActivity) itemView.getContext()).getArrayParams() : null, PAY_SUCCCESS_CYBERTRON_SPACE, PAY_SUCCCESS_CYBERTRON_SPACE_2);
            PoseidonService poseidonService = ThorManager.getInstance().getService(PoseidonService.class);

            poseidonService.getBehaviorTransformersInfoInZunGe(request, new ThorCallback<TransformerBehaviorResp>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, TransformerBehaviorResp data) {
                    onBanners(thorStatus, data);

                }

                public void onBanners(ThorStatus thorStatus, TransformerBehaviorResp data) {
                    if (null != data && null != data.data) {
                        com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerResp.Data1 eachSpaceData = data.data.get(PAY_SUCCCESS_CYBERTRON_SPACE);
                        // The first entry must exist and carry a non-empty sourceType, or adView1
                        // is hidden.
                        if (eachSpaceData != null && !CollectionUtil.isEmpty(eachSpaceData.dataList) && null != eachSpaceData.dataList.get(0).renderDataJson && !TextUtils.isEmpty(eachSpaceData.dataList.get(0).renderDataJson.sourceType)) {
                            if ("common".equals(eachSpaceData.dataList.get(0).renderDataJson.sourceType)) {
                                adView1.setVisibility(View.VISIBLE);
                                // Side padding is half of 48/750 of the screen width: for 1080px,
                                // 1080 × 48 / 750 = 69.12, halved and truncated to 34.
                                int padding = (int) ((AppUtil.getScreenWidth(AppUtil.getAppContext()) * 48 / 750F) / 2);
                                adView1.setPadding(padding, 0, padding, 0);
                                adView1.renderImage(eachSpaceData.dataList.get(0).renderImage, eachSpaceData.dataList.get(0).redirectUrl);
                                adView1.setBannerClickListener(new BannerClickListener() {
                                    @Override
                                    public void onClick() {
                                        Map<String, String> args = new HashMap<>();
                                        args.put("actionName", "rs_banner");
                                        args.put("url", eachSpaceData.dataList.get(0).redirectUrl);
                                        if (!TextUtils.isEmpty(eachSpaceData.dataList.get(0).materialId)) {
                                            args.put("materialId", eachSpaceData.dataList.get(0).materialId);
                                        }
                                        if (!TextUtils.isEmpty(eachSpaceData.dataList.get(0).materialKey)) {
                                            args.put("materialKey", eachSpaceData.dataList.get(0).materialKey);
                                        }
                                        WDUT.commitClickEvent("activityBanner", args);
                                    }
                                });
                                // The exposure trace is committed once, when the image is
                                // rendered, with the same material fields as the click event.
                                TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder();
                                Map args = new HashMap();
                                args.put("actionName", "rs_banner");
                                if (!TextUtils.isEmpty(eachSpaceData.dataList.get(0).materialId)) {
                                    args.put("materialId", eachSpaceData.dataList.get(0).materialId);
                                }
                                if (!TextUtils.isEmpty(eachSpaceData.dataList.get(0).materialKey)) {
                                    args.put("materialKey", eachSpaceData.dataList.get(0).materialKey);
                                }
                                traceBuilder.setEventId(2201);
                                traceBuilder.setPage("pay_success");
                                traceBuilder.setArg1("activityBanner");
                                traceBuilder.setArgs(args);
                                WDUT.commitEvent(traceBuilder);
                            } else if ("h5".equals(eachSpaceData.dataList.get(0).renderDataJson.sourceType)) {
                                adView1.setVisibility(View.VISIBLE);
                                adView1.renderWebView(eachSpaceData.dataList.get(0).redirectUrl);
                            } else {
                                adView1.setVisibility(View.GONE);
                            }
                        } else {
                            adView1.setVisibility(View.GONE);
                        }
                        // Same handling as the first space, but into adView2 with its own click
                        // event name and extra bottom padding.
                        com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerResp.Data1 eachSpaceData2 = data.data.get(PAY_SUCCCESS_CYBERTRON_SPACE_2);
                        if (eachSpaceData2 != null && !CollectionUtil.isEmpty(eachSpaceData2.dataList) && null != eachSpaceData2.dataList.get(0).renderDataJson && !TextUtils.isEmpty(eachSpaceData2.dataList.get(0).renderDataJson.sourceType)) {
                            if ("common".equals(eachSpaceData2.dataList.get(0).renderDataJson.sourceType)) {
                                adView2.setVisibility(View.VISIBLE);
                                int padding = (int) ((AppUtil.getScreenWidth(AppUtil.getAppContext()) * 48 / 750F) / 2);
                                // For 1080px: 1080 × 216 / 750 = 311.04, × 18 / 216 = 25.92,
                                // truncated to 25 bottom padding.
                                int bottom = (int) (AppUtil.getScreenWidth(AppUtil.getAppContext()) * 216 / 750F * 18 / 216F);
                                adView2.setPadding(padding, 0, padding, bottom);
                                adView2.renderImage(eachSpaceData2.dataList.get(0).renderImage, eachSpaceData2.dataList.get(0).redirectUrl);
                                adView2.setBannerClickListener(new BannerClickListener() {
                                    @Override
                                    public void onClick() {
                                        Map<String, String> args = new HashMap<>();
                                        args.put("actionName", "rs_banner");
                                        args.put("url", eachSpaceData2.dataList.get(0).redirectUrl);
                                        if (!TextUtils.isEmpty(eachSpaceData2.dataList.get(0).materialId)) {
                                            args.put("materialId", eachSpaceData2.dataList.get(0).materialId);
                                        }
                                        if (!TextUtils.isEmpty(eachSpaceData2.dataList.get(0).materialKey)) {
                                            args.put("materialKey", eachSpaceData2.dataList.get(0).materialKey);
                                        }
                                        WDUT.commitClickEvent("finance_banner", args);
                                    }
                                });
                                TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder();
                                Map args = new HashMap();
                                args.put("actionName", "rs_banner");
                                if (!TextUtils.isEmpty(eachSpaceData2.dataList.get(0).materialId)) {
                                    args.put("materialId", eachSpaceData2.dataList.get(0).materialId);
                                }
                                if (!TextUtils.isEmpty(eachSpaceData2.dataList.get(0).materialKey)) {
                                    args.put("materialKey", eachSpaceData2.dataList.get(0).materialKey);
                                }
                                traceBuilder.setEventId(2201);
                                traceBuilder.setPage("pay_success");
                                traceBuilder.setArg1("finance_banner");
                                traceBuilder.setArgs(args);
                                WDUT.commitEvent(traceBuilder);
                            } else if ("h5".equals(eachSpaceData2.dataList.get(0).renderDataJson.sourceType)) {
                                adView2.setVisibility(View.VISIBLE);
                                adView2.renderWebView(eachSpaceData2.dataList.get(0).redirectUrl);
                            } else {
                                adView2.setVisibility(View.GONE);
                            }
                        } else {
                            adView2.setVisibility(View.GONE);
                        }
                    } else {
                        // A reply without data hides both banners.
                        adView1.setVisibility(View.GONE);
                        adView2.setVisibility(View.GONE);
                    }


                }

                @Override
                public void onFailure(ThorException error) {
                    adView1.setVisibility(View.GONE);
                    adView2.setVisibility(View.GONE);

                }
            });
        }

        /**
         * Shows the price row only with a paid amount, the random-reduce text only with both
         * amounts, and the installment row only when pageNo is 1 and the bean exists; a config
         * without name or url falls back to a default label and a fixed default page.
         */
        public void bindPrice(String paidAmount, String randomAmount, PaySuccessConfigBean.InstallmentBean installmentBean, int pageNo) {
            if (!TextUtils.isEmpty(paidAmount)) {
                priceLayout.setVisibility(View.VISIBLE);
                SpannableStringBuilder styledText = new SpannableStringBuilder(payPriceView.getContext().getResources().getString(R.string.lib_transaction_yuan));
                styledText.append(paidAmount);
                // The first character, from the yuan resource, is 12sp and all that follows is
                // 21sp; for an amount "12.50" the digits render at 21sp after the 12sp prefix.
                styledText.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new AbsoluteSizeSpan(21, true), 1, styledText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                payPriceView.setText(styledText);
            } else {
                priceLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(randomAmount) && !TextUtils.isEmpty(paidAmount)) {
                randomReduceText.setVisibility(View.VISIBLE);
                randomReduceText.setText("支付随机立减" + randomReduceText.getContext().getResources().getString(R.string.lib_transaction_yuan) + randomAmount);
            } else {
                randomReduceText.setVisibility(View.GONE);
            }

            if (pageNo == 1 && installmentBean != null) {
                installmentText.setVisibility(View.VISIBLE);
                installmentText.setText(TextUtils.isEmpty(installmentBean.name) ? "查看我的分期还款详情" : installmentBean.name);
                installmentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Nav.from(v.getContext()).toUri(TextUtils.isEmpty(installmentBean.url) ? "https://pay.example/pay-h5/financial-h5/index.html#/" : installmentBean.url);
                    }
                });
            } else {
                installmentText.setVisibility(View.GONE);
            }
        }

        /**
         * A null pair leaves payCompleteText without a click listener, so the order button does
         * nothing.
         */
        public void bindCollect(Pair<String, Boolean> orderPair) {
            if (orderPair == null) {
                return;
            }
            payCompleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFindOrderClick(v, orderPair);
                }
            });
        }

        /**
         * The path is stored as given and decoded only when tapped.
         */
        public void bindGoMainPage(final String path) {
            itemView.findViewById(R.id.txt_go_main_page).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goMainPage(path);
                }
            });
        }

        /**
         * The pickup-code row shows only for self-delivery orders that have a detail URL; tapping
         * it opens that URL and logs it. A null info leaves the row's visibility unchanged.
         */
        public void bindGoodsCode(final PayQueryInfo info) {
            if (info == null) {
                return;
            }
            if (info.is_self_delivery == 1 && info.self_delivery_info != null && !TextUtils.isEmpty(info.self_delivery_info.detail_url)) {
                goodsCodeView.setVisibility(View.VISIBLE);
                // Code 0 shows the "being generated" text instead, and the row stays tappable.
                if (info.self_delivery_info.code != 0) {
                    String code = info.self_delivery_info.code + "";
                    // group the code into blocks of four digits
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i < code.length(); i++) {
                        char c = code.charAt(i);
                        text.append(c);
                        // For code 123456789 the text becomes "1234  5678  9": two spaces after
                        // every fourth digit.
                        if ((i + 1) % 4 == 0 && i != 0) {
                            text.append("  ");
                        }
                    }
                    goodsCodeText.setText(text);
                } else {
                    goodsCodeText.setText("生成中...点击查看");
                }

                goodsCodeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Nav.from(v.getContext()).toUri(info.self_delivery_info.detail_url);
                        Map<String, String> args = new HashMap<>(1);
                        args.put("url", info.self_delivery_info.detail_url + "");
                        WDUT.commitClickEvent("lading_code", args);
                    }
                });

            } else {
                goodsCodeView.setVisibility(View.GONE);
            }
        }

        /**
         * Takes the followShop ids into the static collectShopIds, shows the order detail and
         * collect views, sets the checkbox, and tags payCompleteText with the info for
         * onFindOrderClick. A reply without a followShop module keeps the ids already stored.
         */
        public void bindShopState(PaySuccessInfo info) {
            if (info == null) {
                return;
            }
            // Captured before setCollectShopIds replaces the static list, so the check below can
            // tell a first arrival of ids from a later rebind.
            List previousShopIds = collectShopIds;
            Map<String, PaySuccessInfoModules> pagSuccessMap = info.paySuccessMap;
            if (null != pagSuccessMap) {
                PaySuccessInfoModules followShopModules = pagSuccessMap.get("followShop");
                if (null != followShopModules) {
                    setCollectShopIds(followShopModules.getShopIds());
                }
            }
            itemView.findViewById(R.id.order_detail).setVisibility(View.VISIBLE);
            itemView.setVisibility(View.VISIBLE);
            // When there are shop ids, the collect box is first shown checked and later rebinds
            // keep the user's choice, so leaving the page collects those shops unless the user
            // unticks it.
            if (CollectionUtil.isEmpty(collectShopIds)) {
                itemView.findViewById(R.id.collect_layout).setVisibility(View.GONE);
                collectChecked = false;
            } else {
                itemView.findViewById(R.id.collect_layout).setVisibility(View.VISIBLE);
                if (CollectionUtil.isEmpty(previousShopIds)) {
                    collectChecked = true;
                }
                collectCheckBox.setChecked(collectChecked);
            }
            // onFindOrderClick reads the pay info back from this tag; until a bind sets it the tag
            // is null.
            payCompleteText.setTag(info);
        }

        /**
         * Opens the order list when orderPair says several orders or when there is no redirect
         * URL, and the info's redirect URL otherwise. Whatever happens, including a null tag or a
         * failed navigation, the page then finishes and the click is tracked.
         */
        private void onFindOrderClick(View v, Pair<String, Boolean> orderPair) {
            PaySuccessInfo buyerInfo = (PaySuccessInfo) v.getTag();
            if (buyerInfo != null) {
                try {
                    String redirectUrl;
                    // && binds tighter than ||, so this reads (orderPair != null && second) ||
                    // empty redirect URL.
                    if (orderPair != null && orderPair.second || TextUtils.isEmpty(buyerInfo.getRedirectUrl())) {//如果为多笔订单，跳转订单列表
                        redirectUrl = "weidianbuyer://wdb/order_list?type=0";
                        Nav.from(itemView.getContext()).toUri(redirectUrl);
                    } else {
                        redirectUrl = buyerInfo.getRedirectUrl();
                        Nav.from(itemView.getContext()).toUri(redirectUrl);
                    }

                } catch (Exception e) {
                    LoggerFactory.getLogger("WdTransaction").w(e.getMessage(), e);
                }
            }
            if (itemView.getContext() instanceof Activity) {
                ((Activity) itemView.getContext()).finish();
            }
            WDUT.trackClickEvent("pay_success_find_order");
        }

        /**
         * The page finishes after navigating; an encoding exception skips navigation but still
         * finishes.
         */
        private void goMainPage(String path) {
            try {
                Nav.from(itemView.getContext()).toUri(URLDecoder.decode(path, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (itemView.getContext() instanceof Activity) {
                ((Activity) itemView.getContext()).finish();
            }
        }

        /**
         * Adds one image per config entry with a non-empty URL; with no usable entries the layout
         * stays as bindHeader left it, empty.
         */
        private void addConfigImages(List<PaySuccessConfigBean.Img> imgs) {
            if (imgs == null || imgs.isEmpty()) {
                imgConfigLayout.setVisibility(View.GONE);
                return;
            }
            for (int i = 0; i < imgs.size(); i++) {
                final PaySuccessConfigBean.Img img = imgs.get(i);
                if (img == null || TextUtils.isEmpty(img.imgUrl)) {
                    continue;
                }
                WdImageView imageView = new WdImageView(itemView.getContext());
                imageView.showImgWithUri(img.imgUrl);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigation uses the application-wide context from WdTransaction, not the
                        // activity.
                        Nav.from(WdTransaction.getInstance().getContext()).toUri(img.jumpUrl);
                    }
                });
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);

                // Each image is a third of the system display width high, 360px on a 1080px
                // screen.
                imgConfigLayout.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Resources.getSystem().getDisplayMetrics().widthPixels / 3));
                imgConfigLayout.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Adds the reduce banner, when the reply carries an image URL, as a white-backed image
         * that opens the same five-channel share dialog as the overlay.
         */
        private void addReduceImage(final PayReduceResponse responseText) {

            if (null != responseText && !TextUtils.isEmpty(responseText.imgUrl)) {
                WdImageView imageView = new WdImageView(itemView.getContext());
                imageView.showImgWithUri(responseText.imgUrl);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WDUT.commitClickEvent("banner_share");
                        ShareDialog.ShareItem[] shareItems = {ShareDialog.getShareItem(1), ShareDialog.getShareItem(2)
                                , ShareDialog.getShareItem(3), ShareDialog.getShareItem(4)
                                , ShareDialog.getShareItem(5)};
                        ShareDialog shareDialog = new ShareDialog(itemView.getContext(), shareItems, new ShareDialog.OnShareListener() {
                            @Override
                            public void onShare(int shareType) {
                                ShareJump.share(itemView.getContext(),
                                        responseText.shareTitle,
                                        responseText.shareContent,
                                        responseText.shareIconUrl,
                                        responseText.shareUrl, shareType);
                            }
                        });
                        shareDialog.show();
                    }
                });
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
                imageView.setBackgroundColor(0xFFFFFFFF);
                // Index 0 puts the reduce banner above the config images added just before.
                imgConfigLayout.addView(imageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Resources.getSystem().getDisplayMetrics().widthPixels / 3));
                imgConfigLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Clears the layout first so rebinding does not stack duplicate images, then adds config
         * images and finally the reduce banner at the top.
         */
        public void bindHeader(List<PaySuccessConfigBean.Img> imgs, PayReduceResponse responseText) {
            if (imgConfigLayout != null) {
                imgConfigLayout.removeAllViews();
            }
            addConfigImages(imgs);
            addReduceImage(responseText);
        }

        /**
         * Hides the contact card without contact data; otherwise sets its padding (9dp vertical in
         * the new style, 18dp in the old, 12dp sides in both), the name size and the data.
         */
        public void bindWeChat(PayQueryInfo info) {
            if (info == null || info.weChatInfo == null) {
                wechatView.setVisibility(View.GONE);
            } else {
                wechatView.setVisibility(View.VISIBLE);
                if (newStyle) {
                    wechatView.setPadding(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9));
                } else
                    wechatView.setPadding(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 18), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 12), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 18));
                wechatView.setDisplayNameTextSize(14);
                wechatView.setData(info.weChatInfo);
            }
        }
    }

    /**
     * Builds the popup as a view added straight to the window's decor root, not as a dialog, so it
     * sits over the whole page until a tap on its image or close button removes it.
     */
    private void showPopupDialog(String img, final String popupLink) {

        final View view = LayoutInflater.from(this).inflate(R.layout.lib_transaction_pay_success_dialog_layout, null);

        WdImageView imageView = view.findViewById(R.id.content_img);

        // The image URL from the togetherBuy or issueCoupon module.
        imageView.load(img);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the link through HybridClient, removes the overlay, then logs the hide
                // event and a click event with the target link.
                HybridClient.request(v.getContext(), popupLink);
                ((ViewGroup) getWindow().getDecorView().getRootView()).removeView(view);
                Map<String, String> args = new HashMap<>();
                args.put("url", img);
                args.put("popupLink", popupLink);
                args.put("actionName", "rs_popup");
                WDUT.commitEvent(new TraceInfo.TraceBuilder().setArg1("page_hidden").setArgs(args).setEventId(7001));
                Map<String, String> args1 = new HashMap<>();
                args1.put("toUrl", popupLink);
                WDUT.commitEvent(new TraceInfo.TraceBuilder().setArg1("trick").setArgs(args1).setEventId(2101));

            }
        });
        ((ViewGroup) getWindow().getDecorView().getRootView()).addView(view);

        // Closing removes the overlay and logs only the hide event, without following the link.
        view.findViewById(R.id.close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getWindow().getDecorView().getRootView()).removeView(view);
                Map<String, String> args = new HashMap<>();
                args.put("url", img);
                args.put("popupLink", popupLink);
                args.put("actionName", "rs_popup");
                WDUT.commitEvent(new TraceInfo.TraceBuilder().setArg1("page_hidden").setArgs(args).setEventId(7001));
            }
        });

        // swallow clicks so they do not reach the page below the popup
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


    }

    /**
     * ActivityStore is told before the normal finish runs.
     */
    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each start path reports to ActivityStore; this one and startActivityForResult report
        // after the start call.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // Unlike the other start overrides, this one reports before calling super.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
