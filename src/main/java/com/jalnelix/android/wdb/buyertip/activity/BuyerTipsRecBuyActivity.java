/*
 * Shows a panel of buyer experience cards recommended for one item, with a header holding the
 * item's picture, title and price, a buy button and a link to the item's detail page. onCreate
 * runs a fixed order: it sizes the window, reads the intent parameters, finds and wires the views,
 * then requests the first page. loadCards asks the BuyerTipsApi service for pages of ten cards. On
 * the first page, the first card fills the header and the list is replaced. Later pages are
 * appended, and an empty later page shows an end-of-list footer. The page counter is shared
 * between the request builder and both callbacks, and swiping the panel closed is enabled only
 * while the list sits at its top.
 */
package com.jalnelix.android.wdb.buyertip.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.ItemInfoBean;
import com.jalnelix.android.wdb.buyertip.bean.request.BuyerTipsFeedCardRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.BuyerTipsFeedCardResponse;
import com.jalnelix.android.wdb.homepage.view.SwipeableLayout;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;
import com.jalnelix.transaction.WdTransaction;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import melrelor.buyertips.FeedCardAdapter;
import melrelor.buyertip.AppUtil2;
import melrelor.buyertip.PriceFormatter;
import melrelor.api6.BuyerTipsApi;

public class BuyerTipsRecBuyActivity extends DefaultActivity implements SwipeableLayout.OnLayoutCloseListener, OnRefreshListener {

    /**
     * Sent as the request's page size for both the first page and every load-more page.
     */
    private static final int pageSize = 10;
    private FeedCardAdapter adapter;
    private WdRecyclerView recyclerView;
    private LinearLayout footerLayout;
    private View footerView;
    /**
     * Taken from the first card of the first page; null until then, and both header buttons do
     * nothing while it is null or has an empty itemId.
     */
    private ItemInfoBean itemInfo;
    private TextView recListTitle;
    private WDLoadingLayout loadingLayout;

