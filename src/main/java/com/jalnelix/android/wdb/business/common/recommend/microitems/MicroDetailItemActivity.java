/*
 * Shows a full-screen, paged list of items recommended for one item, whose itemId, adsk and spoor
 * come from the launching Intent. onCreate reads the extras, finds the views and requests page 1
 * through WarLockTradeService. Each reply either fills the adapter or, when the first page is
 * empty or fails, opens the goods detail page instead and finishes. Pulling up from the end
 * requests the next page, and an empty later page pauses auto-loading and adds a footer. Each row
 * offers collect, add-to-cart, shop and detail actions; collect and cart first pass a login check
 * whose handler replays the pending action, and both report a CPC deduction when the item has an
 * adsk. Clicks and item exposures are logged through WDUT.
 */
package com.jalnelix.android.wdb.business.common.recommend.microitems;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.group.collect.CommodityCollectControlCenter;
import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.common.recommend.model.response.MicroDetailItemResp;
import com.jalnelix.android.wdb.business.common.recommend.thor.WarLockTradeService;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.text.WDPriceTextView;
import com.jalnelix.android.wdb.compat.R;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.WdTransaction;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 微微详情页
 */
public class MicroDetailItemActivity extends DefaultActivity {
    private static final  String TAG = "MicroDetailItemActivity";

    /**
     * Horizontal margin in dp on each side of the main picture. The row constructor and
     * instantiateItem both subtract it twice from the screen width, so the pager height and the
     * picture size stay equal.
     */
    private static int marginDp = 12;

    /**
     * Prepended only to the struck-through original price; the current price goes through
     * WDPriceTextView.showPriceText without it.
     */
    private static final String CURRENCY_SYMBOL = "¥";

    private ImageView backButton;

    private ImageView cartButton;

    private WdRecyclerView recyclerView;

    private MicroDetailAdapter adapter;

    private WDLoadingLayout loadingLayout;

    /**
     * 1-based page sent with each request. loadItems resets it to 1 for a first load and
     * increments it before a later request; a failed later request decrements it again, while an
     * empty later page leaves it incremented because auto-loading then pauses.
     */
    private int pageNo = 1;

    /**
     * Read once from the Intent extras and null if absent. itemId keys every page request and the
     * goods-detail fallback; adsk and spoor are copied onto items flagged isTop, and adsk is also
     * passed on the fallback.
     */
    private String itemId;
    private String adsk;
    private String spoor;

    /**
     * Spacer that adjustStatusView sizes to the status-bar height, because the activity runs full
     * screen.
     */
    private View statusView;

    /**
     * Inflated lazily by addFooter and then reused, so repeated end-of-list results never inflate
     * a second copy.
     */
    protected View footerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setContentView(R.layout.wdb_common_activity_micro_detail_layout);

