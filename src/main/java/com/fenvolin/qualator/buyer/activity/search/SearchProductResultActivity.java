/*
 * Shows product search results for a keyword and filter, and lets the user sort, filter by
 * category, toggle suggestion tags and open items, shops or SPU details. onCreate and onNewIntent
 * build a SearchFilterInfo from mParams. Every reload goes through loadData, which resets the
 * screen for a fresh load, builds a ReqItemSearchParam, gets a location and calls requestSearch.
 * The scroll listener, the tab and tag click handlers and the filter fragment callbacks all share
 * filterInfo, tags, navTags, pageIndex, suggestShown and backToTopVisible. Scrolling past a
 * threshold slides the top bar away and toggles the back-to-top button, and exposures and clicks
 * are reported with the current filter.
 */
package com.fenvolin.qualator.buyer.activity.search;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.search.SearchResultAdapter;
import com.fenvolin.qualator.buyer.appconfig.AppConfig;
import com.fenvolin.qualator.buyer.fragment.search.SearchFilterCategoryFragmentNew;
import com.fenvolin.qualator.buyer.model.MineFunctionBean;
import com.fenvolin.qualator.buyer.model.MineFunctionListBean;
import com.fenvolin.qualator.buyer.model.SearchFilterInfo;
import com.fenvolin.qualator.buyer.model.productsearch.KeyValue;
import com.fenvolin.qualator.buyer.model.productsearch.SPUSearchItemDO;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItem;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItemDO;
import com.fenvolin.qualator.buyer.model.productsearch.Tags;
import com.fenvolin.qualator.buyer.model.search.ReqItemSearchParam;
import com.fenvolin.qualator.buyer.model.search.SearchCitywideDO;
import com.fenvolin.qualator.buyer.route.Router;
import com.fenvolin.qualator.buyer.tracking.ExposureTracker;
import com.fenvolin.qualator.buyer.tracking.ExposureTracker.Session;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.AppUtil.DensityUtil;
import com.fenvolin.qualator.buyer.util.ClickGuard;
import com.fenvolin.qualator.buyer.util.JsonUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.util.SearchCacheAgent;
import com.fenvolin.qualator.buyer.util.StringUtil;
import com.fenvolin.qualator.buyer.vap.api.commserver.CommonService;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.SearchLoadMoreFootView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseRecyclerAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.decoration.SpaceItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager.SpeedLinearLayoutManager;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.OnItemExposureListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.listener.RecyclerScrollListener;
import com.jalnelix.vap.android.Status;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Implements the filter fragment callbacks (onFilterApplied, onFilterReset), the loading view
 * retry, pull-to-refresh and item clicks. Each of them ends in loadData or in a switch between the
 * list, loading, empty and error states.
 */