    private WdImageView itemImage;
    private TextView itemTitle, itemPrice, itemOriginPrice;
    /**
     * 1-based page number: reset to 1 by a fresh load, raised by one per load-more, and stepped
     * back when a load-more fails.
     */
    private int page = 1;
    private String itemId, contentId;
    private int contentType;
    private String shopId;
    private String adsk, spoor;
    /**
     * Tracking parameters from the intent; may be null, in which case the buy click sends no
     * tracking event.
     */
    private HashMap<String, String> utParams;
    private SwipeableLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_buyer_tips_feed_rec_buy_activity);
        // Runs after setContentView because it looks up views in the inflated layout.
        setupWindow();
        parseParams();
        initViews();
        bindClickListeners();
        // Must come after initViews, since loadCards uses loadingLayout and the adapter.
        loadCards(false);
    }

    private void setupWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims whatever is behind this window to 70 percent.
        lp.dimAmount = 0.7f;
        getWindow().setAttributes(lp);
        rootLayout = findViewById(R.id.root_layout);
        rootLayout.setOnLayoutCloseListener(this);
        // Swipe starts disabled; the scroll listener in initViews turns it on only when the list
        // is at its top.
        rootLayout.disableSwipe();
        View top = findViewById(R.id.top_touch);
        FrameLayout.LayoutParams topLayoutParams = (FrameLayout.LayoutParams) top.getLayoutParams();
        // The top strip and the content split the screen height 15/85; on a 2000 px screen the
        // strip is 300 px and the content is 1700 px.
        topLayoutParams.height = (int) (AppUtil2.getScreenHeight(this) * 0.15f);
        top.setLayoutParams(topLayoutParams);
        // Tapping the dimmed strip above the panel closes the activity.
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View contentView = findViewById(R.id.content_view);
        FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        contentLayoutParams.height = (int) (AppUtil2.getScreenHeight(this) * 0.85f);
        contentView.setLayoutParams(contentLayoutParams);
    }

    @Override
    public void onLayoutClose() {
        finish();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    private void parseParams() {
        // Read from the intent extras, not from mParams, so it can be present even when mParams is
        // absent.
        utParams = (HashMap<String, String>) getIntent().getSerializableExtra("ut_params");
        // mParams is inherited from DefaultActivity and supplies itemId, id and type for the
        // request.
        if (mParams != null) {
            itemId = mParams.get("itemId");
            contentId = mParams.get("id");
            String type = mParams.get("type");
            // contentType defaults to 1 when type is missing or empty, and also when parsing
            // fails; for example, "abc" throws NumberFormatException and falls back to 1.
            if (TextUtils.isEmpty(type)) {
                contentType = 1;
            } else {
                try {
                    contentType = Integer.valueOf(type);
                } catch (Exception e) {
                    e.printStackTrace();
                    contentType = 1;
                }
            }
        } else {
            // finish only schedules the close, so initViews and loadCards still run in onCreate
            // afterwards.
            finish();
        }
    }

    private void initViews() {
        recListTitle = findViewById(R.id.rec_list_title);
        loadingLayout = findViewById(R.id.loading_layout);
        recyclerView = findViewById(R.id.rec_list_content);
        itemImage = findViewById(R.id.item_img);
        itemTitle = findViewById(R.id.item_title);
        itemPrice = findViewById(R.id.item_price);
        itemOriginPrice = findViewById(R.id.item_origin_price);

        adapter = new FeedCardAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Only pulling at the end of the list triggers a refresh, which reaches onPullUpToRefresh
        // and so loads the next page.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setOnRefreshListener(this);

        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public void onRetry(Object retryTag) {
                loadCards(false);
            }
        });

        recyclerView.setOnScrollChangeListener(new ScrollRecycleListener() {

            // Set on the first scroll-state change; nothing in this listener reads it.
            private boolean scrolled = false;

            @Override
            public void onScrollStateChanged(ViewGroup viewGroup, int newState) {
                Log.e("onScrollStateChanged", "" + newState);
                scrolled = true;
            }

            @Override
            public void onScroll(ViewGroup viewGroup, int position, int offsetY) {
                // Swiping the panel closed is only allowed while the list is scrolled to the top
                if (isListAtTop()) {
                    rootLayout.enableSwipe();
                } else {
                    rootLayout.disableSwipe();
                }
            }
        });
    }

    private boolean isListAtTop() {
        // canScrollVertically(-1) is false when there is no content above to scroll back to, which
        // means the list is at its top.
        return !recyclerView.getContentView().canScrollVertically(-1);
    }

    private void bindClickListeners() {

        findViewById(R.id.rec_list_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Buy: sends a click event built from a copy of utParams plus clickType 1, closes this
        // panel, then opens the SKU dialog for the item.
        findViewById(R.id.item_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemInfo != null && !TextUtils.isEmpty(itemInfo.itemId)) {
                    if (utParams != null) {
                        NullMap params = new NullMap<>();
                        params.putAll(utParams);
                        params.put("clickType", 1);
                        WDUT.trackClickEvent("itemcard_cart", params);
                    }
                    finish();
                    WdTransaction.getInstance().showSkuDialog(itemInfo.itemId, "0");
                }
            }
        });

        // Opens the goods detail page, passing the item id under the key product_id; this panel
        // stays open.
        findViewById(R.id.rec_buy_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemInfo != null && !TextUtils.isEmpty(itemInfo.itemId)) {
                    Map<String, String> map = new HashMap<>(1);
                    map.put("product_id", itemInfo.itemId);
                    WDBRoute.goodsDetail(v.getContext(), map);
                }
            }
        });

    }

    /**
     * loadMore false resets to page 1 and shows the loading view; loadMore true asks for the page
     * after the current one. For example, after the first page a pull-up requests page 2.
     */
    private void loadCards(final boolean loadMore) {
        BuyerTipsFeedCardRequest request = new BuyerTipsFeedCardRequest();
        if (!loadMore) {
            page = 1;
            loadingLayout.showLoading();
        } else {
            page = page + 1;
        }
        request.page = page;
        request.pageSize = pageSize;
        request.itemId = itemId;
        request.id = contentId;
        request.type = contentType;
        // The callback is bound to this activity's lifecycle through the constructor argument.
        ThorManager.getInstance().getService(BuyerTipsApi.class).getRecContentList(request, new ThorLifecycleCallback<BuyerTipsFeedCardResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, BuyerTipsFeedCardResponse bean) {
                if (!loadMore) {
                    // A first page with no cards shows the custom empty view instead of the list.
                    if (bean != null && bean.buyerExperienceCards != null && bean.buyerExperienceCards.size() != 0) {
                        // The header, the recommendation count and the tracking data all come from
                        // the first card only.
                        shopId = bean.buyerExperienceCards.get(0).sellerId;
                        adsk = bean.buyerExperienceCards.get(0).adsk;
                        spoor = bean.buyerExperienceCards.get(0).spoor;
                        itemInfo = bean.buyerExperienceCards.get(0).buyerExperienceItemInfo;
                        setRecCountText(bean.buyerExperienceCards.get(0).recExptotalNum);
                        bindItemInfo(bean.buyerExperienceCards.get(0).buyerExperienceItemInfo);
                        adapter.setNewData(bean.buyerExperienceCards);
                        recyclerView.onRefreshComplete();
                        loadingLayout.showNormal();
                        // Page properties are sent only here, after shopId has been set from the
                        // first card.
                        trackPageProperty();
                    } else {
                        showErrorTips("暂无数据");
                    }
                } else {
                    if (bean != null && bean.buyerExperienceCards != null && bean.buyerExperienceCards.size() != 0) {
                        // A non-empty page ends the auto-loading state and appends the cards after
                        // those already shown.
                        recyclerView.onAutoLoadingFinish();
                        adapter.addData(bean.buyerExperienceCards);
                    } else {
                        // An empty load-more page is treated as the end: auto-loading is paused
                        // and a footer reading "已经到底了" is shown.
                        recyclerView.pauseAutoLoading();
                        // The footer view is inflated once and reused for every later empty page.
                        if (footerView == null) {
                            footerView = View.inflate(BuyerTipsRecBuyActivity.this, R.layout.wdb_buyer_tips_home_foot_item, null);
                            TextView textView = footerView.findViewById(R.id.footer_view);
                            textView.setText("已经到底了");
                        }
                        footerLayout = adapter.getFooterLayout();
                        if (footerLayout == null) {
                            footerLayout = new LinearLayout(BuyerTipsRecBuyActivity.this);
                            footerLayout.setOrientation(LinearLayout.VERTICAL);
                            footerLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            footerLayout.requestLayout();
                            // The adapter base class keeps its footer in a private field
                            try {
                                // getSuperclass assumes the adapter directly extends the class
                                // that declares mFooterLayout; if the lookup or the set fails, the
                                // error is only printed and the footer goes into a layout the
                                // adapter does not hold.
                                Field fieldFooterLayout = adapter.getClass().getSuperclass().getDeclaredField("mFooterLayout");
                                fieldFooterLayout.setAccessible(true);
                                fieldFooterLayout.set(adapter, footerLayout);
                            } catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }

                        // Clearing first matters because footerView is reused: adding a View that
                        // already has a parent throws IllegalStateException.
                        footerLayout.removeAllViews();
                        footerLayout.addView(footerView);
                    }
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                if (loadMore) {
                    // A failed load-more steps the page back and ends the pull state so the user
                    // can pull again. The loader's error view is reserved for the first page.
                    page = page - 1;
                    recyclerView.onRefreshComplete();
                } else {
                    // A failed first page shows the configured request-error text; the retry
                    // listener reloads from page 1.
                    loadingLayout.showError(EmptyViewConfig.getConfig().requestErrorText);
                }
            }
        });
    }

    /**
     * Replaces the loading layout's content with a custom view carrying the given message.
     */
    private void showErrorTips(String text) {
        View view = LayoutInflater.from(this).inflate(R.layout.wdb_buyer_tips_feed_error_layout, null);
        TextView textView = view.findViewById(R.id.tips_error_text);
        textView.setText(text);
        loadingLayout.updateLoadingState(WDLoadingLayout.LoadingState.custom(view));
    }

    private void setRecCountText(long recExptotalNum) {
        // The total is inserted as-is, so 25 gives "商品还有25篇推荐".
        recListTitle.setText(String.format("商品还有%s篇推荐", recExptotalNum));
    }

    @Override
    public void onPullDownToRefresh() {
    }

    @Override
    public void onPullUpToRefresh() {
        loadCards(true);
    }

    /**
     * A null item closes the panel, since the header cannot be filled.
     */
    private void bindItemInfo(ItemInfoBean itemInfoBean) {
        if (itemInfoBean == null) {
            finish();
            return;
        }
        itemImage.load(itemInfoBean.itemMainPic);
        itemTitle.setText(itemInfoBean.itemName);
        // Prices are divided by 100 before formatting, so 1999 becomes 19.99.
        String itemOriginPriceStr = PriceFormatter.formatDouble(itemInfoBean.itemOriginPrice / 100D);
        String itemPriceStr = PriceFormatter.formatDouble(itemInfoBean.itemPrice / 100D);
        String itemDiscountPriceStr = PriceFormatter.formatDouble(itemInfoBean.itemDiscountPrice / 100D);
        // Discount prices take priority over point items. A discount shows the discount price and
        // a struck-through origin price when the raw values differ. A point item shows the price
        // joined to its points with "+". Any other item shows the origin price alone.
        if (itemInfoBean.hasDiscountPrice) {
            itemPrice.setText(itemDiscountPriceStr);
            // Compares the raw values, so equal amounts hide the struck-through origin price.
            if (itemInfoBean.itemDiscountPrice != itemInfoBean.itemOriginPrice) {
                itemOriginPrice.setText(String.format("￥%s", itemOriginPriceStr));
                itemOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                itemOriginPrice.setVisibility(View.VISIBLE);
            } else {
                itemOriginPrice.setVisibility(View.GONE);
            }

        } else if (itemInfoBean.pointItem) {
            itemPrice.setText(String.format("%s+%s积分", itemPriceStr, itemInfoBean.itemPoint));
            itemOriginPrice.setVisibility(View.GONE);
        } else {
            itemPrice.setText(itemOriginPriceStr);
            itemOriginPrice.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // Reports to ActivityStore before the activity finishes; every close path above goes
        // through this override.
        ActivityStore.detectAppTask(this);
        super.finish();
    }


    private void trackPageProperty() {
        HashMap<String, String> arg = new HashMap<>(4);
        arg.put("itemId", itemId);
        arg.put("shopId", shopId);
        arg.put("contentId", contentId);
        arg.put("contentType", String.valueOf(contentType));
        WDUT.appendPageProperty(this, arg);
    }

    /**
     * Each of these start overrides records with ActivityStore that a next activity was started
     * from here.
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
        // Records before the super call, unlike the two overrides above it, which record after
        // starting.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
