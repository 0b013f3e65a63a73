/*
 * Shows the products that a shop coupon or promotion applies to, so the user can add more items
 * until the order qualifies, with a running price summary underneath. onCreate reads the launch
 * extras, binds views and listeners, then starts two independent server calls: a paged product
 * search (loadItems into handleSearchResult or handleSearchError) and a price-difference
 * calculation (loadPriceDiff). The sort, category, price-range, search-text and page fields form
 * the shared query state that every loadItems call reads, and each filter change resets to the
 * first page. A local broadcast for a successful add-to-cart triggers a new price-difference call.
 * Finishing posts a message so the order confirmation page can refresh.
 */
package com.jalnelix.transaction.order;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.order.adapter.AddOnItemAdapter;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.ItemInfo;
import com.jalnelix.transaction.vap.promotion.model.request.CalculatePriceDiffRequest;
import com.jalnelix.transaction.vap.promotion.model.request.SearchCouponItemsRequest;
import com.jalnelix.transaction.vap.promotion.model.response.CalculatePriceDiffResponse;
import com.jalnelix.transaction.vap.promotion.model.response.SearchCouponItemsResponse;
import com.jalnelix.transaction.widget.TransactionLoadingView;
import com.vidan.android.navtomain.ActivityStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 凑单
 */
public class AddOnItemFromOrderActivity extends DefaultActivity implements OnRefreshListener {
    /**
     * Intent extra keys written by startAddOnItemActivity and read back by readIntentExtras; both
     * sides must use the same constants.
     */
    public static final String PROMOTION_ID = "promotionId";
    public static final String COUPON_ID  = "coupon_id";
    public static final String COUPON_OWNER_ID = "couponOwnerId";
    public static final String SHOP_ID = "shopId";
    public static final String ITEM_IDS = "itemIds";
    public static final String CONFIRM_TIME = "confirm_time";

    private TransactionLoadingView loadingView;
    private ImageView backImage;
    private TextView backCartText;
    private LinearLayout searchContent;
    private ImageView backTopButton;

    private EditText searchInput;
    private TextView searchButton;

    private AddOnItemAdapter adapter;
    private WdRecyclerView recyclerView;
    private CartActionReceiver cartReceiver = new CartActionReceiver();

    private TextView couponTitleText;
    private SearchCouponItemsResponse.ShopCouponBriefInfo shopCouponInfo;

    private TextView sumPriceText;
    private TextView priceDescText;

    private ArrayList<ItemInfo> itemInfoList; //购物车信息
    private String shopId;                    //店铺id
    private String couponId;                  //券id
    private String couponOwnerId;             //券拥有者id
    private String promotionId;               //promotionId
    private long confirmTime;                 //首次进入时间


    private HorizontalScrollView priceFilterScrollView;
    private LinearLayout priceFilterContent;
    private LinearLayout categoryFilterContent;
    private List<SearchCouponItemsResponse.PriceRange> priceRangeList;
    private List<SearchCouponItemsResponse.ItemCategory> categoryList;

    private SearchCouponItemsResponse.PriceRange selectedPriceRange;
    private SearchCouponItemsResponse.ItemCategory selectedCategory;

    /**
     * Sort keys held in sortKey; loadItems sends SOLD or PRICE as the request's tabKey and sends
     * no tabKey for NORMAL.
     */
    public static final String NORMAL = "";
    public static final String SOLD = "sold";
    public static final String PRICE = "price";

    private String sortKey = NORMAL;
    /**
     * Only sent for PRICE; SOLD always requests descending order regardless of this flag.
     */
    private boolean sortAscending;

    private LinearLayout compositeFilterLayout;
    private TextView compositeFilterText;

    private LinearLayout soldCountFilterLayout;
    private TextView soldCountFilterText;

    private LinearLayout priceSortLayout;
    private TextView priceSortText;

    private LinearLayout categoryFilterLayout;
    private TextView categoryFilterText;

    /**
     * Page index sent with each search; reset to 0 for a fresh query and incremented before each
     * load-more request.
     */
    private int pageNum = 0;
    private int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: extras must be read before bindViews and initListeners, because the
        // adapter is built with shopId, and the views must exist before loadItems touches them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_transaction_activity_add_on_item_from_order);
        readIntentExtras();
        bindViews();
        initListeners();
        loadItems(false);
        loadPriceDiff();
        registerCartReceiver();

