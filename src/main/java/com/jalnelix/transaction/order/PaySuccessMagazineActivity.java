/*
 * Shows the page after a successful payment: a magazine or badge header on top, followed by an
 * endless list of recommended items. Order ids and magazine item ids come from the launch intent.
 * Loading runs as a fixed chain: the magazine request fills the header, then the order-detail
 * request supplies the recommendation context and the header's jump link, then the first
 * recommendation page loads. Later pages load as the list scrolls. The header, recommendation
 * list, load-more placeholder and end footer are sub-adapters stacked in one DelegateAdapter, in
 * that order. Their state is shared through the page counter, the hasMoreData flag and the
 * recommendation adapter fields.
 */
package com.jalnelix.transaction.order;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.lib.utils.ScreenUtils;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.recommend.model.request.GuessYouLikeReq;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendResp;
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendExposedUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FontUtils;
import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.RecycleViewOnScrollListener;
import com.jalnelix.login.WdLogin;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.cart.EndlessScrollListener;
import com.jalnelix.transaction.cart.adapter.cart.LoadMoreAdapter;
import com.jalnelix.transaction.cart.adapter.cart.OtherCartAdapter;
import com.jalnelix.transaction.cart.adapter.cart.RecommendAdapter;
import com.jalnelix.transaction.order.magazine.MagazineHeaderView;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.nav.NavHelper;
import com.jalnelix.transaction.util.nav.NavLink;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.pay.model.MagazineItemInfo;
import com.jalnelix.transaction.vap.pay.model.PayOrderDetailInfoReq;
import com.jalnelix.transaction.vap.pay.model.PaySuccessInfo;
import com.jalnelix.transaction.vap.pay.model.PaySuccessInfoModules;
import com.jalnelix.transaction.vap.pay.model.PaySuccessMagazineRequest;
import com.jalnelix.transaction.vap.pay.model.PaySuccessMagazineResponse;
import com.jalnelix.transaction.widget.TransactionLoadingView;
import com.jalnelix.transaction.widget.TransactionRecycleView;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 支付成功-杂志
 */
@NavAuth
public class PaySuccessMagazineActivity extends DefaultActivity {

    public static final String TAG = "PaySuccessStampActivity";

    private View topBar;
    private VIcon backIcon;
    private TextView titleView;
    private TransactionLoadingView loadingView;
    private DelegateAdapter delegateAdapter;
    private TransactionRecycleView recyclerView;
    private RecommendAdapter cartAdapter;
    private MagazineHeaderView headerView;
    private HeaderAdapter headerAdapter;
    private EndlessScrollListener scrollLoader;
    /**
     * Height of the 44dp title bar in pixels; the scroll listener in bindPayInfo divides the
     * scroll offset by it to get the top bar's opacity.
     */
    private float titleBarHeight;

    /**
     * Raw comma-separated order id string from the intent. It is kept unparsed, so entries that
     * fail to parse as longs still reach the order-detail request and the tradeNo page property.
     */
    private String orderIds;
    /**
     * Order ids that parsed as longs. There is always at least one once onCreate passes
     * parseIntentOrders; more than one switches the header to multi-order mode.
     */
    private final List<Long> badgeOrderIds = new ArrayList<>();
    private final List<String> magItems = new ArrayList<>();
    /**
     * Item ids from the first "recItems" module of the order-detail response, joined into the
     * recommendation request's itemContext.
     */
    private final List<String> recItemIds = new ArrayList<>();
    /**
     * Next recommendation page to request. MODE_INITIAL resets it to 1, and every successful
     * response raises it by one, even when that response has no items.
     */
    private int page = 1;
    private LoadMoreAdapter placeholderAdapter = null;
    /**
     * Cleared when a response is null or marked lastPage. Once false, load-more requests stop and
     * the end footer is appended.
     */
    boolean hasMoreData = true;

    private static final int MODE_INITIAL = 0;
    private static final int MODE_RETRY = 1;