public class SearchProductResultActivity extends DefaultActivity implements View.OnClickListener,
        SearchFilterCategoryFragmentNew.FilterCallback, LoadingInfoView.RetryListener, OnRefreshListener,
        BaseRecyclerAdapter.OnItemClickListener {
    WdRecyclerView recyclerView;
    SearchResultAdapter adapter;
    /**
     * Created in onCreate just before the first loadData. loadData calls removeCategoryFragment on
     * it, so any load that ran before this field is set would find it null.
     */
    private SearchFilterCategoryFragmentNew filterCategoryFragment;
    LoadingInfoView loadingView;
    TextView noMoreFootView;

    /**
     * Shared by showSuggestBar and hideSuggestBar, and checked by resetTopMargin, so that only one
     * top-margin animation runs at a time.
     */
    private ValueAnimator animator;
    /**
     * Current search state. buildFilterInfo replaces it on create and on a new intent, and
     * updateFilterInfo replaces it on a filter reset. The sort tabs change it in place.
     */
    SearchFilterInfo filterInfo;

    /**
     * Estimates how far the list has scrolled in pixels: the part of the first visible row above
     * the top edge (-getTop) plus the cached heights of all earlier positions. Each call stores
     * the first child's height under pos, so positions that were never first visible add nothing.
     * Example: pos 3, cached heights 400, 300 and 350 for positions 0 to 2, and a first child at
     * top -120 give 120 + 400 + 300 + 350 = 1170.
     */
    private int computeScrollDistance(RecyclerView r, int pos) {
        int distance = 0;
        // Created lazily on the first scroll callback.
        if (heightCache == null) {
            heightCache = new Hashtable<Integer, Integer>();
        }
        View firstView = r.getChildAt(0);
        // With no children the result is 0, which onScrolled treats as being within the threshold.
        if (firstView != null) {
            distance = -firstView.getTop();
            if (useFirstItemOffset) {
                heightCache.put(pos, firstView.getHeight());
                for (int i = 0; i < pos; i++) {
                    if (heightCache.get(i) != null) {
                        distance = heightCache.get(i) + distance;
                    }
                }
            } else {
                // In this branch heights are keyed by pos / 2, so positions 4 and 5 share slot 2,
                // and the sum covers the slots below pos / 2.
                heightCache.put(pos / 2, firstView.getHeight());
                for (int i = 0; i < pos / 2; i++) {
                    if (heightCache.get(i) != null) {
                        distance += heightCache.get(i);
                    }
                }
            }

        }

        return distance;

    }

    /**
     * Returns the current keyword, or an empty string before filterInfo exists. reportItemExposure
     * sends this value as its keyWord parameter.
     */
    public String isNotInNavigation() {
        return filterInfo != null ? filterInfo.keyword : "";
    }

    /**
     * Brand and category options filled by setBrandList and setCategoryList. They are handed to
     * the filter fragment each time the category tab opens it.
     */
    public ArrayList<KeyValue> brandList = new ArrayList<KeyValue>();
    ArrayList<KeyValue> categoryList = new ArrayList<KeyValue>();
    /**
     * navTags holds the suggestion tags offered by the response (see onTagsLoaded), and tags holds
     * the ones the user selected; tags is sent with every search request. This class only clears
     * pendingTags, in onTagsLoaded.
     */
    public ArrayList<String> navTags = new ArrayList<String>();
    public ArrayList<String> tags = new ArrayList<String>();
    public ArrayList<String> pendingTags = new ArrayList<String>();
    /**
     * The tag chip handlers set this to true before they reload. This class never sets it back to
     * false.
     */
    public boolean isRefreshing = false;

    private RecyclerScrollListener scrollListener;

    /**
     * True while topLayout is slid up by 94dp. showSuggestBar, hideSuggestBar and resetTopMargin
     * flip it and use it to skip repeated calls.
     */
    public boolean suggestShown = false;
    /**
     * Tracks whether upButton is shown, so that onScrolled changes its visibility only on a
     * transition.
     */
    public boolean backToTopVisible = true;
    /**
     * Written from the scroll state, the scroll distance and the up button handler. This class
     * does not read it.
     */
    public boolean scrolledToTop = false;
    public LinearLayout topLayout;

    ImageView upButton;
    private ImageView footButton;

    private SpeedLinearLayoutManager layoutManager;

    private String suggestText;
    private TextView suggestView;

    private LinearLayout suggestContainer;

    private HorizontalScrollView suggestScroller;
    private RelativeLayout searchBarLayout;
    WdImageView logoView;

    TextView compositeTab;
    private TextView soldCountTab;
    private TextView priceTab;
    private TextView categoryTab;
    private ImageView searchClearButton;


    /**
     * Page number sent with each request. A fresh load (loadType 0) resets it to 1, while loadType
     * 1 sends the current value unchanged.
     */
    int pageIndex = 1;


    /**
     * Maps a list position to the height of the row that was first visible at that position; see
     * computeScrollDistance.
     */
    private Dictionary<Integer, Integer> heightCache;
    /**
     * Chooses which keying computeScrollDistance uses. This class keeps it true.
     */
    private boolean useFirstItemOffset = true;
    /**
     * Gate for the sort and filter tabs. loadData clears it at the start of every load, and
     * onFilterTabClicked does nothing while it is false.
     */
    boolean canFilter = true;
    /**
     * onNewIntent resets this to false.
     */
    boolean categoryFilterApplied = false;
    /**
     * Scroll distance in pixels past which onScrolled slides the top bar away. onCreate sets it to
     * screen height / 2.5, for example 800 on a 2000px screen.
     */
    float filterOffset;
    private Handler handler = new Handler();

    /**
     * On a login, completes a footprint redirect that the foot button left pending. For any status
     * it reloads the first page through onRetry and clears pendingLogin, so a status other than
     * login drops the pending redirect.
     */
    @Override
    public void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);

        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS && pendingLogin) {
            CommonService.redirect(this, footPrintUrl);
        }
        onRetry();
        pendingLogin = false;
    }


    /**
     * Looks up the views and wires the click listeners. It must run before onFilterApplied,
     * resetSortTabs and loadData, which use these views. spacerView and the two inflated views are
     * created here but attached later.
     */
    private void initViews() {

        topLayout = findViewById(R.id.top);
        keywordView = findViewById(R.id.search_keywords);
        searchBarLayout = findViewById(R.id.ll_search_bar);
        suggestScroller = findViewById(R.id.wdb_scroller);
        suggestContainer = findViewById(R.id.wdb_suggest_container);
        filterView = findViewById(R.id.filter_view);
        recyclerView = findViewById(R.id.listview);

        loadingView = findViewById(R.id.loadinginfoview);
        searchClearButton = findViewById(R.id.search_x);
        dividerLine = findViewById(R.id.divider_line_above_nav);
        logoView = findViewById(R.id.wdb_logo);
        logoView.setVisibility(View.GONE);

        compositeTab = findViewById(R.id.filter_composite);
        soldCountTab = findViewById(R.id.filter_soldcount);
        priceTab = findViewById(R.id.filter_price);
        categoryTab = findViewById(R.id.filter_category);
        upButton = findViewById(R.id.wdb_up_btn);
        footButton = findViewById(R.id.wdb_foot_btn);


        findViewById(R.id.back).setOnClickListener(mBackListener);

        findViewById(R.id.filter_composite_view).setOnClickListener(this);
        findViewById(R.id.filter_soldcount_view).setOnClickListener(this);
        findViewById(R.id.filter_price_view).setOnClickListener(this);
        findViewById(R.id.filter_category_view).setOnClickListener(this);

        // Spacer added as a list header in onCreate. It starts at 139dp, and onFilterApplied and
        // onKeyDown switch it between 95dp and 139dp.
        spacerView = new View(this);
        spacerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getApplicationContext(), 139)));

        loadingView.setRetryListener(this);

        searchBarLayout.setOnClickListener(this);
        searchClearButton.setOnClickListener(this);

        footButton.setOnClickListener(this);
        upButton.setOnClickListener(this);

        // Inflated without a parent. onItemsLoaded attaches it as a footer when a page is short,
        // and a fresh loadData removes it.
        noMoreFootView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_no_more_data_footview, null);
        noMoreFootView.setText(getString(R.string.no_data));


        // Header view that setSuggestText attaches when it gets non-empty suggestion text.
        suggestView = (TextView) LayoutInflater.from(this).inflate(R.layout.wdb_view_search_suggest, null);
    }

    /**
     * Every field is read from mParams, and "keyWord" is used when "id" is empty. With no
     * mParams, all fields keep their defaults.
     */
    private SearchFilterInfo buildFilterInfo() {
        SearchFilterInfo info = new SearchFilterInfo();
        if (mParams != null) {
            info.categoryId = mParams.get("categoryId");
            info.keyword = mParams.get("id");
            info.city = mParams.get("city");
            info.area = mParams.get("area");
            // province is filled from the "district" parameter.
            info.province = mParams.get("district");
            info.sortKey = mParams.get("sortKey");
            info.order = mParams.get("order");
            info.sugPos = mParams.get("sugPos");
            info.flag = mParams.get("flag");
            info.productId = mParams.get("productId");
            info.country = mParams.get("country");
            if (TextUtils.isEmpty(info.keyword)) {
                info.keyword = mParams.get("keyWord");
            }
            // The whole parameter map is kept and sent with each request through setExtentdInfo.
            info.extentdInfo = mParams;
        }
        return info;
    }

    /**
     * Stores the keyword in the product search history. onStop refreshes the same cache type.
     */
    private void saveSearchHistory(String keyword) {
        SearchCacheAgent.getInstance().saveHistory(getApplicationContext(), keyword, SearchCacheAgent.CacheType.PRODUCT.name());
    }

    /**
     * Order matters here. Views and listeners come first, then the filter info and tab styling,
     * then the adapter and list decoration. The first loadData runs only after
     * filterCategoryFragment exists, because loadData removes that fragment. Search history is
     * saved unless the intent carries isFromCategory set to true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_search_product_result_activity);

        // Reads the footprint URL before any tap on the foot button can use it.
        loadFootPrintUrl();

        initViews();
        initListeners();
        initLayoutManager();

        filterInfo = buildFilterInfo();
        onFilterApplied(filterInfo);
        keywordView.setText(filterInfo.keyword);
        searchClearButton.setVisibility(TextUtils.isEmpty(filterInfo.keyword) ? View.INVISIBLE : View.VISIBLE);
        resetSortTabs();


        // Enables only pulling from the end, which drives onPullUpToRefresh.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        // One Session per screen instance. Its identification is attached to every SPU exposure
        // and to item click events.
        exposureTracker = new Session();


        adapter = new SearchResultAdapter(this);
        adapter.setItemClickListener(this);


        recyclerView.setOnRefreshListener(this);
        recyclerView.setAdapter(adapter);

        // The spacer header pushes the first result down. onFilterApplied and onKeyDown set its
        // height.
        recyclerView.addHeaderView(spacerView);

        recyclerView.setLoadFailText(getString(R.string.wdb_load_fail));

        recyclerView.setFootLoadingMoreView(new SearchLoadMoreFootView(this));
        SpaceItemDecoration itemDecor = new SpaceItemDecoration(this);
        // Puts 5dp of space between rows.
        itemDecor.setSpace(DensityUtil.dip2px(AppUtil.getAppContext(), 5));
        recyclerView.addItemDecoration(itemDecor);

        filterCategoryFragment = new SearchFilterCategoryFragmentNew();
        filterCategoryFragment.setCallback(this);

        filterOffset = (float) (AppUtil.getScreenHeight(getApplicationContext()) / 2.5);
        loadData(0, filterInfo);


        if (!getIntent().getBooleanExtra("isFromCategory", false)) {
            saveSearchHistory(filterInfo.keyword);
        }
    }

    private void initLayoutManager() {
        layoutManager = new SpeedLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Updates the page properties with item "1", the intent's source extra and, when non-empty,
     * the page type from the search response. onResume passes null, so no type is sent then.
     */
    private void reportPageProperties(String isInNavigation) {
        Map<String, String> properties = new HashMap<>(2);
        properties.put("item", "1");
        properties.put("source", getIntent().getStringExtra("source"));
        if (!TextUtils.isEmpty(isInNavigation)) {
            properties.put("type", isInNavigation);
        }

        WDUT.updatePageProperties(properties);
    }


    /**
     * Registers the scroll listener that drives the top bar and the back-to-top button, and the
     * exposure listener.
     */
    private void initListeners() {
        scrollListener = new RecyclerScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // scrolledToTop is recomputed only when scrolling goes idle: it is true when the
                // list cannot scroll further up.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolledToTop = !recyclerView.canScrollVertically(-1);
                }
            }

            @Override
            public void onScrolled(RecyclerView r, int dx, int dy) {
                // Every scroll step measures the distance again and compares it with filterOffset.
                int distance = computeScrollDistance(r, layoutManager.findFirstVisibleItemPosition());
                if (distance > filterOffset) {

                    // Past the threshold, the tag scroller is hidden when there are results.
                    if (adapter.getItems() != null) {
                        int count = adapter.getNormalItemCount();
                        if (count > 0) {
                            if (suggestScroller.getVisibility() != View.GONE) {
                                suggestScroller.setVisibility(View.GONE);
                            }

                        }
                    }
                    // The up button appears only while a suggestion row is visible and is hidden
                    // once that row is gone. backToTopVisible limits each change to a single
                    // transition.
                    if (suggestContainer.getVisibility() == View.VISIBLE && !backToTopVisible) {
                        upButton.setVisibility(View.VISIBLE);
                        backToTopVisible = true;
                    }
                    scrolledToTop = false;

                    if (suggestContainer.getVisibility() != View.VISIBLE) {
                        if (backToTopVisible) {

                            upButton.setVisibility(View.GONE);
                            backToTopVisible = false;
                        }
                    }
                    // Slides topLayout up. showSuggestBar returns early if the bar is already slid
                    // or an animation is running.
                    showSuggestBar();
                } else {

                    // Within the threshold, the tag scroller comes back when there are results,
                    // and topLayout slides back down.
                    if (adapter.getItems() != null) {
                        int count = adapter.getNormalItemCount();
                        if (count > 0) {
                            if (suggestScroller.getVisibility() != View.VISIBLE) {
                                suggestScroller.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    scrolledToTop = true;
                    hideSuggestBar();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Item exposure is reported for the visible range once scrolling stops
        recyclerView.setOnExposureListener(new OnItemExposureListener() {

            @Override
            public void onExposure(int exposureType, int firstVisibleItem, int lastVisibleItem) {
                reportItemExposure(exposureType, firstVisibleItem, lastVisibleItem);
            }
        });
    }


    /**
     * Finds the "myFootPrint" entry in the myFunctions config JSON and keeps its contentUrl. If
     * several entries match, the last one wins, because the loop does not stop at the first. If
     * none match, footPrintUrl stays null.
     */
    private void loadFootPrintUrl() {
        MineFunctionListBean functionListBean = JsonUtil.fromJson(AppConfig.getString("myFunctions"),
                MineFunctionListBean.class);
        if (null != functionListBean && functionListBean.functionList != null) {
            for (int i = 0; i < functionListBean.functionList.size(); i++) {
                MineFunctionBean item = functionListBean.functionList.get(i);
                if (null != item && null != item.identifier && item.identifier.equals("myFootPrint")) {
                    footPrintUrl = item.contentUrl;
                }
            }
        }
    }

    /**
     * The body is empty: the list only loads more from the bottom (PULL_FROM_END).
     */
    @Override
    public void onPullDownToRefresh() {

    }

    /**
     * Reloads the first page with the current filter. The loading view's retry uses it, and so
     * does a login status change.
     */
    @Override
    public void onRetry() {
        loadData(0, filterInfo);
    }


    @Override
    public void onClick(View v) {


        // Repeated taps within ClickGuard's window are dropped before any branch runs.
        if (ClickGuard.isFastClick()) {
            return;
        }
        int id = v.getId();
        switch (id) {
            // The clear button opens the search page with an empty keyword; it does not edit the
            // field here.
            case R.id.search_x: {

                Bundle params = new Bundle();
                params.putString("keyword", "");
                Router.openSearch(this, params);
            }
            break;
            // Back to top: hides the button, snaps topLayout's margin to 0 without animation and
            // jumps to position 0. A second scrollBy(0, 0) is posted for 100ms later.
            case R.id.wdb_up_btn:
                WDUT.commitClickEvent("SS_results_backtop");
                if (recyclerView != null) {
                    recyclerView.scrollBy(0, 0);
                    scrolledToTop = false;
                    backToTopVisible = false;
                    upButton.setVisibility(View.GONE);
                    resetTopMargin();
                    recyclerView.setSelection(0);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            recyclerView.scrollBy(0, 0);
                        }
                    }, 100);
                }
                break;
            // Tapping the search bar opens the search page prefilled with the current keyword.
            case R.id.ll_search_bar: {
                Bundle params = new Bundle();
                params.putString("keyword", keywordView.getText().toString());
                Router.openSearch(this, params);
            }
            break;
            case R.id.filter_composite_view:
            case R.id.filter_soldcount_view:
            case R.id.filter_price_view:
            case R.id.filter_category_view:
                onFilterTabClicked(id);
                break;


            case R.id.wdb_foot_btn:
                WDUT.commitClickEvent("SS_results_myfoot");
                // When logged in, the footprint page opens at once.
                if (AppUtil.checkLogin(this, null)) {
                    CommonService.redirect(this, footPrintUrl);
                } else {
                    // The footprint redirect waits until changeLoginStatusNotify reports a login.
                    pendingLogin = true;
                }
                break;

        }


    }

    /**
     * Refreshes the product search cache before the activity stops.
     */
    @Override
    protected void onStop() {
        SearchCacheAgent.getInstance().refreshCache(getApplicationContext(), SearchCacheAgent.CacheType.PRODUCT.name());
        super.onStop();
    }


    /**
     * Reuses this activity for a new search. It rebuilds filterInfo, resets the sort tabs to the
     * composite tab, clears the selected tags and suggestions, resets the category flag and loads
     * the first page. Unlike onCreate, it saves history without checking isFromCategory.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        filterInfo = buildFilterInfo();
        keywordView.setText(filterInfo.keyword);
        compositeTab.setSelected(true);
        soldCountTab.setSelected(false);
        priceTab.setSelected(false);
        priceTab.setCompoundDrawablePadding(5);
        Drawable priceDrawable = getResources().getDrawable(R.drawable.wdb_price_unselected);
        priceDrawable.setBounds(0, 0, DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 6));
        priceTab.setCompoundDrawables(null, null, priceDrawable, null);
        onFilterApplied(filterInfo);
        tags.clear();
        hideSuggestArea();
        categoryFilterApplied = false;
        logoView.setVisibility(View.GONE);
        // Restores the composite tab's label.
        compositeTab.setText("综合");
        loadData(0, filterInfo);
        saveSearchHistory(filterInfo.keyword);
    }

    private String footPrintUrl;
    private boolean pendingLogin = false;

    /**
     * loadType 0 starts a fresh search from page 1 and resets the screen to the loading state. Any
     * other value, such as 1 from onPullUpToRefresh, keeps the current list and page. In both
     * cases the filter fragment is closed and the tabs are locked through canFilter. mParams must
     * be non-null here, because country is read from it directly.
     */
    public void loadData(final int loadType, final SearchFilterInfo filterInfo) {

        canFilter = false;
        removeCategoryFragment();

        if (loadType == 0) {
            upButton.setVisibility(View.GONE);
            footButton.setVisibility(View.GONE);
            backToTopVisible = false;


            if (suggestShown) {
                hideSuggestArea();
            }

            showLoadingState();
            pageIndex = 1;


            // Removes the no-more footer so that a new result set can page again.
            if (recyclerView.getFootLayoutCount() > 0) {
                recyclerView.removeFooterView(noMoreFootView);
            }
            recyclerView.onRefreshComplete();
        }


        final ReqItemSearchParam searchParams = new ReqItemSearchParam();
        // 16 items per page. reportItemExposure uses the same size when it derives itemPage.
        searchParams.setLimit(16);
        searchParams.setPage(pageIndex);
        searchParams.setTagSwitch(true);
        searchParams.setNavigationSwitch(true);
        searchParams.setCountry(mParams.get("country"));
        searchParams.setKeyWord(filterInfo.keyword);
        if (!TextUtils.isEmpty(filterInfo.categoryId)) {
            searchParams.setCategoryId(filterInfo.categoryId);
        }
        if (!TextUtils.isEmpty(filterInfo.sortKey)) {
            searchParams.setSortKey(filterInfo.sortKey);
        }
        if (!TextUtils.isEmpty(filterInfo.order)) {
            searchParams.setOrder(filterInfo.order);
        }
        // Only the first selected brand and the first item category are sent, while every selected
        // feature is sent.
        if (filterInfo.brands.size() > 0) {
            ArrayList<String> values = new ArrayList<String>();
            values.add(filterInfo.brands.get(0).getKey());
            searchParams.setBrands(values);
        }
        if (filterInfo.itemCategoryIds.size() > 0) {
            ArrayList<String> values = new ArrayList<String>();
            values.add(filterInfo.itemCategoryIds.get(0).getKey());
            searchParams.setItemCategoryIds(values);
        }
        if (filterInfo.wdFeatures.size() > 0) {
            ArrayList<String> values = new ArrayList<String>();
            for (int i = 0; i < filterInfo.wdFeatures.size(); i++) {
                values.add(filterInfo.wdFeatures.get(i).getKey());
            }
            searchParams.setWdFeatures(values);
        }
        if (!TextUtils.isEmpty(filterInfo.city)) {
            searchParams.setCity(filterInfo.city);
        }
        // Only the two named area values are translated, to the codes "2" and "1". Any other area
        // value sends no area.
        if (!TextUtils.isEmpty(filterInfo.area)) {
            if (filterInfo.area.equals("江浙沪")) {
                searchParams.setArea("2");
            } else if (filterInfo.area.equals("珠三角")) {
                searchParams.setArea("1");
            }
        }
        if (!TextUtils.isEmpty(filterInfo.province)) {
            searchParams.setProvince(filterInfo.province);
        }
        // The selected tags list itself is passed in, not a copy made here.
        searchParams.setTags(tags);
        searchParams.setExtentdInfo(filterInfo.extentdInfo);
        // Without a LocationHelper instance, one is created, and the request waits for its
        // callback, which reads the coordinates from the singleton. Otherwise the stored
        // coordinates are used at once. So the first search may start only after a location comes
        // back.
        if (LocationHelper.getInstance() == null) {
            new LocationHelper(AppUtil.getAppContext(), new LocationHelper.LocationCallback() {
                @Override
                public void onLocationRetrieve(LocationHelper context) {
                    searchParams.setLat(LocationHelper.getInstance().lat);
                    searchParams.setLng(LocationHelper.getInstance().lng);
                    requestSearch(searchParams, loadType);
                }
            }).locate(300000, 1000);
        } else {
            searchParams.setLat(LocationHelper.getInstance().lat);
            searchParams.setLng(LocationHelper.getInstance().lng);
            requestSearch(searchParams, loadType);
        }
    }

    /**
     * Sends the search. SSVapCallback is given this activity and the load type. The overrides here
     * show the error state on failure and report the page type.
     */
    private void requestSearch(ReqItemSearchParam searchParams, final int loadType) {

        ReqItemSearchParam.Builder requestBuilder = new ReqItemSearchParam.Builder();
        requestBuilder.setParam(searchParams);

        VapService.getAresServer().searchItem(requestBuilder.create(), new SSVapCallback(this, loadType) {
            @Override
            protected void onError(Status status) {
                showErrorState(status);
            }

            @Override
            protected void onPageType(String type) {
                reportPageProperties(type);
            }
        });
    }


    /**
     * Replaces the category options with the elements of the given list. The filter fragment
     * receives them the next time it opens.
     */
    public void setCategoryList(ArrayList<KeyValue> categories) {
        categoryList.clear();
        categoryList.addAll(categories);
    }


    /**
     * Replaces the brand options in the same way.
     */
    public void setBrandList(ArrayList<KeyValue> brands) {
        brandList.clear();
        brandList.addAll(brands);
    }

    private Session exposureTracker;

    /**
     * Reports exposure for list positions from firstVisibleItem up to, but not including, the
     * value passed as totalVisibleItems; the listener passes lastVisibleItem there. Both are
     * shifted by the adapter's header count, and the start is clamped at 0. Example: with one
     * header and visible positions 35 to 40, items 34 to 38 are reported, all with itemPage 34 /
     * 16 + 1 = 3, because the page is derived once from the first index.
     */
    final void reportItemExposure(int exposureType, int firstVisibleItem, int totalVisibleItems) {
        int firstPosition = firstVisibleItem - adapter.getHeaderCount();
        int lastPosition = totalVisibleItems - adapter.getHeaderCount();
        int i = firstPosition < 0 ? 0 : firstPosition;
        SearchItem itemWrapper = null;
        Map<String, String> params = new HashMap<>();
        int currentPage = 0;
        String isInNavigation = isNotInNavigation();

        currentPage = i / 16 + 1;
        for (; i < lastPosition && i < adapter.getItems().size(); i++) {

            // For positions at or past the normal item count, a view type 3 entry ends the whole
            // report. Other entries are reported as shops when they carry citywide data.
            if (i >= adapter.getNormalItemCount()) {
                final int viewType = adapter.getItems().get(i).getViewType();
                if (viewType == 3) {
                    return;
                } else {
                    SearchCitywideDO citywide = adapter.getItems().get(i).getSearchCitywideDO();
                    if (citywide != null) {
                        // The one params map is cleared before each item, so no keys carry over
                        // from the item before.
                        params.clear();
                        params.put("shopId", citywide.getShopId());
                        params.put("type", "normal");
                        params.put("labelName", StringUtil.join(tags, "_"));
                        params.put("keyWord", isInNavigation);
                        params.put("itemPosition", String.valueOf(i));
                        params.put("spoor", citywide.getSpoor());
                        // Up to three of the shop's items are attached as item1 to item3, and null
                        // entries are skipped.
                        if (citywide.getItems() != null) {
                            if (citywide.getItems().size() > 0 && citywide.getItems().get(0) != null) {
                                params.put("item1", citywide.getItems().get(0).getItemId());
                            }
                            if (citywide.getItems().size() > 1 && citywide.getItems().get(1) != null) {
                                params.put("item2", citywide.getItems().get(1).getItemId());
                            }
                            if (citywide.getItems().size() > 2 && citywide.getItems().get(2) != null) {
                                params.put("item3", citywide.getItems().get(2).getItemId());
                            }
                        }
                        if (!TextUtils.isEmpty(filterInfo.getUtSortName1())) {
                            params.put("sort", filterInfo.getUtSortName1());
                        }
                        if (filterInfo.brands.size() > 0) {
                            params.put("brandName", filterInfo.brands.get(0).getValue());
                        }
                        if (!TextUtils.isEmpty(filterInfo.getUtArea())) {
                            params.put("areaName", filterInfo.getUtArea());
                        }
                        ExposureTracker.reportExposure(exposureType, params);
                    }
                }
            } else {
                // Normal items are reported only when they carry SPU data. Other normal rows send
                // nothing.
                itemWrapper = adapter.getItems().get(i);
                SPUSearchItemDO spuItem = itemWrapper.getSpuItem();

                if (spuItem != null) {
                    params.clear();

                    params.put("sitemId", spuItem.getItemId());
                    params.put("spuId", spuItem.getSpuId());
                    params.put("spoor", spuItem.getSpoor());
                    params.put("type", viewTypeName(itemWrapper.getViewType()));
                    params.put("keyWord", isInNavigation);
                    if (!TextUtils.isEmpty(filterInfo.categoryId)) {
                        params.put("categoryId", filterInfo.categoryId);
                    }
                    params.put("itemPage", String.valueOf(currentPage));
                    params.put("itemPosition", String.valueOf(i));
                    params.put("identification", exposureTracker.getIdentification());
                    ExposureTracker.reportExposure(exposureType, params);

                }
            }

        }
    }


    /**
     * Maps the SPU view types 5, 6 and 7 to the labels sent with exposures and clicks. Any other
     * type yields "error type".
     */
    public String viewTypeName(int viewType) {
        String typeAsPageIndex = "";
        switch (viewType) {
            case 5:
                typeAsPageIndex = "vSpu";
                break;
            case 6:
                typeAsPageIndex = "nSpu";
                break;
            case 7:
                typeAsPageIndex = "cSpu";
                break;
            default:
                typeAsPageIndex = "error type";

                break;
        }

        return typeAsPageIndex;
    }

    /**
     * Initial tab styling: the composite tab is selected and the price arrow shows its unselected
     * form. The other tabs keep their layout defaults.
     */
    private void resetSortTabs() {

        compositeTab.setSelected(true);
        priceTab.setCompoundDrawablePadding(5);
        Drawable priceDrawable = getResources().getDrawable(R.drawable.wdb_price_unselected);
        priceDrawable.setBounds(0, 0, DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 6));
        priceTab.setCompoundDrawables(null, null, priceDrawable, null);
    }

    /**
     * Hands the page to the adapter and stops the refresh indicator. A page of 4 or fewer items,
     * while there is at most one footer, adds the no-more footer and pauses auto loading; a last
     * page of 3 is an example. Otherwise an existing footer only has its loading state finished.
     * The test uses this page's size, not the total.
     */
    public void onItemsLoaded(ArrayList<SearchItem> loadedItems) {


        adapter.updateItems(loadedItems);
        recyclerView.onRefreshComplete();
        if (loadedItems.size() <= 4 && recyclerView.getFootLayoutCount() <= 1) {
            recyclerView.onAutoLoadingFinish();
            recyclerView.addFooterView(noMoreFootView);
            recyclerView.pauseAutoLoading();
        } else if (recyclerView.getFootLayoutCount() > 0) {
            recyclerView.onAutoLoadingFinish();
        }

    }

    /**
     * Refreshes navTags from the response. It uses the navigation tags when present and otherwise
     * a copy of the selected tags. A null Tags clears both navTags and pendingTags.
     */
    public void onTagsLoaded(Tags tags) {

        if (tags != null) {
            if (tags.getNavigationTags() != null) {
                navTags.clear();
                navTags.addAll(tags.getNavigationTags());
            } else {
                navTags.clear();
                navTags.addAll(this.tags);
            }

        } else {

            navTags.clear();

            pendingTags.clear();

        }
    }

    /**
     * Non-empty text updates suggestView and re-attaches it as a header, but only while there are
     * at most two headers. Removing it first keeps it from being added twice. Empty or null text
     * clears suggestText and detaches the header.
     */
    public void setSuggestText(String text) {
        if (!TextUtils.isEmpty(text)) {
            suggestText = text;
            suggestView.setText(suggestText);
            if (recyclerView.getHeaderLayoutCount() <= 2) {
                recyclerView.removeHeadView(suggestView);
                recyclerView.addHeaderView(suggestView);
            }
        } else {
            suggestText = "";
            recyclerView.removeHeadView(suggestView);
        }


    }


    /**
     * Routes a click by view type: 9 opens the shop, 5 to 7 are SPU rows, 4 is a plain item, and
     * any other type does nothing. Here position indexes adapter.getItems() directly.
     */
    @Override
    public void onItemClick(View view, int position) {

        if (adapter.getViewType(position) == 9) {
            String shopId = adapter.getItems().get(position).getSearchCitywideDO().getShopId();
            Bundle params = new Bundle();
            params.putString("shopId", shopId);
            params.putString("keyword", filterInfo.keyword);
            Router.openShop(SearchProductResultActivity.this, params);

            // The shop click event carries the sort, the first brand, the area, the selected tags
            // joined with "_", the keyword and the shop id.
            Map<String, String> utparams = new HashMap<String, String>();
            utparams.put("sort", filterInfo.getUtSortName1());
            if (filterInfo.brands.size() > 0) {
                utparams.put("brandName", filterInfo.brands.get(0).getValue());
            }
            if (!TextUtils.isEmpty(filterInfo.getUtArea())) {
                utparams.put("areaName", filterInfo.getUtArea());
            }

            if (tags.size() > 0) {
                utparams.put("labelName", StringUtil.join(tags, "_"));
            }
            utparams.put("keyWords", filterInfo.keyword);
            utparams.put("shopId", shopId);
            WDUT.commitClickEvent("SS_results_item_shop", utparams);
            return;
        }

        if (adapter.getViewType(position) == 5 || adapter.getViewType(position) == 6 || adapter.getViewType(position) == 7) {

            final SPUSearchItemDO spuItem = adapter.getItems().get(position).getSpuItem();

            Map<String, String> params = new HashMap<String, String>();
            params.put("type", viewTypeName(adapter.getItems().get(position).getViewType()));
            params.put("spuId", spuItem.getSpuId());
            if (!TextUtils.isEmpty(filterInfo.categoryId)) {
                params.put("categoryId", filterInfo.categoryId);
            }
            params.put("keyWords", filterInfo.keyword);
            params.put("spoor", spuItem.getSpoor());
            params.put("identiftication", exposureTracker.getIdentification());
            WDUT.commitClickEvent("SS_results_item_spu", params);

            // Type 5 opens the product page for the SPU's item. Types 6 and 7 open the SPU detail
            // page with the row itself, the filter and the selected tags, so the row object must
            // be Parcelable.
            if (adapter.getViewType(position) == 5) {

                Map<String, String> productParams = new HashMap<String, String>();

                productParams.put("product_id", spuItem.getItemId());
                productParams.put("spu_product_id", spuItem.getSpuId());
                productParams.put("spoor", spuItem.getSpoor());
                productParams.put("keyWord", filterInfo.keyword);
                Router.openProduct(SearchProductResultActivity.this, productParams);
            } else if (adapter.getViewType(position) == 6 || adapter.getViewType(position) == 7) {

                Bundle spuDetailParams = new Bundle();
                spuDetailParams.putParcelable("headSpuInfo", (Parcelable) adapter.getItems().get(position));
                spuDetailParams.putParcelable("filterInfo", filterInfo);
                spuDetailParams.putStringArrayList("tags", tags);
                // The class loader lets the receiving side unpack the app's own Parcelable types.
                spuDetailParams.setClassLoader(getClass().getClassLoader());
                Router.openSpuDetail(SearchProductResultActivity.this, spuDetailParams);

            }
            return;
        }

        // From here on, only rows of view type 4 continue.
        if (adapter.getViewType(position) != 4) {
            return;
        }

        SearchItemDO item = adapter.getItems().get(position).getItem();
        Map<String, String> params = new HashMap<String, String>();
        // The click event for a plain item carries the first brand and first item category names,
        // the feature, the area, the joined tags, the item id, the category, the keyword and the
        // ad fields.
        params.put("sortName1", filterInfo.getUtSortName1());
        if (filterInfo.brands.size() > 0) {
            params.put("brand", filterInfo.brands.get(0).getValue());
        }
        if (filterInfo.itemCategoryIds.size() > 0) {
            params.put("classify", filterInfo.itemCategoryIds.get(0).getValue());
        }
        if (!TextUtils.isEmpty(filterInfo.getUtWdFeature())) {
            params.put("feature", filterInfo.getUtWdFeature());
        }
        if (!TextUtils.isEmpty(filterInfo.getUtArea())) {
            params.put("area", filterInfo.getUtArea());
        }
        if (tags.size() > 0) {
            params.put("label", StringUtil.join(tags, "_"));
        }
        params.put("itemId", item.getItemId());
        if (!TextUtils.isEmpty(filterInfo.categoryId)) {
            params.put("categoryId", filterInfo.categoryId);
        }
        params.put("keyWords", filterInfo.keyword);
        params.put("spoor", item.getSpoor());
        params.put("adsk", item.getAdsk());
        params.put("identiftication", exposureTracker.getIdentification());
        WDUT.commitClickEvent("SS_results", params);


        // The product page gets the item's ad data and adsk along with its id and spoor.
        Map<String, String> productParams = new HashMap<String, String>();

        productParams.put("product_id", item.getItemId());
        productParams.put("adData", item.getAdData());
        productParams.put("adsk", item.getAdsk());
        productParams.put("spoor", item.getSpoor());
        if (filterInfo != null) {
            productParams.put("keyWord", filterInfo.keyword);
        }
        Router.openProduct(SearchProductResultActivity.this, productParams);
    }

    /**
     * Adopts a new filter only when one is given. A null argument keeps the current filterInfo.
     */
    private void updateFilterInfo(SearchFilterInfo filterInfo) {
        if (filterInfo != null) {
            this.filterInfo = filterInfo;

        }

    }

    float scrollOffset;
    View spacerView;

    private TextView dividerLine;


    /**
     * Back with the filter fragment open closes the fragment instead of leaving the screen. The
     * tab is restyled, and the spacer and suggestion row follow the onFilterApplied condition,
     * except that having results also hides the row and uses the 95dp spacer. Any other key press
     * goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && filterCategoryFragment.isAdded()) {

            removeCategoryFragment();
            onFilterApplied(filterInfo);

            if ((navTags.size() < 4 && tags.size() == 0) || adapter.getNormalItemCount() > 0) {
                hideSuggestArea();

                spacerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getApplicationContext(), 95)));
            } else {
                showSuggestArea();
                spacerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getApplicationContext(), 139)));
            }
            processed = true;
        } else {
            processed = super.onKeyDown(keyCode, event);
        }


        return processed;

    }

    /**
     * Closes the filter fragment if it is attached and swaps the two containers back:
     * re_btn_contain visible, content invisible. commitAllowingStateLoss lets this run after the
     * state has been saved. An exception is logged, and the containers are still swapped.
     */
    private void removeCategoryFragment() {
        if (filterCategoryFragment.isAdded()) {
            try {
                FragmentTransaction transation = getSupportFragmentManager().beginTransaction();
                transation.remove(filterCategoryFragment);
                transation.commitAllowingStateLoss();
            } catch (Exception e) {
                logger.error("SearchProductResultActivity fragment removed commit exception", e);
            }
            findViewById(R.id.re_btn_contain).setVisibility(View.VISIBLE);
            findViewById(R.id.content).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Restyles the category tab and sizes the spacer for the given filter without loading
     * anything. The tab is highlighted when any brand, item category, feature, city, area, country
     * or province is set; the sort fields do not count.
     */
    @Override
    public void onFilterApplied(SearchFilterInfo filterInfo) {

        if (filterInfo.brands.size() > 0 || filterInfo.itemCategoryIds.size() > 0 || filterInfo.wdFeatures.size() > 0 || !TextUtils.isEmpty(filterInfo.city) || !TextUtils.isEmpty(filterInfo.area) || !TextUtils.isEmpty(filterInfo.country) || !TextUtils.isEmpty(filterInfo.province)) {
            categoryTab.setTextColor(Color.parseColor("#FE5A4C"));
            categoryTab.setCompoundDrawablePadding(5);
            Drawable drawableRight = getResources().getDrawable(R.drawable.wdb_search_category_h);
            drawableRight.setBounds(0, 0, DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 9));
            categoryTab.setCompoundDrawables(null, null, drawableRight, null);
        } else {
            categoryTab.setTextColor(Color.parseColor("#424242"));
            categoryTab.setCompoundDrawablePadding(5);
            Drawable drawableRight = getResources().getDrawable(R.drawable.wdb_search_category_n);
            drawableRight.setBounds(0, 0, DensityUtil.dip2px(this, 9), DensityUtil.dip2px(this, 9));
            categoryTab.setCompoundDrawables(null, null, drawableRight, null);
        }

        // 95dp when there are fewer than 4 navigation tags and none is selected, otherwise 139dp.
        // The same condition chooses between hideSuggestArea and showSuggestArea elsewhere.
        if (navTags.size() < 4 && tags.size() == 0) {
            spacerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getApplicationContext(), 95)));
        } else {
            spacerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getApplicationContext(), 139)));
        }
    }

    /**
     * Adopts the fragment's filter and restores the result screen for it. It picks the empty state
     * or the list from the items the adapter already holds; no request is sent here.
     */
    @Override
    public void onFilterReset(SearchFilterInfo filterInfo) {
        updateFilterInfo(filterInfo);
        onFilterApplied(filterInfo);
        // When there are results, commitBackFailedEvent hides this loading view again.
        showLoadingState();

        if ((navTags.size() < 4 && tags.size() == 0)) {
            hideSuggestArea();

        } else {
            showSuggestArea();

        }
        if (adapter.getItems() == null || adapter.getItems().size() == 0) {
            removeCategoryFragment();
            showEmptyState();
        } else {
            removeCategoryFragment();
            showResultList();
            commitBackFailedEvent();
        }
    }

    private TextView keywordView;
    private View filterView;

    /**
     * Handles the four tab buttons while canFilter allows it. Composite and sold count act only
     * when not already selected, and set sortKey to default or soldout, both with desc. Price and
     * category taps are handled on every tap. The category tab opens or closes the filter fragment
     * and sends no request.
     */
    private void onFilterTabClicked(int id) {
        if (!canFilter) {
            return;
        }
        switch (id) {
            case R.id.filter_composite_view:
                if (!compositeTab.isSelected()) {
                    compositeTab.setSelected(true);
                    soldCountTab.setSelected(false);
                    priceTab.setSelected(false);
                    priceTab.setCompoundDrawablePadding(6);
                    Drawable priceDrawable = getResources().getDrawable(R.drawable.wdb_price_unselected);
                    priceDrawable.setBounds(0, 0, DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 6));
                    priceTab.setCompoundDrawables(null, null, priceDrawable, null);
                    filterInfo.sortKey = "default";
                    filterInfo.order = "desc";
                    onFilterApplied(filterInfo);
                    loadData(0, filterInfo);
                    WDUT.commitClickEvent("SS_sort_all");
                }
                break;
            case R.id.filter_soldcount_view:
                if (!soldCountTab.isSelected()) {
                    soldCountTab.setSelected(true);
                    compositeTab.setSelected(false);
                    priceTab.setSelected(false);
                    priceTab.setCompoundDrawablePadding(6);
                    Drawable priceDrawable = getResources().getDrawable(R.drawable.wdb_price_unselected);
                    priceDrawable.setBounds(0, 0, DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 6));
                    priceTab.setCompoundDrawables(null, null, priceDrawable, null);
                    filterInfo.sortKey = "soldout";
                    filterInfo.order = "desc";
                    onFilterApplied(filterInfo);
                    loadData(0, filterInfo);
                    WDUT.commitClickEvent("SS_sort_sale");
                }
                break;
            case R.id.filter_price_view:
                // Price cycles on each tap: a non-price sort becomes price asc, price asc becomes
                // price desc, and price with any other order becomes asc. Trace: the first tap
                // gives price asc, the second price desc, the third price asc again, each followed
                // by a reload.
                if (!"price".equals(filterInfo.sortKey)) {
                    compositeTab.setSelected(false);
                    soldCountTab.setSelected(false);
                    priceTab.setSelected(true);
                    priceTab.setCompoundDrawablePadding(6);
                    Drawable priceDrawable = getResources().getDrawable(R.drawable.wdb_price_asc);
                    priceDrawable.setBounds(0, 0, DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 6));
                    priceTab.setCompoundDrawables(null, null, priceDrawable, null);
                    filterInfo.sortKey = "price";
                    filterInfo.order = "asc";
                    WDUT.commitClickEvent("SS_sort_priceAsc");
                } else if ("asc".equals(filterInfo.order)) {
                    priceTab.setCompoundDrawablePadding(5);
                    Drawable priceDrawable = getResources().getDrawable(R.drawable.wdb_price_desc);
                    priceDrawable.setBounds(0, 0, DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 6));
                    priceTab.setCompoundDrawables(null, null, priceDrawable, null);
                    filterInfo.sortKey = "price";
                    filterInfo.order = "desc";
                    WDUT.commitClickEvent("SS_sort_priceDesc");
                } else {
                    priceTab.setCompoundDrawablePadding(5);
                    Drawable priceDrawable = getResources().getDrawable(R.drawable.wdb_price_asc);
                    priceDrawable.setBounds(0, 0, DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 6));
                    priceTab.setCompoundDrawables(null, null, priceDrawable, null);
                    filterInfo.sortKey = "price";
                    filterInfo.order = "asc";
                    WDUT.commitClickEvent("SS_sort_priceAsc");
                }
                onFilterApplied(filterInfo);
                loadData(0, filterInfo);
                break;
            case R.id.filter_category_view:
                onFilterApplied(filterInfo);
                // Opening hands the fragment the filter, the brand and category options and the
                // selected tags, shows it in content and hides re_btn_contain.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (!filterCategoryFragment.isAdded()) {
                    loadingView.setVisibility(View.GONE);
                    findViewById(R.id.content).setVisibility(View.VISIBLE);

                    Bundle args = new Bundle();
                    args.putParcelable("filterInfo", filterInfo);
                    args.putParcelableArrayList("brands", brandList);
                    args.putParcelableArrayList("categories", categoryList);
                    args.putStringArrayList("tags", tags);
                    filterCategoryFragment.setFilterData(args);
                    transaction.replace(R.id.content, filterCategoryFragment, "search_product");
                    transaction.commitAllowingStateLoss();
                    findViewById(R.id.re_btn_contain).setVisibility(View.INVISIBLE);
                    categoryTab.setSelected(false);
                    WDUT.commitClickEvent("SS_filter");
                } else {
                    // Closing restores the suggestion row by the usual condition and the empty
                    // state when there are no items, then removes the fragment.
                    if (loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                    }
                    if ((navTags.size() < 4 && tags.size() == 0)) {
                        hideSuggestArea();

                    } else {
                        showSuggestArea();
                    }

                    if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                        showEmptyState();
                    }
                    transaction.remove(filterCategoryFragment);
                    transaction.commitAllowingStateLoss();
                    findViewById(R.id.re_btn_contain).setVisibility(View.VISIBLE);
                    findViewById(R.id.content).setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Replaces the list with the loading view's spinner.
     */
    private void showLoadingState() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();

    }


    /**
     * Shows the list, the filter bar and the foot button, and leaves the loading view as it is.
     */
    final void showResultList() {
        footButton.setVisibility(View.VISIBLE);

        recyclerView.setVisibility(View.VISIBLE);
        filterView.setVisibility(View.VISIBLE);

    }

    /**
     * Only hides the loading view.
     */
    public void commitBackFailedEvent() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Shows the status in the loading view and hides the list, filter bar, up button, tag scroller
     * and divider. Codes -1 and -100000 also hide the foot button and show the plain status. Any
     * other code keeps the foot button and shows the no-result image.
     */
    private void showErrorState(Status st) {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        filterView.setVisibility(View.GONE);
        int code = st.getCode();
        if (code == -1 || code == -100000) {
            footButton.setVisibility(View.GONE);

            upButton.setVisibility(View.GONE);
            suggestScroller.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);

            loadingView.showStatus(st);
        } else {
            footButton.setVisibility(View.VISIBLE);

            upButton.setVisibility(View.GONE);
            suggestScroller.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);

            loadingView.showStatusWithImage(st, R.drawable.no_search_result);

        }

    }

    /**
     * Shows the fixed no-result message and image, with the reload button hidden and the foot
     * button shown.
     */
    final void showEmptyState() {
        recyclerView.setVisibility(View.GONE);

        loadingView.setVisibility(View.VISIBLE);
        footButton.setVisibility(View.VISIBLE);

        if (loadingView.reloadButton.getVisibility() == View.VISIBLE) {
            loadingView.reloadButton.setVisibility(View.GONE);
        }

        loadingView.showErrorMessage("没有找到合适的商品\n换一个条件试试吧", R.drawable.no_search_result);

    }


    /**
     * Animates topLayout's top margin from 0 to -94dp over 100ms. It returns at once while an
     * animation is running or when the bar is already slid, so only a change of state starts a new
     * animation.
     */
    public void showSuggestBar() {


        if (animator != null && animator.isRunning()) {
            return;
        }

        if (!suggestShown) {
            suggestShown = true;

        } else {
            return;
        }

        animator = ValueAnimator.ofFloat(0, -DensityUtil.dip2px(this, 94));
        animator.setDuration(100);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator arg0) {
                float f = ((Float) arg0.getAnimatedValue()).floatValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                layoutParams.setMargins(0, (int) f, 0, 0);
                topLayout.setLayoutParams(layoutParams);
            }
        });


        animator.start();

    }

    /**
     * Reverse of showSuggestBar: the margin goes from -94dp back to 0, with the same guards.
     */
    public void hideSuggestBar() {

        if (animator != null && animator.isRunning()) {
            return;
        }

        if (suggestShown) {
            suggestShown = false;

        } else {
            return;
        }

        animator = ValueAnimator.ofFloat(-DensityUtil.dip2px(this, 94), 0);
        animator.setDuration(100);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator arg0) {
                float f = ((Float) arg0.getAnimatedValue()).floatValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
                layoutParams.setMargins(0, (int) f, 0, 0);
                topLayout.setLayoutParams(layoutParams);
            }
        });


        animator.start();

    }

    /**
     * Loads more with loadType 1 and keeps the current list. Nothing happens before filterInfo
     * exists.
     */
    @Override
    public void onPullUpToRefresh() {
        if (filterInfo != null) {
            loadData(1, filterInfo);
        }
    }

    /**
     * Snaps topLayout's margin to 0 without animation and clears suggestShown. It is skipped while
     * an animation runs or when the bar is not slid.
     */
    public void resetTopMargin() {
        if (animator != null && animator.isRunning()) {
            return;
        }

        if (suggestShown) {
            suggestShown = false;

        } else {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        topLayout.setLayoutParams(layoutParams);
    }


    /**
     * Removes every chip and hides the container, the scroller and the divider.
     */
    public void hideSuggestArea() {

        suggestContainer.removeAllViews();
        suggestContainer.setVisibility(View.GONE);
        suggestScroller.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);

    }

    /**
     * Rebuilds the tag chip row, but only when the adapter holds no normal items; otherwise it
     * hides the row. Selected tags come first, and tapping one removes it and reloads. If fewer
     * than 3 are selected, unselected navTags follow until selected plus added reaches 12, so 2
     * selected allow up to 10 more. The row stays hidden when both lists are empty.
     */
    public void showSuggestArea() {

        if (adapter != null && adapter.getNormalItemCount() > 0) {
            hideSuggestArea();
            return;
        }
        suggestContainer.removeAllViews();

        suggestContainer.setVisibility(View.GONE);

        dividerLine.setVisibility(View.GONE);
        for (int i = 0; i < tags.size(); i++) {

            suggestContainer.setVisibility(View.VISIBLE);
            suggestScroller.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            final String tag = tags.get(i);
            TextView textView = createSuggestTag(tag);
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // At the top of the list, the bar is slid and the row hidden before the
                    // reload.
                    if (!recyclerView.canScrollVertically(-1)) {
                        showSuggestBar();
                        hideSuggestArea();
                    }

                    // tags is the list the next request sends, so it must change before loadData.
                    tags.remove(tag);

                    isRefreshing = true;
                    upButton.setVisibility(View.GONE);
                    backToTopVisible = false;
                    loadData(0, filterInfo);

                }
            });
            suggestContainer.addView(textView);
        }
        if (tags.size() < 3) {
            int wordwrap = 0;
            for (int i = 0; i < navTags.size() && tags.size() + wordwrap <= 11; i++) {

                suggestScroller.setVisibility(View.VISIBLE);
                suggestContainer.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
                String tag = navTags.get(i);
                if (!tags.contains(tag)) {
                    wordwrap++;
                    final String pendingTag = tag;
                    TextView textView = createSuggestTag(tag);
                    textView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (!recyclerView.canScrollVertically(-1)) {
                                showSuggestBar();
                            }
                            // Adds the tag to the selection before the reload, so the request
                            // includes it.
                            tags.add(pendingTag);

                            upButton.setVisibility(View.GONE);
                            backToTopVisible = false;
                            isRefreshing = true;
                            loadData(0, filterInfo);


                        }
                    });
                    suggestContainer.addView(textView);
                }
            }
        }
    }

    /**
     * Builds one chip. A selected tag gets red text, a check icon and 8dp side padding. Any other
     * tag gets the color-state text, 12dp side padding, centered text and focus. Both use 12sp
     * text and a right margin of wdb_dp03.
     */
    private TextView createSuggestTag(String tag) {


        final TextView textView = new TextView(this);

        if (tags.contains(tag)) {
            int leftMargin = getResources().getDimensionPixelSize(R.dimen.wdb_dp03);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, leftMargin, 0);
            textView.setLayoutParams(params);
            textView.setText(tag);
            textView.setTextColor(getResources().getColor(R.color.wdb_red00));
            textView.setTextSize(12);
            textView.setPadding(DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 6), DensityUtil.dip2px(this, 8), DensityUtil.dip2px(this, 6));
            Drawable drawableRight = getResources().getDrawable(R.drawable.selected);
            drawableRight.setBounds(0, 0, DensityUtil.dip2px(this, 6), DensityUtil.dip2px(this, 6));
            textView.setCompoundDrawables(null, null, drawableRight, null);
            textView.setCompoundDrawablePadding(DensityUtil.dip2px(this, 4));
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_search_nav_tips_selected));
        } else {
            int leftMargin = getResources().getDimensionPixelSize(R.dimen.wdb_dp03);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, leftMargin, 0);
            textView.setLayoutParams(params);
            textView.setText(tag);
            textView.setTextColor(getResources().getColorStateList(R.color.search_history_textview));
            textView.setTextSize(12);
            textView.setPadding(DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 6), DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 6));
            textView.setGravity(Gravity.CENTER);
            textView.setFocusable(true);
            textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_search_nav_tips_unselected));

        }
        return textView;
    }

    /**
     * Reports the page properties without a page type on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        reportPageProperties(null);
    }
}