        trackPageProperties();
    }

    /**
     * Adds the joined cart item ids and the shop id as page properties for analytics.
     */
    private void trackPageProperties() {
        Map<String, String> pageProperties = new HashMap<>();
        pageProperties.put("itemId", listToString(itemInfoList, "_"));
        pageProperties.put("shopId", shopId);

        WDUT.appendPageProperty(this, pageProperties);
    }

    /**
     * Joins the item ids with the separator, for example ids 11 and 12 with "_" give "11_12"; a
     * null list gives an empty string.
     */
    public String listToString(ArrayList<ItemInfo> strings, String separator) {
        StringBuilder stringBuilder = new StringBuilder();
        if (strings == null) {
            return stringBuilder.toString();
        }
        for (ItemInfo itemInfo : strings) {
            // The separator is added only once the builder already holds text, so none comes
            // before the first id.
            if (!TextUtils.isEmpty(stringBuilder)) {
                stringBuilder.append(separator);
            }
            stringBuilder.append(itemInfo.getItemId());
        }
        return stringBuilder.toString();
    }

    /**
     * Entry point for other screens; puts all query parameters into the intent extras and starts
     * this activity.
     */
    public static void startAddOnItemActivity(Context context, List<ItemInfo> itemInfoList,
                                              String shopId, String couponOwnerId,
                                              String couponId, long confirmTime,
                                              String promotionId) {
        Intent intent = new Intent(context, AddOnItemFromOrderActivity.class);
        // The list is attached only when its runtime type is Serializable (an ArrayList is);
        // otherwise no item extra is set and readIntentExtras gets null.
        if (itemInfoList instanceof Serializable) {
            intent.putExtra(ITEM_IDS, (Serializable) itemInfoList);
        }
        intent.putExtra(SHOP_ID, shopId);
        intent.putExtra(COUPON_OWNER_ID, couponOwnerId);
        intent.putExtra(COUPON_ID, couponId);
        intent.putExtra(CONFIRM_TIME, confirmTime);
        intent.putExtra(PROMOTION_ID, promotionId);
        context.startActivity(intent);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Null when the extra was never attached; getItemSkuList and listToString both handle a
        // null list.
        itemInfoList = (ArrayList<ItemInfo>) intent.getSerializableExtra(ITEM_IDS);
        shopId = intent.getStringExtra(SHOP_ID);
        couponId = intent.getStringExtra(COUPON_ID);
        couponOwnerId = intent.getStringExtra(COUPON_OWNER_ID);
        promotionId = intent.getStringExtra(PROMOTION_ID);
        // When no confirm time was passed, the time at which this screen opened is used as the
        // first-entry time for the price calculation.
        confirmTime = intent.getLongExtra(CONFIRM_TIME, System.currentTimeMillis());
    }

    private void bindViews() {
        loadingView = findViewById(R.id.loadingView);
        recyclerView = findViewById(R.id.recycler_view);
        backTopButton = findViewById(R.id.back_top);

        sumPriceText = findViewById(R.id.sum_price_tv);
        priceDescText = findViewById(R.id.price_des_tv);


        backImage = findViewById(R.id.img_back);
        searchContent = findViewById(R.id.content_search);
        searchInput = findViewById(R.id.edt_search);
        searchButton = findViewById(R.id.tv_search);

        compositeFilterLayout = findViewById(R.id.content_filter_composite);
        compositeFilterText = findViewById(R.id.tv_filter_composite);

        soldCountFilterLayout = findViewById(R.id.content_filter_soldcount);
        soldCountFilterText = findViewById(R.id.tv_filter_soldcount);

        priceSortLayout = findViewById(R.id.content_filter_sort_price);
        priceSortText = findViewById(R.id.tv_filter_sort_price);

        categoryFilterLayout = findViewById(R.id.content_filter_category);
        categoryFilterText = findViewById(R.id.tv_filter_category);
        categoryFilterContent = findViewById(R.id.content_category_filter);

        priceFilterScrollView = findViewById(R.id.price_filter_scrollview);
        priceFilterContent = findViewById(R.id.content_filter_price);
        // The price-range bar stays hidden until renderPriceFilter finds ranges in the first
        // search response.
        priceFilterScrollView.setVisibility(View.GONE);

        couponTitleText = findViewById(R.id.tv_coupon_title);
        backCartText = findViewById(R.id.back_cart);
    }

    /**
     * Sets up the grid, the back and back-to-top buttons and all filter and search handlers, then
     * paints the initial filter state, which shows the composite tab as selected.
     */
    private void initListeners() {

        setTitle("凑单");
        initRecyclerView();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the back arrow and the back-to-cart text log the same click event and close
                // the screen.
                WDUT.commitClickEvent("add_end");
                finish();
            }
        };
        backImage.setOnClickListener(onClickListener);
        backCartText.setOnClickListener(onClickListener);

        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TransactionUtil.commitClickEvent("cart_backtop");
                ((ReportRecycleView) recyclerView.getContentView()).scrollToPosition(0);
            }
        });

        // Tapping the category panel's own background closes it, so a tap outside the chips
        // dismisses the panel.
        categoryFilterContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                categoryFilterContent.setVisibility(View.GONE);
            }
        });
        bindSearchListeners();
        bindFilterListeners();

        updateFilterState();
    }

    /**
     * Hides the soft keyboard for the focused view; it needs a focused view because the window
     * token comes from it, and it skips the call when the window's soft input mode equals
     * SOFT_INPUT_STATE_HIDDEN.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                if (imm == null) {
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                }
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * One listener serves all four filter tabs and tells them apart by view id; after any tab it
     * repaints the tab state via updateFilterState.
     */
    private void bindFilterListeners() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (view.getId() == R.id.content_filter_composite) {
                    // Re-tapping the tab that is already active reloads nothing, which avoids a
                    // duplicate request.
                    if (!NORMAL.equals(sortKey)) {
                        sortKey = NORMAL;
                        loadItems(false);

                        WDUT.commitClickEvent("com_sort");
                    }
                } else if (view.getId() == R.id.content_filter_soldcount) {
                    if (!SOLD.equals(sortKey)) {
                        sortKey = SOLD;
                        // Sales sort is always descending.
                        sortAscending = false;
                        loadItems(false);
                        WDUT.commitClickEvent("sale_sort");

                    }
                } else if (view.getId() == R.id.content_filter_sort_price) {

                    // The first tap on price sorts ascending and later taps flip the direction,
                    // for example tap 1 gives asc=true, tap 2 asc=false, tap 3 asc=true; unlike
                    // the other tabs, every tap reloads.
                    if (!PRICE.equals(sortKey)) {
                        sortKey = PRICE;
                        sortAscending = true;
                    } else {
                        sortAscending = !sortAscending;
                    }
                    loadItems(false);

                    Map<String, String> data = new HashMap<>();
                    data.put("isAsc", String.valueOf(sortAscending));
                    WDUT.commitClickEvent("price_sort", data);

                } else if (view.getId() == R.id.content_filter_category) {
                    // The category tab only toggles the chip panel; the query changes when a chip
                    // inside the panel is tapped.
                    if (categoryFilterContent.getVisibility() == View.VISIBLE) {
                        categoryFilterContent.setVisibility(View.GONE);
                    } else {
                        categoryFilterContent.setVisibility(View.VISIBLE);

                    }
                    WDUT.commitClickEvent("type_sort");
                }

                updateFilterState();
            }
        };
        compositeFilterLayout.setOnClickListener(onClickListener);
        soldCountFilterLayout.setOnClickListener(onClickListener);
        priceSortLayout.setOnClickListener(onClickListener);
        categoryFilterLayout.setOnClickListener(onClickListener);
    }

    /**
     * Paints the selected tab and the price-sort arrow from sortKey and sortAscending, and shows
     * the chosen category name or a fixed all-categories label when none is chosen.
     */
    private void updateFilterState() {
        switch (sortKey) {
            case NORMAL:
                compositeFilterText.setSelected(true);
                soldCountFilterText.setSelected(false);
                priceSortText.setSelected(false);
                priceSortText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.lib_transaction_normal_price_sort), null);
                break;
            case SOLD:
                compositeFilterText.setSelected(false);
                soldCountFilterText.setSelected(true);
                priceSortText.setSelected(false);
                priceSortText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.lib_transaction_normal_price_sort), null);
                break;
            case PRICE:
                compositeFilterText.setSelected(false);
                soldCountFilterText.setSelected(false);
                priceSortText.setSelected(true);

                // The arrow drawable depends on sortAscending, so it must be repainted after each
                // direction flip.
                if (sortAscending) {
                    priceSortText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.lib_transaction_price_selected_price_sort_down), null);
                } else {
                    priceSortText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.lib_transaction_selected_price_sort_up), null);
                }
                break;
        }

        if (selectedCategory != null) {
            categoryFilterText.setSelected(true);
            categoryFilterText.setText(selectedCategory.cateName);
        } else {
            categoryFilterText.setSelected(false);
            categoryFilterText.setText("全部分类");
        }

    }

    /**
     * A search button tap or the keyboard's search action reloads page 0 with the current input
     * text; the text itself is read inside loadItems.
     */
    private void bindSearchListeners() {

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadItems(false);
                searchInput.clearFocus();
                hideKeyboard();
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    loadItems(false);
                    hideKeyboard();
                }
                // Returning false lets the editor's default action handling run as well.
                return false;
            }
        });
    }

    /**
     * Builds a two-column grid with spacing, pull-up paging, the back-to-top fade and exposure
     * reporting.
     */
    private void initRecyclerView() {
        int spanCount = 2; // 2 columns
        int spacing = 10;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions at or past the adapter's item count span both columns, so anything the
                // list shows beyond the adapter's data takes a full row.
                if (position >= adapter.getItemCount()) {
                    return 2;
                }
                return 1;
            }
        });
        // Only pulling from the end is enabled, and that pull maps to onPullUpToRefresh, which
        // requests the next page.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.getContentView().addItemDecoration(new ItemSpacingDecoration(spacing));

        adapter = new AddOnItemAdapter(this, shopId);
        recyclerView.setAdapter(adapter);

        recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The grid manager extends LinearLayoutManager, so this cast gives access to
                // findLastVisibleItemPosition.
                LinearLayoutManager layoutManager = (LinearLayoutManager) ((ReportRecycleView) AddOnItemFromOrderActivity.this.recyclerView.getContentView()).getLayoutManager();
                int lastItemPosition = layoutManager.findLastVisibleItemPosition();

                // The button fades in once the last visible position reaches 10 and fades out
                // below 10; the visibility checks keep each animation from restarting on every
                // scroll event.
                if (lastItemPosition >= 10 && backTopButton.getVisibility() == View.GONE) {
                    backTopButton.setVisibility(View.VISIBLE);
                    backTopButton.animate()
                            .alpha(1f)
                            .setDuration(500)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    backTopButton.setVisibility(View.VISIBLE);
                                }
                            })
                            .start();
                } else if (lastItemPosition < 10 && backTopButton.getVisibility() == View.VISIBLE) {
                    // Visibility is set to GONE only when the fade-out ends, so the button stays
                    // visible while it fades.
                    backTopButton.animate()
                            .alpha(0f)
                            .setDuration(500)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    backTopButton.setVisibility(View.GONE);
                                }
                            })
                            .start();
                }
            }
        });
        // This activity receives the pull callbacks onPullDownToRefresh and onPullUpToRefresh.
        recyclerView.setOnRefreshListener(this);

        // The list reports position ranges for exposure tracking; the 500 is passed to the library
        // alongside the listener.
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int startPosition, int endPosition) {
                trackExposure(startPosition, endPosition);
            }
        }, 500);
    }

    /**
     * Sends one exposure event per reported position, from start to end inclusive, with that
     * item's id and shop id.
     */
    private void trackExposure(int startPosition, int endPosition) {
        HashMap<String, String> paras = new HashMap<>();

        for (int i = startPosition; i <= endPosition; i++) {
            // Stops at the end of the adapter data, so a range that reaches past it, for example
            // end 12 with 10 items, reports positions up to 9 only.
            if (i >= adapter.getData().size()) break;
            // Assumes every data entry is an ItemBaseVO; the cast fails for any other type.
            SearchCouponItemsResponse.ItemBaseVO item = (SearchCouponItemsResponse.ItemBaseVO) adapter.getData().get(i);
            // One map is cleared and refilled for each item instead of allocating a new one.
            paras.clear();
            paras.put("arg1", "coupon_add_order");
            paras.put("itemId", item.itemId);
            paras.put("shopId", item.shopId);

            WDUT.trackExposure(paras);
        }

    }

    /**
     * Shows the coupon line from the search response and keeps the brief info for the price
     * summary; a null value hides the line but leaves any earlier shopCouponInfo in place.
     */
    private void showCouponTitle(SearchCouponItemsResponse.ShopCouponBriefInfo briefInfo) {
        if (briefInfo == null) {
            couponTitleText.setVisibility(View.GONE);
            return;
        }
        shopCouponInfo = briefInfo;
        couponTitleText.setVisibility(View.VISIBLE);
        couponTitleText.setText("以下商品可享受" + briefInfo.desc + "的优惠券");
    }

    /**
     * Builds the search request from the current query state and sends it; isLoadMore chooses
     * between the next page and a fresh page 0, and is passed on to the result handlers.
     */
    private void loadItems(final boolean isLoadMore) {
        // Any new query closes the category panel.
        categoryFilterContent.setVisibility(View.GONE);
        if (isLoadMore) {
            pageNum++;
        } else {
            pageNum = 0;
        }

        SearchCouponItemsRequest searchCouponItemsRequest = new SearchCouponItemsRequest();
        searchCouponItemsRequest.shopId = shopId;
        searchCouponItemsRequest.couponOwnerId = couponOwnerId;
        searchCouponItemsRequest.couponId = couponId;

        searchCouponItemsRequest.pageNum = pageNum;
        searchCouponItemsRequest.pageSize = pageSize;
        searchCouponItemsRequest.promotionId = promotionId;

        // The composite sort sends no tabKey at all, leaving the server's default order.
        if (!NORMAL.equals(sortKey)) {
            searchCouponItemsRequest.tabKey = sortKey;
        }

        // Empty input sends no keyword, so clearing the box and searching lists all items again.
        if (!TextUtils.isEmpty(searchInput.getText().toString())) {
            searchCouponItemsRequest.keyWord = searchInput.getText().toString();
        }

        if (PRICE.equals(sortKey)) {
            searchCouponItemsRequest.asc = sortAscending;
        } else if (SOLD.equals(sortKey)) {
            searchCouponItemsRequest.asc = false;
        }
        // The min and max are sent as they are held on the chosen range; the inserted no-limit
        // entry sets neither.
        if (selectedPriceRange != null) {
            searchCouponItemsRequest.minPrice = selectedPriceRange.minPrice;
            searchCouponItemsRequest.maxPrice = selectedPriceRange.maxPrice;
        }

        // A category whose id is 0 is treated like no category, so no category is sent.
        if (selectedCategory != null && selectedCategory.cateId != 0) {
            searchCouponItemsRequest.category = selectedCategory.cateId;
        }

        // The callback is created with this activity; its success and failure handlers pass the
        // same isLoadMore flag on to the result handlers.
        ThorLifecycleCallback<SearchCouponItemsResponse> callback = new ThorLifecycleCallback<SearchCouponItemsResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, SearchCouponItemsResponse searchCouponItemsResponse) {
                handleSearchResult(searchCouponItemsResponse, isLoadMore);
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                handleSearchError(e.getDescription(), isLoadMore);
            }
        };
        ThorService.getPromotionServer().searchCouponItems(searchCouponItemsRequest, callback);
    }

    /**
     * Applies a page of results: it appends for load-more, replaces for a fresh query, builds the
     * filters once, then hides the loading view and updates the coupon line.
     */
    private void handleSearchResult(SearchCouponItemsResponse searchResultModel, boolean isLoadMore) {

        // Ends the pull indicator before anything else, on every path through this method.
        recyclerView.onRefreshComplete();
        if (isLoadMore) {
            if (CollectionUtil.isEmpty(searchResultModel.filledUpItemList)) {
                // An empty load-more page pauses automatic loading, since there are no more items
                // to fetch.
                recyclerView.pauseAutoLoading();
            } else {
                adapter.addData(searchResultModel.filledUpItemList);
            }
        } else {
            // An empty fresh result clears any old list, shows the empty state and returns early,
            // so the filters and coupon line are not updated then.
            if (CollectionUtil.isEmpty(searchResultModel.filledUpItemList)) {
                if (adapter.getData() != null) {
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                }
                showEmptyState();
                return;
            }
            adapter.setNewData(searchResultModel.filledUpItemList);
        }
        // Filters are built only from the first response that reaches this point; later responses
        // keep the same chips and selections even if their lists differ.
        if (priceRangeList == null && categoryList == null) {
            priceRangeList = searchResultModel.priceRangeList;
            categoryList = searchResultModel.categoryList;
            renderPriceFilter();
            renderCategoryFilter();
        }

        loadingView.setVisibility(View.GONE);
        showCouponTitle(searchResultModel.shopCoupon);
    }

    /**
     * Fills the category panel with one chip per category, or hides the category tab when there
     * are none.
     */
    private void renderCategoryFilter() {
        if (!CollectionUtil.isEmpty(categoryList)) {
            categoryFilterLayout.setVisibility(View.VISIBLE);

            final ViewGroup contentLayout = categoryFilterContent.findViewById(R.id.content_inner_category_filter);
            // Old chips are removed first, so calling this again does not duplicate them.
            contentLayout.removeAllViews();

            for (final SearchCouponItemsResponse.ItemCategory category : categoryList) {
                final TextView categoryView = (TextView) LayoutInflater.from(AddOnItemFromOrderActivity.this).inflate(R.layout.lib_transaction_view_category, contentLayout, false);
                contentLayout.addView(categoryView);
                categoryView.setText(category.cateName);
                categoryView.setTag(category);
                categoryView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the selected chip clears the category; tapping another selects
                        // it and deselects all others, so at most one chip stays selected.
                        if (categoryView.isSelected()) {
                            categoryView.setSelected(false);
                            selectedCategory = null;
                        } else {
                            selectedCategory = category;
                            clearSelection();
                            categoryView.setSelected(true);
                        }

                        // The panel closes and the tab label updates before the reload so the UI
                        // reflects the new choice right away.
                        categoryFilterContent.setVisibility(View.GONE);

                        updateFilterState();
                        loadItems(false);
                    }

                    // Deselects every chip in the inner panel; the tapped chip is selected again
                    // right after this call.
                    private void clearSelection() {
                        int childCount = contentLayout.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            contentLayout.getChildAt(i).setSelected(false);
                        }
                    }
                });
            }

        } else {
            categoryFilterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the horizontal price bar with one chip per range, led by a no-limit entry, or hides
     * the bar when the response has no ranges.
     */
    private void renderPriceFilter() {
        if (!CollectionUtil.isEmpty(priceRangeList)) {
            priceFilterScrollView.setVisibility(View.VISIBLE);
            priceFilterContent.removeAllViews();
            // The no-limit entry has only a description, so choosing it sends no min or max value
            // set by this code.
            final SearchCouponItemsResponse.PriceRange defaultPriceRange = new SearchCouponItemsResponse.PriceRange();
            defaultPriceRange.desc = "不限价格";
            // Inserts into the list received from the response, so priceRangeList itself grows by
            // one entry.
            priceRangeList.add(0, defaultPriceRange);

            for (final SearchCouponItemsResponse.PriceRange priceRange : priceRangeList) {
                final TextView priceView = (TextView) LayoutInflater.from(AddOnItemFromOrderActivity.this).inflate(R.layout.lib_transaction_view_price_filter, priceFilterContent, false);
                priceFilterContent.addView(priceView);
                priceView.setText(priceRange.desc);
                priceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Same single-choice toggle as the category chips: tapping the selected
                        // chip clears the range, and any other tap picks it and deselects the
                        // rest.
                        if (priceView.isSelected()) {
                            selectedPriceRange = null;
                            priceView.setSelected(false);
                        } else {

                            selectedPriceRange = priceRange;
                            clearSelection();
                            priceView.setSelected(true);
                        }

                        // Logs the chip's description and bounds before the reload.
                        Map<String, String> data = new HashMap<>();
                        data.put("desc", priceRange.desc);
                        data.put("minPrice", priceRange.minPrice);
                        data.put("maxPrice", priceRange.maxPrice);
                        WDUT.commitClickEvent("price_select", data);


                        loadItems(false);


                    }

                    private void clearSelection() {
                        int childCount = priceFilterContent.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            priceFilterContent.getChildAt(i).setSelected(false);
                        }
                    }
                });
            }

        } else {
            priceFilterScrollView.setVisibility(View.GONE);

        }
    }

    /**
     * Handles a failed search: it rolls back the page counter for load-more and chooses between a
     * full-screen error and a toast.
     */
    private void handleSearchError(final String errorMessage, boolean isLoadMore) {
        recyclerView.onRefreshComplete();
        // Rolls back the increment made in loadItems, for example a failed page 2 returns pageNum
        // to 1 so the next pull asks for page 2 again.
        if (isLoadMore && pageNum > 0) {
            pageNum--;
        }
        // The full-screen error is used only for a fresh query with nothing on screen; with a
        // server message no retry is offered, without one a retry reloads page 0.
        if (!isLoadMore && CollectionUtil.isEmpty(adapter.getData())) {
            couponTitleText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(errorMessage)) {
                loadingView.showError(errorMessage);
            } else {
                loadingView.showDefaultError();
                loadingView.setSupportRefresh(true);
                loadingView.setRefreshListener(new TransactionLoadingView.RefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadItems(false);
                    }
                });
            }
        } else {
            // When items are already showing, they stay visible and only a toast with the message
            // appears.
            ToastManager.appDefaultToast(this, errorMessage);
        }
    }

    /**
     * Hides the coupon line and shows the no-data view with the cart icon and the add-on empty
     * text.
     */
    private void showEmptyState() {
        couponTitleText.setVisibility(View.GONE);
        loadingView.showNoData(R.drawable.lib_transaction_shopping_cart, getResources().getString(R.string.lib_transaction_no_data_add_on));
    }

    @Override
    public void onPullDownToRefresh() {
        loadItems(false);
    }

    @Override
    public void onPullUpToRefresh() {
        loadItems(true);
    }

    /**
     * Refreshes the price summary after a local add-to-cart broadcast; the result extra defaults
     * to true, so a broadcast without it counts as a success.
     */
    private class CartActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean isAddCartSuccess = intent.getBooleanExtra("action_add_cart_result", true);
            // Only the add-to-cart action triggers a refresh; getItemSkuList still returns the
            // list built the first time.
            if (action.equals("action_add_cart") && isAddCartSuccess) {
                loadPriceDiff();
            }
        }
    }

    /**
     * Spaces the product grid: cells at positions 0 and 1 get double top spacing, and each cell
     * gets half the spacing on the side facing the other column.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Decoration is applied only to views whose type is the product cell type 100; all
            // other view types get no offsets.
            int position = parent.getChildAdapterPosition(view);
            // 100: view type of a product cell
            if (parent.getAdapter().getItemViewType(position) == 100) {
                // With spacing 10, positions 0 and 1 get top 20 and later rows get top 10.
                if (position == 0 || position == 1) {
                    outRect.top = spacing * 2;
                } else {
                    outRect.top = spacing;
                }
                // Odd positions are in the right column and get left 5; even positions get right
                // 5, which makes a 10 gap between columns.
                if (position % 2 == 1) {
                    outRect.left = spacing / 2;
                } else {
                    outRect.right = spacing / 2;
                }
            }
        }
    }

    /**
     * Cached list of SKUs for the price request, built on first use from the items passed at
     * launch.
     */
    List<CalculatePriceDiffRequest.ItemSkuDTO> itemSkuList;

    /**
     * Builds the SKU list once from itemInfoList with item id, SKU id and quantity; a null item
     * list gives an empty list, and every later call returns the same cached list.
     */
    private List<CalculatePriceDiffRequest.ItemSkuDTO> getItemSkuList() {
        if (itemSkuList == null) {
            itemSkuList = new ArrayList<>();

            if (itemInfoList != null) {
                for (ItemInfo itemInfo : itemInfoList) {
                    itemSkuList.add(new CalculatePriceDiffRequest.ItemSkuDTO(itemInfo.getItemId(), itemInfo.getItemSkuId(), itemInfo.getQuantity()));
                }
            }
        }
        return itemSkuList;
    }

    /**
     * Asks the server for the total price and how far it is from the coupon threshold, then
     * updates the summary bar; it runs at start-up and after each add-to-cart broadcast.
     */
    private void loadPriceDiff() {

        CalculatePriceDiffRequest calculatePriceDiffRequest = new CalculatePriceDiffRequest();
        calculatePriceDiffRequest.firstEntryTime = confirmTime;
        calculatePriceDiffRequest.shopId = shopId;
        calculatePriceDiffRequest.couponId = couponId;
        calculatePriceDiffRequest.couponOwnerId = couponOwnerId;
        calculatePriceDiffRequest.promotionId = promotionId;
        // Every call sends the same cached SKU list along with the launch parameters and the
        // first-entry time.
        calculatePriceDiffRequest.itemSkuDTOList = getItemSkuList();

        ThorService.getPromotionServer().calculatePriceDiff(calculatePriceDiffRequest, new ThorLifecycleCallback<CalculatePriceDiffResponse>(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, CalculatePriceDiffResponse calculatePriceDiffResponse) {
                handleSuccess(thorStatus, calculatePriceDiffResponse);
            }

            private void handleSuccess(ThorStatus thorStatus, CalculatePriceDiffResponse calculatePriceDiffResponse) {
                // A null response leaves the summary as it was.
                if (calculatePriceDiffResponse == null) {
                    return;
                }
                String sumText = "￥" + PriceUtil.getPriceString(calculatePriceDiffResponse.totalPrice);
                sumPriceText.setText(sumText);
                // When the threshold is met, the text uses the coupon description stored by
                // showCouponTitle; if no search response has stored it yet, the line is hidden.
                if (calculatePriceDiffResponse.thresholdIsMet) {
                    if (shopCouponInfo != null) {
                        priceDescText.setText("已享受" + shopCouponInfo.desc);
                        priceDescText.setVisibility(View.VISIBLE);
                    } else {
                        priceDescText.setVisibility(View.GONE);
                    }
                } else {
                    // When the threshold is not met, the text shows the remaining amount from
                    // diffPrice, and is hidden when diffPrice is empty.
                    if (!TextUtils.isEmpty(calculatePriceDiffResponse.diffPrice)) {
                        priceDescText.setText("还差" + calculatePriceDiffResponse.diffPrice + "元可享受优惠");
                        priceDescText.setVisibility(View.VISIBLE);
                    } else {
                        priceDescText.setVisibility(View.GONE);
                    }
                }
            }

            // A failure changes nothing, so the summary keeps its previous values.
            @Override
            public void onFailureWithLifecycle(ThorException e) {

            }
        });
    }

    /**
     * Registers for the add-to-cart action with the default category on the local broadcast
     * manager; onDestroy unregisters it.
     */
    private void registerCartReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_add_cart");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        TransactionUtil.getLocalBroadcastManager().registerReceiver(cartReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown; this pairs with the registration in onCreate.
        TransactionUtil.getLocalBroadcastManager().unregisterReceiver(cartReceiver);
        super.onDestroy();
    }

    /**
     * After closing, posts the "update_confirm_order" message and passes this activity to
     * ActivityStore.detectAppTask.
     */
    @Override
    public void finish() {
        super.finish();
        WDMessager.getInstance().post("update_confirm_order");
        ActivityStore.detectAppTask(this);
    }

    /**
     * Each start-activity override passes this activity to ActivityStore.recordStartNext; here it
     * runs after the start call, in startActivityIfNeeded before it.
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
    public boolean startActivityIfNeeded(Intent tergetTaskRoot, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(tergetTaskRoot, requestCode, options);
    }
}