    /**
     * If the user is not logged in, this returns after setting the layout without finishing, so no
     * views or requests are set up. An intent without usable order ids finishes the activity.
     * Views must exist before loadMagazine, because its callbacks use the loading view, header and
     * adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_pay_success_magazine);
        WDBStatusBarUtils.setDarkThemeTranslucent(this, 0);
        if (!WdLogin.getInstance().isLogin()) {
            return;
        }
        if (!parseIntentOrders()) {
            finish();
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        markCardPage();
        initViews();
        loadMagazine();
    }

    /**
     * Plays the ribbon Lottie animation from a bundled asset and hides its view when the animation
     * ends, so it doesn't cover the list. It is only called when the magazine response reports a
     * magazine. Each call adds another end listener.
     */
    private void playRibbonAnimation() {
        final LottieAnimationView ribbonView = findViewById(R.id.lottie_ribbon);
        ribbonView.setAnimation("lib_transaction_lottie_magazine_ribbon.zip");
        ribbonView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ribbonView.setVisibility(View.GONE);
            }
        });
        ribbonView.playAnimation();
    }

    /**
     * Starts with a transparent top bar and white back icon and title over the header. The scroll
     * listener in bindPayInfo later fades these to white and black. The status bar spacer is sized
     * to the real status bar height so the content starts below it.
     */
    private void initViews() {
        titleBarHeight = ScreenUtils.dpToPx(this, 44f);

        topBar = findViewById(R.id.topBar);
        topBar.setBackgroundColor(Color.TRANSPARENT);
        backIcon = findViewById(R.id.back);
        backIcon.setIconData("&#xe72e;");
        backIcon.setColor(Color.WHITE);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleView = findViewById(R.id.page_title);
        titleView.setText("支付成功");
        FontUtils.changeViewFont(titleView, Typeface.BOLD);

        View statusView = findViewById(R.id.statusBar);
        ViewGroup.LayoutParams lp = statusView.getLayoutParams();
        lp.height = AppUtil.getStatusHeight(this);
        statusView.setLayoutParams(lp);
        statusView.setBackgroundColor(Color.TRANSPARENT);

        loadingView = findViewById(R.id.loadingView);
        recyclerView = findViewById(R.id.recycler_view);

        initRecycler();
    }

    /**
     * Builds the recycler: an exposure reporter for recommended items, the endless-scroll loader,
     * and a VirtualLayoutManager with a DelegateAdapter whose first sub-adapter is the one-row
     * header.
     */
    private void initRecycler() {
        RecycleViewOnScrollListener rvOnScrollListener = new RecycleViewOnScrollListener(recyclerView);
        rvOnScrollListener.closeExposureFilter();
        rvOnScrollListener.setTriggerRecycleToReport(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int start, int end) {
                if (cartAdapter == null) {
                    return;
                }
                // Positions below recomStart are taken as the header area and skipped, so the rest
                // of the visible range is still reported.
                int footerPos = delegateAdapter.getItemCount() - 1;
                // Example: 25 rows in total with 20 recommended items gives footerPos 24 and
                // recomStart 24 - 21 - 1 = 2.
                int recomStart = footerPos - (cartAdapter.items.size() + 1) - 1;

                for (int i = start; i <= end; i++) {
                    if (i < recomStart) {
                        continue;
                    }
                    try {
                        // Maps the global position to an index inside its own sub-adapter. Any
                        // exception, such as a header or footer row indexing past the items, is
                        // swallowed so the rest of the range is still checked.
                        int absolutePosition = delegateAdapter.findOffsetPosition(i);
                        RecommendItemModel m = cartAdapter.items.get(absolutePosition);
                        // The exposed flag makes each item report at most once, however often it
                        // scrolls back into view.
                        if (m == null || m.exposed) {
                            continue;
                        }
                        if (m.viewType == 1) {
                            TransactionUtil.commitGroupSpoor(m.spoor, null, m.sellerId, m.itemId, i, m.type);
                        } else {
                            RecommendExposedUtil.commitGuessLike(m, i);
                        }
                        m.exposed = true;
                    } catch (Throwable ignore) {
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(rvOnScrollListener);
        scrollLoader = new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int totalItemsCount) {
                // Page is still 1 until the first recommendation response is appended, so
                // scrolling before then can't start a second request alongside the initial one.
                if (page == 1) {
                    return;
                }
                // Marks the loader busy so it doesn't fire again; the recommendation callbacks
                // clear the flag.
                scrollLoader.setLoading(true);
                loadGuessYouLike(MODE_RETRY);
            }
        };
        recyclerView.addOnScrollListener(scrollLoader);

        VirtualLayoutManager lm = new VirtualLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        // The header adapter is added here first, so recommendation, placeholder and footer
        // adapters added later always sit below it.
        delegateAdapter = new DelegateAdapter(lm, false);

        headerView = new MagazineHeaderView(this);
        headerAdapter = new HeaderAdapter(headerView);
        delegateAdapter.addAdapter(headerAdapter);

        recyclerView.setAdapter(delegateAdapter);
    }

    /**
     * First step of the loading chain. Both success and failure go on to loadPayOrderDetail, so
     * recommendations load even when the magazine request fails.
     */
    private void loadMagazine() {
        // Clears the endless loader's remembered item count so its threshold starts from the fresh
        // list.
        scrollLoader.resetPreviousTotal();
        loadingView.showLoading();
        PaySuccessMagazineRequest req = new PaySuccessMagazineRequest();
        req.badgeOrderIds = badgeOrderIds;
        req.magItems = magItems;
        ThorLifecycleCallback callback = new ThorLifecycleCallback<PaySuccessMagazineResponse>(this) {

            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, PaySuccessMagazineResponse resp) {
                handleMagazineResponse(thorStatus, resp);
            }

            public void handleMagazineResponse(ThorStatus thorStatus, final PaySuccessMagazineResponse resp) {
                loadingView.setVisibility(View.GONE);
                // Scheduled before the null check, so the order-detail request still runs 300 ms
                // later when the response body is null.
                headerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadPayOrderDetail();
                    }
                }, 300L);
                if (resp == null) {
                    return;
                }
                if (resp.userItemBadges != null) {
                    // Copies the response-level hiddenOrderInfo onto each badge item so the header
                    // can read it per item.
                    for (MagazineItemInfo itemInfo : resp.userItemBadges) {
                        itemInfo.hiddenOrderInfo = resp.hiddenOrderInfo;
                    }
                }
                bindPayInfo(resp);
                if (resp.hasMagazine()) {
                    playRibbonAnimation();
                }
                // Records the cardSuccess page property as "1" only when a magazine was returned,
                // and as "0" on failure.
                reportCardSuccess(resp.hasMagazine());
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {
                loadingView.setVisibility(View.GONE);
                loadPayOrderDetail();
                reportCardSuccess(false);
            }
        };
        ThorService.getPayThorServer().getPaySuccessMagazineList(req, callback);
    }

    /**
     * Tags the page as a card page for tracking. Failures are ignored so tracking can't break the
     * page.
     */
    private void markCardPage() {
        try {
            HashMap<String, String> m = new HashMap<>();
            m.put("isCard", "1");
            WDUT.appendPageProperty(this, m);
        } catch (Throwable ignore) {
        }
    }

    private void reportCardSuccess(boolean isSuccess) {
        try {
            HashMap<String, String> m = new HashMap<>();
            m.put("cardSuccess", isSuccess ? "1" : "0");
            WDUT.appendPageProperty(this, m);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Second step of the chain. Every outcome (null body, success or failure) ends in
     * loadGuessYouLike(MODE_INITIAL).
     */
    private void loadPayOrderDetail() {
        PayOrderDetailInfoReq req = new PayOrderDetailInfoReq();
        req.orderIds = orderIds;
        ThorLifecycleCallback callback = new ThorLifecycleCallback<PaySuccessInfo>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, PaySuccessInfo paySuccessInfo) {
                handlePaySuccessInfo(thorStatus, paySuccessInfo);
            }

            public void handlePaySuccessInfo(ThorStatus ignoredThorStatus, PaySuccessInfo successInfo) {
                if (successInfo == null) {
                    loadGuessYouLike(MODE_INITIAL);
                    return;
                }
                List<PaySuccessInfoModules> modules = successInfo.getModuleList();
                if (modules != null) {
                    for (PaySuccessInfoModules module : modules) {
                        // Only the first module whose type is "recItems" contributes ids; the
                        // break skips any later ones.
                        if (Objects.equals(module.getType(), "recItems")) {
                            if (module.getItemIds() != null) {
                                recItemIds.addAll(module.getItemIds());
                            }
                            break;
                        }
                    }
                }
                headerView.setJumpOrderUrl(successInfo.getRedirectUrl());
                loadGuessYouLike(MODE_INITIAL);
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {
                loadGuessYouLike(MODE_INITIAL);
            }
        };
        ThorService.getPayThorServer().getPayOrderDetail(req, callback);
    }

    /**
     * Binds the magazine response to the header and redraws it. It also adds the listener that
     * fades the top bar as the list scrolls.
     */
    private void bindPayInfo(PaySuccessMagazineResponse resp) {
        headerView.setPayInfo(resp);
        headerView.setMultiOrder(badgeOrderIds.size() > 1);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Does nothing until the header has been measured.
                if (headerView.getHeight() <= 0) {
                    return;
                }
                // Opacity reaches 1 after a quarter of the title bar height. Example: at 3x
                // density the bar is 132 px, so a 16.5 px offset gives alpha 0.5 and 33 px gives
                // full white. Up to 0.5 the status bar keeps its dark theme; above that it
                // switches to light, while the icon and title colors blend from white toward
                // black.
                float alpha = recyclerView.computeVerticalScrollOffset() / titleBarHeight * 4f;
                if (alpha > 1) {
                    alpha = 1f;
                }
                if (alpha < 1) {
                    if (alpha <= 0.5) {
                        WDBStatusBarUtils.setDarkThemeTranslucent(PaySuccessMagazineActivity.this, 0);
                    } else {
                        WDBStatusBarUtils.setLightThemeTranslucent(PaySuccessMagazineActivity.this, 0);
                    }
                    int color = ScrollUtils.mixColors(Color.WHITE, Color.BLACK, alpha);
                    backIcon.setColor(color);
                    titleView.setTextColor(color);
                    topBar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, Color.WHITE));
                } else {
                    WDBStatusBarUtils.setLightThemeTranslucent(PaySuccessMagazineActivity.this, 0);
                    backIcon.setColor(Color.BLACK);
                    titleView.setTextColor(Color.BLACK);
                    topBar.setBackgroundColor(Color.WHITE);
                }
            }
        });
        headerAdapter.notifyDataSetChanged();
    }

    /**
     * MODE_INITIAL starts from page 1 and allows more data. MODE_RETRY loads the next page and
     * shows the load-more placeholder at the list's end while the request runs. The mode is
     * captured by the callback to decide whether to remove that placeholder.
     */
    private void loadGuessYouLike(int mode) {
        if (mode == MODE_INITIAL) {
            page = 1;
            hasMoreData = true;
        } else if (hasMoreData) {
            if (placeholderAdapter == null) {
                // Created once and re-added for each later page; both callbacks remove it again in
                // retry mode.
                placeholderAdapter = new LoadMoreAdapter(409);
            }
            delegateAdapter.addAdapter(placeholderAdapter);
        }
        if (!hasMoreData) {
            return;
        }
        GuessYouLikeReq req = new GuessYouLikeReq();
        req.source = "wd_new_order_finish";
        req.page = page;
        Map<String, Object> params = new HashMap<>();
        // Example: recItemIds ["12", "", "34"] gives itemContext "12_34".
        params.put("itemContext", joinItemIds(recItemIds));
        req.params = params;

        ThorLifecycleCallback callback = new ThorLifecycleCallback<RecommendResp>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, RecommendResp recommendResp) {
                handleRecommendResp(thorStatus, recommendResp);
            }

            public void handleRecommendResp(ThorStatus ignoredThorStatus, RecommendResp resp) {
                if (placeholderAdapter != null && mode == MODE_RETRY) {
                    delegateAdapter.removeAdapter(placeholderAdapter);
                }
                if (resp == null) {
                    hasMoreData = false;
                    return;
                }
                // hasMoreData is updated before appendRecommendItems, which checks it to decide
                // whether to add the end footer.
                hasMoreData = !resp.lastPage;
                appendRecommendItems(resp.getItemRecommendList(), mode);
                scrollLoader.setLoading(false);
            }

            @Override
            public void onFailureWithLifecycle(ThorException exception) {
                if (placeholderAdapter != null && mode == MODE_RETRY) {
                    delegateAdapter.removeAdapter(placeholderAdapter);
                }
                scrollLoader.setLoading(false);
            }
        };

        ThorManager.getInstance().getService(WarLockTradeService.class).guessYouLikeNewest(req, callback);
    }

    /**
     * Joins the non-empty ids with "_", skipping null and empty entries. An empty list gives an
     * empty string.
     */
    private String joinItemIds(List<String> itemIds) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < itemIds.size(); i++) {
            if (!TextUtils.isEmpty(itemIds.get(i))) {
                if (builder.length() == 0) {
                    builder.append(itemIds.get(i));
                } else {
                    builder.append("_");
                    builder.append(itemIds.get(i));
                }
            }
        }
        return builder.toString();
    }

    /**
     * Adds a page of recommendations to the list and advances the page counter. The first page
     * creates the recommendation adapter and adds it after the header. Later pages append to the
     * existing adapter, or create it if earlier pages were empty, and then refresh the whole
     * delegate.
     */
    private void appendRecommendItems(List<RecommendItemModel> items, int resetMode) {
        page++;
        if (!CollectionUtil.isEmpty(items)) {
            if (resetMode == MODE_INITIAL) {
                cartAdapter = new RecommendAdapter(items, this);
                cartAdapter.setSourceName("wd_new_order_finish");
                cartAdapter.setShowTopPadding(true);
                cartAdapter.setShowBackground(true);
                delegateAdapter.addAdapter(cartAdapter);
            } else {
                if (cartAdapter == null) {
                    cartAdapter = new RecommendAdapter(items, this);
                    cartAdapter.setSourceName("wd_new_order_finish");
                    cartAdapter.setShowTopPadding(true);
                    cartAdapter.setShowBackground(true);
                    delegateAdapter.addAdapter(cartAdapter);
                } else {
                    cartAdapter.appendItems(items);
                }
                delegateAdapter.notifyDataSetChanged();
            }
        }
        if (!hasMoreData) {
            // Adds the end footer as the last sub-adapter, which is why the exposure reporter
            // treats the final position as a footer.
            delegateAdapter.addAdapter(new OtherCartAdapter(408));
        }
    }

    /**
     * Reads order ids from the "orders" query parameter. It is URL-decoded, parsed as a URI, and
     * its own query is read for mag_pic_order and mag_items. A missing or malformed value throws,
     * and the exception is ignored. The tradeNo parameter is then used as the fallback. Returns
     * false when no id parses as a long.
     */
    private boolean parseIntentOrders() {
        NavLink navLink = NavHelper.parseIntent(getIntent());
        if (navLink == null) {
            return false;
        }
        SimpleArrayMap<String, String> params = navLink.getQueryParams();
        if (params == null || params.isEmpty()) {
            return false;
        }
        String itemIds = null;
        try {
            SimpleArrayMap<String, String> qs = NavHelper.parseQuery(Uri.parse(
                    URLDecoder.decode(params.get("orders"), "UTF-8")).getQuery());
            if (qs != null) {
                orderIds = qs.get("mag_pic_order");
                itemIds = qs.get("mag_items");
            }
        } catch (Exception ignore) {
        }
        if (TextUtils.isEmpty(orderIds)) {
            orderIds = params.get("tradeNo");
        }
        if (orderIds == null || TextUtils.isEmpty(orderIds)) {
            return false;
        }
        // Example: "101,abc,202" gives badgeOrderIds [101, 202]; entries that aren't numbers are
        // skipped without failing the page.
        String[] _orderIds = orderIds.split(",");
        for (String id : _orderIds) {
            try {
                badgeOrderIds.add(Long.parseLong(id));
            } catch (Exception ignore) {
            }
        }
        if (badgeOrderIds.isEmpty()) {
            return false;
        }
        Map<String, String> unis = new HashMap<>(1);
        unis.put("tradeNo", orderIds);
        if (itemIds != null && !TextUtils.isEmpty(itemIds)) {
            unis.put("mag_items", itemIds);
            try {
                String[] tmp = itemIds.split(",");
                // Items are split on commas as raw strings, with no trimming and no filtering of
                // empty entries.
                magItems.addAll(Arrays.asList(tmp));
            } catch (Exception ignore) {
            }
        }
        // Adds tradeNo, and mag_items when present, to the page's tracking properties.
        WDUT.appendPageProperty(this, unis);
        return true;
    }

    @Override
    public void finish() {
        // ActivityStore.detectAppTask runs before super.finish() while the activity is still
        // unfinished.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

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
    public boolean startActivityIfNeeded(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        // Unlike the other start overrides, this records the start before calling super.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    /**
     * Adapts the single prebuilt header view as a one-row sub-adapter. It hands out a holder
     * around the same view instance, which only works because the count is fixed at 1.
     */
    static class HeaderAdapter extends DelegateAdapter.Adapter {

        private final View itemView;

        public HeaderAdapter(View view) {
            itemView = view;
            // The header takes the full width and wraps its content height, so its measured height
            // tracks whatever setPayInfo shows.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @NonNull
        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HeaderViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        static class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