            // Order matters: the extras must be read before loadItems uses itemId, and initViews
            // must run before adjustStatusView and initListeners, which dereference the views it
            // finds.
            readIntentExtras();
            initViews();
            adjustStatusView();
            initListeners();
            loadItems(true);
    }


    /**
     * The back button only finishes; the cart button goes through openCart, which may defer to a
     * login flow instead of opening the cart at once.
     */
    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MicroDetailItemActivity.this.finish();
            }
        });
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCart();
            }
        });
    }

    /**
     * Missing extras leave the fields null; nothing here checks them before they are used in
     * requests and routes.
     */
    private void readIntentExtras() {
        this.itemId = getIntent().getStringExtra("itemId");
        this.adsk = getIntent().getStringExtra("adsk");
        this.spoor = getIntent().getStringExtra("spoor");
    }

    /**
     * Finds the views and configures the list: only pull-up from the end loads more, the pull-down
     * callback is empty, and the adapter and an exposure reporter are attached.
     */
    private void initViews() {
        backButton = findViewById(R.id.img_back);
        cartButton = findViewById(R.id.img_cart);

        loadingLayout = findViewById(R.id.loading_info_view);
        statusView = findViewById(R.id.status);

        recyclerView = findViewById(R.id.recycler_content);
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Top padding equal to the status-bar height keeps the first row below the status bar when
        // the list is at rest.
        recyclerView.getContentView().setPadding(0, AppUtil.getStatusHeight(MicroDetailItemActivity.this), 0, 0);
        // 列表内容可滚动到顶部padding区域内
        recyclerView.getContentView().setClipToPadding(false);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.openPreLoading(8);
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownToRefresh() {
            }
            @Override
            public void onPullUpToRefresh() {
                // Pull-up asks loadItems for the next page, which increments pageNo before sending
                // the request.
                loadItems(false);
            }
        });

        adapter = new MicroDetailAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int position, int lastPosition) {
                // Both bounds are inclusive, so a range 3..5 commits three exposure events, for
                // positions 3, 4 and 5; null items are skipped but still advance the position.
                while (position <= lastPosition) {
                    MicroDetailItemResp.Item item = (MicroDetailItemResp.Item) adapter.getItem(position);
                    if (item != null) {
                        // Each exposure is event 2201 with arg1 itemCard, carrying the same five
                        // keys that the click events use.
                        TraceInfo.TraceBuilder builder = new TraceInfo.TraceBuilder().setEventId(2201);
                        HashMap<String, String> maps = new HashMap<>();
                        maps.put("itemId", item.itemId);
                        maps.put("shopId", item.sellerId);
                        maps.put("positionIndex", String.valueOf(position));
                        maps.put("spoor", item.spoor);
                        maps.put("adsk", item.adsk);
                        if (!maps.isEmpty()) {
                            builder.setArgs(maps);
                        }
                        builder.setArg1("itemCard");
                        WDUT.commitEvent(builder);

                    }
                    position++;
                }
            }
        });
    }

    /**
     * Only on API 21 and later does the status spacer take the status-bar height; on older
     * versions it keeps its layout height.
     */
    private void adjustStatusView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
            layoutParams.height = AppUtil.getStatusHeight(MicroDetailItemActivity.this);
            statusView.setLayoutParams(layoutParams);
        }
    }

    /**
     * isFirst chooses between a fresh load (page 1, loading overlay shown, results replace the
     * adapter data) and an append of the next page. The callback is tied to this activity through
     * ThorLifecycleCallback.
     */
    private void loadItems(final boolean isFirst) {
        if (isFirst) {
            pageNo = 1;
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.showLoading();
        } else {
            pageNo++;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("page", pageNo);

        WarLockTradeService service = ThorManager.getInstance().getService(WarLockTradeService.class);
        service.microDetailItems(params, new ThorLifecycleCallback<MicroDetailItemResp>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, MicroDetailItemResp microDetailItemResp) {
                onResponse(thorStatus,microDetailItemResp);
            }
            @Override
            public void onFailureWithLifecycle(ThorException thorException) {
                // A failed first load falls back to the goods detail page. A failed later page
                // steps pageNo back, so the next pull-up asks for it again. It also ends the
                // loading state and shows a toast: a fixed message for network errors, the server
                // description otherwise.
                if (isFirst) {
                    handleLoadFailure();
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    pageNo--;
                    recyclerView.onAutoLoadingFinish();
                    thorException.getDescription();
                    String errMsg = thorException.isNetworkError() ? "网络不太顺畅，请稍后重试" : thorException.getDescription();
                    ToastManager.appDefaultToast(MicroDetailItemActivity.this, errMsg);
                }
            }

            // Handles a successful reply. A null reply, a null list or an empty list counts as no
            // data and returns early without touching the adapter.
            public void onResponse(ThorStatus status, MicroDetailItemResp resp) {
                if (resp == null || resp.itemList == null || resp.itemList.size() == 0) {
                    // No items on page 1 leaves nothing to show, so the goods detail page for
                    // itemId opens with adsk and this activity finishes; the loading overlay is
                    // left as it is on this path.
                    if (pageNo == 1) {
                        Map<String, String> maps = new NullMap();
                        maps.put("product_id", itemId);
                        maps.put("adsk", adsk);
                        WDBRoute.goodsDetail(AppUtil.getAppContext(),maps);
                        finish();
                    } else {
                        // No items on a later page marks the end: auto-loading pauses so pull-up
                        // stops requesting, and the end footer is shown.
                        recyclerView.pauseAutoLoading();
                        addFooter();
                    }
                    return;
                }

                if (isFirst) {
                    loadingLayout.setVisibility(View.GONE);
                }

                if (isFirst) {
                    // A first load replaces any existing rows and is the only path that then calls
                    // callReport on the list.
                    adapter.setNewData(attachTraceToTop(resp.itemList, adsk, spoor));
                    recyclerView.callReport();
                } else {
                    adapter.addData(attachTraceToTop(resp.itemList, adsk, spoor));
                }
                // Ends the auto-loading state on both the replace and the append path.
                recyclerView.onAutoLoadingFinish();

            }
        });
    }

    /**
     * Stamps the Intent's adsk and spoor onto each non-null item flagged isTop, leaves other
     * items' values as they are, and returns the same list it mutated. The top item's exposure,
     * click and CPC calls then carry the caller's values.
     */
    private List<MicroDetailItemResp.Item> attachTraceToTop(List<MicroDetailItemResp.Item> list, String adsk, String spoor) {
        for (int i =0; i<list.size(); i++) {
            if (list.get(i) != null && list.get(i).isTop) {
                list.get(i).adsk = adsk;
                list.get(i).spoor = spoor;
            }
        }
        return list;
    }

    /**
     * Called only for a failed first load. With pageNo at 1 it opens goods detail for itemId with
     * adsk and finishes; otherwise it only ends auto-loading.
     */
    private void handleLoadFailure() {
        if (pageNo == 1) {
            Map<String, String> maps = new NullMap();
            maps.put("product_id", itemId);
            maps.put("adsk", adsk);
            WDBRoute.goodsDetail(AppUtil.getAppContext(),maps);
            finish();
        } else {
            recyclerView.onAutoLoadingFinish();
        }
    }

    private void addFooter() {
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.wdb_common_activity_micro_detail_foot, null);
        }

        // Removing before adding keeps a single copy of the footer when several empty pages
        // arrive.
        recyclerView.removeFooterView(footerView);
        recyclerView.addFooterView(footerView);
    }

    /**
     * Does nothing for a null item or an empty itemId. Otherwise routes to goods detail with the
     * item's own adsk and spoor and commits a click event named by actionName: goItem from the
     * detail button, toItem from the row and from its picture.
     */
    private void openGoodsDetail(MicroDetailItemResp.Item item, int position, String actionName) {
        if (item == null || TextUtils.isEmpty(item.itemId)) {
            return;
        }
        //跳转商品详情
        HashMap<String, String> map = new HashMap<>();
        map.put("product_id", item.itemId);
        map.put("adsk", item.adsk);
        map.put("spoor", item.spoor);
        WDBRoute.goodsDetail(this, map);
        HashMap<String, String> utMap = new HashMap<>();
        utMap.put("itemId", item.itemId);
        utMap.put("shopId", item.sellerId);
        utMap.put("positionIndex", String.valueOf(position));
        utMap.put("spoor", item.spoor);
        utMap.put("adsk", item.adsk);
        WDUT.commitClickEvent(actionName,utMap);
    }

    /**
     * Reentrant: when LoginHelper.checkLogin reports not logged in, the handler passed to it calls
     * openCart again on receiving a message, and that call re-checks login before showing the
     * cart.
     */
    private void openCart() {
        boolean isLogin = LoginHelper.checkLogin(MicroDetailItemActivity.this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                openCart();
                return true;
            }
        }));
        if (!isLogin) {
            return;
        }
        WdTransaction.getInstance().showShoppingCart();
    }

    /**
     * Reports a CPC deduction for an item action (FAV or ADD_CART here) with biz app and
     * targetType ITEM. Items without an adsk send nothing. The reply and any failure are ignored,
     * so the caller's flow does not depend on them.
     */
    private void deductCpc(String adsk, String shopId, String itemId, String action) {
        if (TextUtils.isEmpty(adsk)) {
            return;
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("biz", "app");
        param.put("adsk", adsk);
        param.put("shopId", shopId);
        param.put("targetType", "ITEM");
        param.put("targetId", itemId);
        param.put("action", action);

        WarLockTradeService service = ThorManager.getInstance().getService(WarLockTradeService.class);
        service.deductCpc(param, new ThorLifecycleCallback<Boolean>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Boolean aBoolean) {
                onDeductResult(thorStatus,aBoolean);
            }

            @Override
            public void onFailureWithLifecycle(ThorException thorException) {
            }

            public void onDeductResult(ThorStatus status, Boolean result) {
            }
        });
    }

    /**
     * Binds rows through MicroDetailItemViewHolder; the cast in bindItem relies on
     * onCreateDefViewHolder creating that holder type.
     */
    public class MicroDetailAdapter extends BaseQuickAdapter<MicroDetailItemResp.Item> {
        @Override
        protected void convert(BaseViewHolder baseViewHolder, MicroDetailItemResp.Item item, int position) {
            bindItem(baseViewHolder, item, position);
        }

        protected void bindItem(BaseViewHolder holder, MicroDetailItemResp.Item item, int position) {
            MicroDetailItemViewHolder itemHolder = (MicroDetailItemViewHolder) holder;
            itemHolder.bind(item, position);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return new MicroDetailItemViewHolder(getItemView(R.layout.wdb_common_activity_micro_detail_item, parent));
        }
    }

    /**
     * One row: main picture pager, prices, recommendation text, buyer experience block and action
     * buttons. View lookups and fixed styling happen once in the constructor, while bind resets
     * all per-item content and listeners for each item the row shows.
     */
    public class MicroDetailItemViewHolder extends BaseViewHolder {
        /**
         * Values of pendingAction; 0 means no action has been set yet.
         */
        public static final int ACTION_ADD_CART = 1;
        public static final int ACTION_COLLECT = 2;
        public View rootView;
        public MicroDetailMainPicViewPager mainPicViewPager;
        public MainPicPagerAdapter mainPicAdapter;
        public WDPriceTextView priceText;
        public TextView originalPriceText;
        public TextView recommendReasonText;
        public TextView itemNameText;
        public LinearLayout experienceLayout;
        public WdImageView buyerLogo;
        public TextView buyerNameText;
        public TextView buyTimesText;
        public TextView buyerDescText;
        public TextView toShopText;
        public ImageView collectIcon;
        public TextView collectText;
        public TextView addToCartButton;
        public TextView detailButton;
        public int pendingAction = 0;
        /**
         * Passed to LoginHelper.checkLogin by toggleCollect and addToCart; its callback, built in
         * bind, replays whichever action pendingAction names.
         */
        public Handler loginHandler;

        public MicroDetailItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            mainPicViewPager = itemView.findViewById(R.id.main_pic_viewpager);
            // 让viewpager和外部保持同等的margin
            int size = AppUtil.getScreenWidth(MicroDetailItemActivity.this) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), marginDp) * 2;
            ViewGroup.LayoutParams param = mainPicViewPager.getLayoutParams();
            param.height = size;
            mainPicViewPager.setLayoutParams(param);
            mainPicAdapter = new MainPicPagerAdapter();
            mainPicViewPager.setAdapter(mainPicAdapter);

            priceText = itemView.findViewById(R.id.tv_item_price);

            originalPriceText = itemView.findViewById(R.id.tv_original_price);
            // The strike-through flag is OR-ed in once here and stays through rebinding, since
            // bind only changes text and visibility.
            originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            recommendReasonText = itemView.findViewById(R.id.tv_recommend_reason);
            itemNameText = itemView.findViewById(R.id.tv_item_name);
            experienceLayout = itemView.findViewById(R.id.ll_experience);

            buyerLogo = itemView.findViewById(R.id.img_buyer_logo);
            buyerNameText = itemView.findViewById(R.id.tv_buyer_name);
            buyTimesText = itemView.findViewById(R.id.tv_buy_times);
            buyerDescText = itemView.findViewById(R.id.tv_buyer_desc);
            toShopText = itemView.findViewById(R.id.tv_to_shop);

            collectIcon = itemView.findViewById(R.id.img_collect);
            collectText = itemView.findViewById(R.id.tv_collect);
            addToCartButton = itemView.findViewById(R.id.btn_to_cart);
            detailButton = itemView.findViewById(R.id.btn_to_detail);
        }

        /**
         * Fills the row for item at list position position. Each optional part sets both its shown
         * and its hidden state, so a reused row keeps nothing from its previous item.
         */
        public void bind(final MicroDetailItemResp.Item item,final int position) {
            // Rebuilt on every bind so that a replay after login acts on the item this row now
            // shows. pendingAction picks the replay: addToCart sets ACTION_ADD_CART, and
            // toggleCollect and updateCollectState set ACTION_COLLECT. Bind calls
            // updateCollectState, so a freshly bound row defaults to collect.
            loginHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    if (pendingAction == ACTION_ADD_CART) {
                        addToCart(item);
                    } else if (pendingAction == ACTION_COLLECT) {
                        toggleCollect(item,position);
                    }
                    return true;
                }
            });

            // The pager gets a one-element list holding the main picture, together with item and
            // position for its click handler.
            List<String> urls = new ArrayList<>();
            urls.add(item.itemMainPic);
            mainPicAdapter.setData(urls, item, position);
            // 处理价格
            if (item.itemPrice != null) {
                priceText.setVisibility(View.VISIBLE);
                // Prices are whole cents: the value is cast to long and divided by 100, so 1990
                // becomes 19.9 before PriceUtil.getPriceString formats it; a null price hides the
                // view.
                priceText.showPriceText(PriceUtil.getPriceString(((double) ((long)item.itemPrice)) / 100D));
            } else {
                priceText.setVisibility(View.GONE);
            }
            // The struck-through original price shows only when both prices exist and differ in
            // cents; for example 1990 against 2990 shows ¥ plus the formatted 29.9, while equal
            // values hide it.
            if (item.itemPrice != null && item.itemOriginalPrice != null && item.itemPrice.longValue() != item.itemOriginalPrice.longValue()) {
                originalPriceText.setVisibility(View.VISIBLE);
                originalPriceText.setText(CURRENCY_SYMBOL + PriceUtil.getPriceString(((double) ((long)item.itemOriginalPrice)) / 100D));
            } else {
                originalPriceText.setVisibility(View.GONE);
            }

            recommendReasonText.setText(buildRecommendText(item));
            itemNameText.setText(item.itemName);
            // 处理买手推荐信息
            if (item.experience != null) {
                experienceLayout.setVisibility(View.VISIBLE);
                // A missing creator clears the logo and name instead of leaving the previous
                // item's values in the row.
                if (item.experience.creator != null) {
                    buyerLogo.load(item.experience.creator.userHeadUrl);
                    buyerNameText.setText(item.experience.creator.userNickName);
                } else {
                    buyerLogo.load("");
                    buyerNameText.setText("");
                }
                if (!TextUtils.isEmpty(item.experience.recommendReason)) {
                    buyTimesText.setVisibility(View.VISIBLE);
                    buyTimesText.setText(item.experience.recommendReason);
                } else {
                    buyTimesText.setVisibility(View.GONE);
                }
                // Line breaks are removed and surrounding whitespace trimmed, so a multi-line note
                // shows as one run of text; null becomes empty.
                buyerDescText.setText(item.experience.content == null ? "" : item.experience.content.replaceAll("\n","").trim());
            } else {
                experienceLayout.setVisibility(View.GONE);
            }
            // 去店铺
            toShopText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openShop(item, position);
                }
            });
            // 收藏
            updateCollectState(item.isCollect, item);
            // The icon's selected flag, set by updateCollectState, decides on click whether
            // toggleCollect collects or cancels.
            collectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleCollect(item, position);
                }
            });
            addToCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The goCart click event is committed before addToCart, so it is logged even
                    // when a login prompt intercepts the action.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("itemId", item.itemId);
                    map.put("shopId", item.sellerId);
                    map.put("positionIndex", String.valueOf(position));
                    map.put("spoor", item.spoor);
                    map.put("adsk", item.adsk);
                    WDUT.commitClickEvent("goCart",map);
                    addToCart(item);
                }
            });
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openGoodsDetail(item, position,"goItem");
                }
            });
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openGoodsDetail(item, position,"toItem");
                }
            });
        }
        /**
         * Sets pendingAction first so a login completed later replays the collect. The icon's
         * selected state picks the call: unselected collects, selected cancels. The icon and
         * item.isCollect change only in the success callback; a failure shows the error as a toast
         * and leaves them as they were.
         */
        private void toggleCollect(final MicroDetailItemResp.Item item, int position) {
            pendingAction = ACTION_COLLECT;
            boolean isLogin = LoginHelper.checkLogin(MicroDetailItemActivity.this, loginHandler);
            if (!isLogin) {
                return;
            }
            if (!collectIcon.isSelected()) {
                // Only collecting reports a FAV CPC deduction and a goCollect click; both are sent
                // as soon as the request starts, before the result is known, and cancelling sends
                // neither.
                deductCpc(item.adsk, item.sellerId, item.itemId, "FAV");
                CommodityCollectControlCenter.CommodityCollectParam param = new CommodityCollectControlCenter.CommodityCollectParam();
                List<String> productIds = new ArrayList<>();
                productIds.add(item.itemId);
                param.productIds = productIds;
                CommodityCollectControlCenter.getInstance().collectCommodity(param, new ThorCallback<CollectCommodityRecordBean>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, CollectCommodityRecordBean collectCommodityRecordBean) {
                        onCollectResult(thorStatus, collectCommodityRecordBean);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        ToastManager.appDefaultToast(Globals.getApplication(), e);
                    }

                    private void onCollectResult(ThorStatus thorStatus, CollectCommodityRecordBean collectCommodityRecordBean) {
                        updateCollectState(true,item);
                    }
                });
                HashMap<String, String> map = new HashMap<>();
                map.put("itemId", item.itemId);
                map.put("shopId", item.sellerId);
                map.put("positionIndex", String.valueOf(position));
                map.put("spoor", item.spoor);
                map.put("adsk", item.adsk);
                WDUT.commitClickEvent("goCollect",map);
            } else {
                CommodityCollectControlCenter.CommodityCollectParam param = new CommodityCollectControlCenter.CommodityCollectParam();
                List<String> productIds = new ArrayList<>();
                productIds.add(item.itemId);
                param.productIds = productIds;
                CommodityCollectControlCenter.getInstance().cancelCollectItem(param, new ThorCallback<CollectCommodityRecordBean>() {
                    @Override
                    public void onSuccess(ThorStatus thorStatus, CollectCommodityRecordBean collectCommodityRecordBean) {
                        onCollectResult(thorStatus, collectCommodityRecordBean);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        ToastManager.appDefaultToast(Globals.getApplication(), e);
                    }

                    private void onCollectResult(ThorStatus thorStatus, CollectCommodityRecordBean collectCommodityRecordBean) {
                        updateCollectState(false,item);
                    }
                });
            }
        }

        /**
         * Picks the line shown above the item name in priority order: a recommend count becomes a
         * rounded-down count plus 人推荐, else a non-empty positive rate becomes 好评率 plus the rate,
         * else 好货上新. A null item or empty itemId also yields 好货上新.
         */
        private String buildRecommendText(MicroDetailItemResp.Item item) {
            if (item == null || TextUtils.isEmpty(item.itemId)) {
                return "好货上新";
            }

            if (item.recommendCnt != null) {
                return StringUtil.getSoldNumRoundDown(item.recommendCnt) + "人推荐";
            }

            if (item.commentInfo != null && !TextUtils.isEmpty(item.commentInfo.positiveRate)) {
                return "好评率" + item.commentInfo.positiveRate;
            }

            return "好货上新";
        }

        /**
         * Writes the state to both the icon and item.isCollect, so the next bind of this item
         * shows what the last successful call produced. Null items or an empty itemId are ignored.
         */
        private void updateCollectState(boolean isCollected, MicroDetailItemResp.Item item) {
            if (item == null || TextUtils.isEmpty(item.itemId)) {
                return;
            }
            pendingAction = ACTION_COLLECT;
            if (isCollected) {// 已收藏
                collectIcon.setSelected(true);
                collectText.setText("已收藏");
                item.isCollect = true;
            } else {// 未收藏
                collectIcon.setSelected(false);
                collectText.setText("收藏");
                item.isCollect = false;
            }
        }
        /**
         * Ignores a null item or empty itemId. Otherwise records ACTION_ADD_CART for a login
         * replay, and only once logged in reports an ADD_CART CPC deduction and opens the SKU
         * dialog for the item with "1" as the second argument.
         */
        private void addToCart(final MicroDetailItemResp.Item item) {
            if (item == null || TextUtils.isEmpty(item.itemId)) {
                return;
            }
            pendingAction = ACTION_ADD_CART;

            boolean isLogin = LoginHelper.checkLogin(MicroDetailItemActivity.this, loginHandler);
            if (!isLogin) {
                return;
            }
            deductCpc(item.adsk, item.sellerId, item.itemId, "ADD_CART");
            WdTransaction.getInstance().showSkuDialog(item.itemId, "1");
        }
        /**
         * Requires an itemId even though the route uses sellerId; opens the shop with the item's
         * adsk and spoor and commits a goShop click event.
         */
        private void openShop(MicroDetailItemResp.Item item, int position) {
            if (item == null || TextUtils.isEmpty(item.itemId)) {
                return;
            }

            Map<String, String> map = new HashMap<>();
            map.put("shop_id", item.sellerId);
            map.put("adsk", item.adsk);
            map.put("spoor", item.spoor);
            WDBRoute.shopDetail(MicroDetailItemActivity.this, map);
            HashMap<String, String> utMap = new HashMap<>();
            utMap.put("itemId", item.itemId);
            utMap.put("shopId", item.sellerId);
            utMap.put("positionIndex", String.valueOf(position));
            utMap.put("spoor", item.spoor);
            utMap.put("adsk", item.adsk);
            WDUT.commitClickEvent("goShop",utMap);
        }
    }

    /**
     * Pager for a row's main pictures. It holds the row's item and list position so a picture
     * click opens goods detail for the item currently bound.
     */
    class MainPicPagerAdapter extends PagerAdapter {
        private List<String> imageUrls = new ArrayList<>();
        private MicroDetailItemResp.Item item;
        private int position;

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return imageUrls == null ? 0 : imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the image view itself as the page key, so a page matches
            // only its own view, and destroyItem can remove the key directly.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // -2 is PagerAdapter.POSITION_NONE, so each notifyDataSetChanged from setData drops
            // and recreates every page instead of keeping pages from a previous item.
            return -2;
        }

        /**
         * Replaces the URL list, item and position together, then refreshes; bind calls this every
         * time the row is bound.
         */
        public void setData(List<String> urls, MicroDetailItemResp.Item item, int position) {
            this.item = item;
            imageUrls = urls;
            this.position = position;
            notifyDataSetChanged();
        }

        public MicroDetailItemResp.Item getItem() {
            return item;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final WdImageView imgView = new WdImageView(container.getContext());
            // Sets two of the four corner radii to 12 dp and the other two to 0.
            imgView.setCornersRadius(AppUtil.DensityUtil.dip2px(container.getContext(), 12), AppUtil.DensityUtil.dip2px(container.getContext(), 12), 0, 0);
            // 让viewpager和外部保持同等的margin
            int size = AppUtil.getScreenWidth(MicroDetailItemActivity.this) - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), marginDp) * 2;
            // Width and height are both overwritten with the same computed size, making each
            // picture a square that matches the pager height set in the row constructor.
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.width = size;
            param.height = size;
            imgView.setLayoutParams(param);
            imgView.load(imageUrls.get(position));

            imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item and its list position are read from the adapter fields at click
                    // time, so they follow the latest setData.
                    openGoodsDetail(item,getPosition(),"toItem");
                }
            });
            container.addView(imgView);
            return imgView;
        }
    }


    @Override
    public void finish() {
        // ActivityStore.detectAppTask runs before the activity finishes on every finish path,
        // including the goods-detail fallback.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    protected boolean isFullScreen() {
        // The status spacer and the list's top padding are sized to suit this full-screen mode.
        return true;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Each start variant reports to ActivityStore.recordStartNext: here and in
        // startActivityForResult after the super call, in startActivityIfNeeded before it, where
        // the super result is returned directly.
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
