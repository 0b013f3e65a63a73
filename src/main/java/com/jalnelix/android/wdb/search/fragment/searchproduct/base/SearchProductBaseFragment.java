/*
 * Drives the product search results screen: it builds the sort bar, the side filter panel and the
 * header area, sends paged search requests built from the shared filterInfo, and renders each
 * response into the list adapter and the header views. loadData is the one entry for requests:
 * type 0 resets paging, scrolls to the top and shows loading, while other types fetch the page at
 * pageIndex; requestSearchItems then routes a success to onSearchResult and a failure to per-type
 * error handling. Sort taps, shortcut-bar options and in-list filter chips change filterInfo and
 * then reload with loadData(0). refreshEnabled is cleared when loadData starts a request and set
 * again when the result or failure handler finishes, and sort taps and touch forwarding are
 * ignored while it is false. bindViews wires the header's coordinator behaviors, and
 * applyThemeColors later recolors them depending on whether the response carries a topic
 * background.
 */
package com.jalnelix.android.wdb.search.fragment.searchproduct.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.Globals;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.ClickUtils;
import com.jalnelix.android.wdb.business.tool.WindowSoftInputManager;
import com.jalnelix.android.wdb.route.RouteUtils;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.SearchTabConfig;
import com.jalnelix.android.wdb.search.adapter.SearchProductAdapter;
import com.jalnelix.android.wdb.search.adapter.holder.item.CorrectWordHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.NavigationHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.NewShopHolder;
import com.jalnelix.android.wdb.search.behavior.MainTabbarBehavior;
import com.jalnelix.android.wdb.search.behavior.SearchBelowBehavior;
import com.jalnelix.android.wdb.search.behavior.SearchHeaderBehavior;
import com.jalnelix.android.wdb.search.behavior.SearchTitleBehavior;
import com.jalnelix.android.wdb.search.fragment.searchproduct.SearchCreditFragment;
import com.jalnelix.android.wdb.search.fragment.searchproduct.SearchProductFragment;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.request.ReqItemSearchParam;
import com.jalnelix.android.wdb.search.model.response.productsearch.ActivityTag;
import com.jalnelix.android.wdb.search.model.response.productsearch.CorrectWordsBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.KeyValue;
import com.jalnelix.android.wdb.search.model.response.productsearch.QueryFilterOption;
import com.jalnelix.android.wdb.search.model.response.productsearch.RemindInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.RespSearchItemResult;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.thor.FaithService;
import com.jalnelix.android.wdb.search.util.FootprintIdManager;
import com.jalnelix.android.wdb.search.util.ListUtil;
import com.jalnelix.android.wdb.search.util.SearchResultNavigator;
import com.jalnelix.android.wdb.search.util.SearchTrackingHelper;
import com.jalnelix.android.wdb.search.util.WdbLoggerFactory;
import com.jalnelix.android.wdb.search.view.ClubGuideView;
import com.jalnelix.android.wdb.search.view.FootViewFactory;
import com.jalnelix.android.wdb.search.view.QueryFilterOptionView;
import com.jalnelix.android.wdb.search.view.SearchFilterView;
import com.jalnelix.android.wdb.search.view.SearchLoadMoreFootView;
import com.jalnelix.android.wdb.search.view.SearchRecommendView;
import com.jalnelix.android.wdb.search.view.SearchShopProtectView;
import com.jalnelix.android.wdb.search.view.StarInfoView;
import com.jalnelix.android.wdb.search.view.StarTopicCard;
import com.jalnelix.android.wdb.search.view.WaKeyWordCard;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import melrelor.decoration2.StaggeredGridSpacingDecoration;
import melrelor.header.HeaderViewModel;
import melrelor.search.FilterOptionHolder;

/**
 * Handles the sort-bar clicks itself and receives SearchFilterView callbacks (category change,
 * service selection, view updates) as well as SearchTitleBehavior title callbacks; getSearchType
 * tells the SearchProductFragment and SearchCreditFragment cases apart by runtime type.
 */
public class SearchProductBaseFragment extends SearchBaseFragment implements View.OnClickListener, SearchTitleBehavior.TitleListener, SearchFilterView.OnFilterCategoryChangeListener, SearchFilterView.OnServiceSelectListener, SearchFilterView.UpdateView {

    private static final String TAG = "SearchProduct";

    /* 筛选选项--按类目筛选文本 */
    protected TextView filterCategoryText;
    /* 筛选选项--类目筛选 */
    protected VIcon filterIcon;
    /*综合排序*/
    private TextView compositeText;
    /*销量排序*/
    private TextView soldCountText;
    /*回头客排序*/
    private TextView returningCustomerText;
    /*筛选选项--切换单双列数据*/
    private VIcon singleOrDoubleIcon;
    /* 排序展开内容容器 */
    private LinearLayout sortContent;
    /* 综合排序控件的箭头 */
    private ImageView sortArrow;
    /* 头部 */
    private View headerArea;
    /* 渐变背景 */
    private WdImageView backgroundImage;
    /**
     * Tab strip whose top margin bindViews pushes down by the status-bar offset and whose
     * background applyThemeColors switches between white and transparent.
     */
    private View searchTabView;
    /**
     * Visible only in grid mode (viewMode 2) and hidden in list mode; updateLoadingMargin toggles
     * it together with the layout manager.
     */
    private View gradientBg;
    /**
     * Spacer whose height bindViews sets to tab height plus search bar height, so list content
     * starts below both; it is recolored with the tab in applyThemeColors.
     */
    private View placeholderView;
    /**
     * Side filter panel created in bindFilterViews and added to the activity's content root rather
     * than to this fragment's view, which is why onDestroy has to detach it itself.
     */
    protected SearchFilterView filterView;
    /* footView试一试 */
    private SearchRecommendView recommendView;
    /* 商品适配器 */
    private SearchProductAdapter productAdapter;
    /**
     * Shortcut filter bar inside filterContainer; it is null whenever the last first-page response
     * had no filterShortcutBar, and showFilterShortcutBar creates it lazily.
     */
    QueryFilterOptionView queryFilterOptionView;
    /**
     * Behaviors read from the coordinator layout params in bindViews; they must exist before any
     * response reaches applyThemeColors, which calls into all three.
     */
    private MainTabbarBehavior mainTabbarBehavior;
    /**
     * Also receives this fragment as TitleListener, but only while the topic theme is enabled.
     */
    private SearchTitleBehavior titleBehavior;
    /**
     * applyThemeColors tells it whether the list area should be offset.
     */
    private SearchBelowBehavior belowBehavior;
    /**
     * Last showOnShelfTimeOrder value seen by trackSortChange; it stays null until the first
     * non-null response, so that response is tracked without a comparison.
     */
    private Boolean lastShowOnShelfTimeOrder;
    // 综合排序指数
    private final String[] sortOptions = {"综合", "高价优先", "低价优先"};
    /*选择的排序*/
    private int selectedSortIndex = 0;
    /**
     * Pixel height of the title bar that findLastVisibleIndex subtracts; it is 0 until
     * initHeaderHeight sets 44 dp at the end of bindFilterViews.
     */
    private int headerHeight = 0;
    // 当前排序文案
    private String[] sortLabels = sortOptions;
    /*是否按照最新有售时间排序*/
    private boolean isOnShelfTimeOrder = false;
    /**
     * Set when a keyword is pushed to the hosting KeywordActions activity through setTargetTab or
     * the red-packet tab; read through isKeywordUpdated and not cleared anywhere in this class.
     */
    boolean keywordUpdated = false;

    /**
     * Every login-status change reloads the first page through onRetry(null); a login while
     * footprintNeedsRefresh is set first opens the footprint route. The flag is cleared afterwards
     * whatever the status was, so the route opens at most once per flag set.
     */
    @Override
    public void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS loginStatus) {
        super.changeLoginStatusNotify(loginStatus);
        if (loginStatus == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS && footprintNeedsRefresh && getContext() != null) {
            RouteUtils.route(getContext(), RouteUtils.getRouteURL("wdb_foot_print"));
        }
        onRetry(null);
        footprintNeedsRefresh = false;
    }


    /**
     * Header view model scoped to the activity, so fragments of the same activity share it; it
     * supplies the status-bar offset in bindViews and builds topic headers in createTopicView.
     */
    private HeaderViewModel viewModel;

    /**
     * initViewModel has to run before bindViews, because bindViews reads viewModel.getBase() to
     * size the tab and the search bar.
     */
    @Override
    public View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.initViewModel();
        View view = inflater.inflate(R.layout.wdb_search_result_goods, null);
        bindViews(view);
        return view;
    }

    /**
     * Needs a non-null activity; it is only called from onCreateView2, while the fragment is
     * attached.
     */
    private void initViewModel() {
        this.viewModel = ViewModelProviders.of(this.getActivity())
                .get(HeaderViewModel.class);
    }

    /**
     * Keeps the base list setup with a zero divider height and prepares a two-span vertical
     * staggered grid with its own spacing decoration, which switchLayoutManager swaps in when
     * viewMode becomes 2.
     */
    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        //don't need divider
        itemDecoration.setDivideHeight(0);
        //init STAGGERED_GRID_LAYOUT
        this.staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        this.gridItemDecoration = new StaggeredGridSpacingDecoration(getContext());
    }

    /**
     * Grid-mode pair created in initRecyclerView; the list-mode layoutManager and itemDecoration
     * come from the base class.
     */
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private StaggeredGridSpacingDecoration gridItemDecoration;

    /**
     * Finds the header views and reads each coordinator behavior from its layout params, then
     * passes them the tab and search bar sizes so their scroll and fade ranges match the layout.
     */
    private void bindViews(View view) {
        headerContainer = view.findViewById(R.id.header_container);
        headerArea = view.findViewById(R.id.header_area);
        backgroundImage = view.findViewById(R.id.bg_img);
        this.searchTabView = view.findViewById(R.id.search_tab);
        View searchBar = view.findViewById(R.id.searchbar);
        this.placeholderView = view.findViewById(R.id.placeholder);
        // Extra top space taken from the view model on KITKAT and later and 0 before; the same
        // amount is added to the tab's top margin and to the search bar height.
        int topOffset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? this.viewModel.getBase() : 0;
        // header
        CoordinatorLayout.LayoutParams headerParams = (CoordinatorLayout.LayoutParams) this.headerArea.getLayoutParams();
        this.headerBehavior = (SearchHeaderBehavior) headerParams.getBehavior();
        // background gradient
        this.gradientBg = view.findViewById(R.id.gradient_bg);
        // tab
        CoordinatorLayout.LayoutParams tabParams = (CoordinatorLayout.LayoutParams) this.searchTabView.getLayoutParams();
        this.mainTabbarBehavior = (MainTabbarBehavior) tabParams.getBehavior();
        tabParams.topMargin += topOffset;
        // The tab height and its already offset top margin set the tab's scroll range, so the
        // offset must be added to the margin before this call.
        this.mainTabbarBehavior.setScrollRange(tabParams.height, tabParams.topMargin, false);
        // searchbar
        CoordinatorLayout.LayoutParams searchBarParams = (CoordinatorLayout.LayoutParams) searchBar.getLayoutParams();
        searchBarParams.height += topOffset;
        this.titleBehavior = (SearchTitleBehavior) searchBarParams.getBehavior();
        // The title behavior uses the same tab height and margin as its threshold, keeping title
        // and tab in step while scrolling.
        this.titleBehavior.setThreshold(tabParams.height, tabParams.topMargin, false);

        this.headerBehavior.updateHeaderRange(tabParams.height, topOffset, false);
        // placeholder
        LinearLayout.LayoutParams placeholderParams = (LinearLayout.LayoutParams) this.placeholderView.getLayoutParams();
        // Example: a tab of 120 px with a top offset of 60 px and a search bar of 132 px gives a
        // tab margin grown by 60, a search bar of 192 px and a placeholder of 120 + 192 = 312 px.
        placeholderParams.height = tabParams.height + searchBarParams.height;
        // recyclerview
        CoordinatorLayout.LayoutParams belowParams = (CoordinatorLayout.LayoutParams) view
            .findViewById(R.id.below_area).getLayoutParams();
        this.belowBehavior = (SearchBelowBehavior) belowParams.getBehavior();
    }

    /**
     * Converts dips to pixels through AppUtil with the application context's density; used only
     * for the sort-cell widths.
     */
    private int dipToPx(int dipValue) {
        return AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), dipValue);
    }

    /**
     * Finds the sort-bar texts and icons, routes the five cells to onClick, sizes them, then
     * creates the footer, the recommend view, the sort dropdown refs and the filter panel.
     */
    private void bindFilterViews(View view) {
        // 筛选选项 综合排序
        compositeText = view.findViewById(R.id.filter_composite);
        // 筛选选项 销量排序
        soldCountText = view.findViewById(R.id.filter_soldcount);
        // 筛选选项 回头客排序
        returningCustomerText = view.findViewById(R.id.filter_returning_customer);
        // 筛选选项 按类目筛选
        filterCategoryText = view.findViewById(R.id.filter_category);
        // 筛选选项 类目下箭头
        filterIcon = view.findViewById(R.id.filter_icon);
        filterIcon.setColor(Color.BLACK);
        filterIcon.setSize(12);
        // 下箭头的图标样式
        filterIcon.setIconData("&#xe7d4;");
        // 切换单双列
        this.singleOrDoubleIcon = view.findViewById(R.id.filter_single_or_double_iv);
        this.singleOrDoubleIcon.setColor(Color.BLACK);
        this.singleOrDoubleIcon.setSize(18);
        this.singleOrDoubleIcon.setIconData("&#xe7be;");

        // 筛选选项 综合排序
        LinearLayout compositeLayout = view.findViewById(R.id.filter_composite_view);
        // Each cell forwards to onClick, which filters by view id and then calls
        // onSortViewClicked.
        compositeLayout.setOnClickListener(this);
        // 筛选选项 销量排序
        LinearLayout soldCountLayout = view.findViewById(R.id.filter_soldcount_view);
        soldCountLayout.setOnClickListener(this);
        // 筛选选项 回头客排序
        LinearLayout returningCustomerLayout = view.findViewById(R.id.filter_returning_customer_view);
        returningCustomerLayout.setOnClickListener(this);
        // 筛选选项 切换单双列
        LinearLayout singleDoubleLayout = view.findViewById(R.id.filter_single_or_double_view);
        singleDoubleLayout.setOnClickListener(this);
        // 筛选选项 按类目筛选
        LinearLayout categoryLayout = view.findViewById(R.id.filter_category_view);
        categoryLayout.setOnClickListener(this);

        // Sizes the five sort cells and sets the returning-customer label; it reads
        // returningCustomerText, so it has to run after that field is found above.
        isActivityAttached();

        // 底部 footView
        footView = FootViewFactory.createFootView(getContext());
        // The same footer view is reused for both the no-data and the end-of-list cases by
        // addFooterIfNeeded.
        footView.setText(getString(R.string.wdb_search_no_search_data));

        //试一试
        recommendView = new SearchRecommendView(getContext());

        sortContent = view.findViewById(R.id.ll_sort_content);
        sortArrow = view.findViewById(R.id.img_sort_arrow);
        // The panel is told it has no credit section and reports new results back through
        // updateView.
        filterView = new SearchFilterView(getContext());
        filterView.setUpdateView(this);
        filterView.setHasCredit(false);
        // getContext() must be an Activity here; the panel is attached to the window's content
        // root, and onDestroy removes it from there.
        ViewGroup contentView = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.addView(filterView);

        // Sets headerHeight only if it is still 0, so an earlier non-zero value is kept.
        initHeaderHeight();
    }

    /**
     * Splits the spare screen width across the five sort cells: each cell gets a fixed base plus
     * two tenths of what is left after subtracting seven fixed widths. The returning-customer
     * cell's base is 26 dp with the wdb_search_filter_news label when isOnShelfTimeOrder is set,
     * and 52 dp with the returning-customer label otherwise.
     */
    private void isActivityAttached() {
        // getView() has to be non-null; this runs from bindFilterViews and again after every
        // search result.
        View view = getView();
        // 筛选选项 综合排序
        LinearLayout compositeLayout = view.findViewById(R.id.filter_composite_view);
        LinearLayout soldCountLayout = view.findViewById(R.id.filter_soldcount_view);
        LinearLayout returningCustomerLayout = view.findViewById(R.id.filter_returning_customer_view);

        LinearLayout singleDoubleLayout = view.findViewById(R.id.filter_single_or_double_view);
        LinearLayout categoryLayout = view.findViewById(R.id.filter_category_view);
        int filterPaddingWidth = this.dipToPx(10);
        int iconSingleOrDoubleWidth = this.dipToPx(18);
        int iconMarginWidth = this.dipToPx(13);
        int compositeWidth = this.dipToPx(36);
        int soldCounteWidth = this.dipToPx(26);
        int returningCustomerWidth = this.dipToPx(isOnShelfTimeOrder ? 26 : 52);
        int categoryWidth = this.dipToPx(39);
        // Example with three pixels per dip on a 1080 px screen: the subtracted widths are
        // 78+30+78+156+54+78+39 = 513, so width = 567 / 10 = 56 after integer division. The cells
        // become 220, 190, 268, 166 and 229 px; their bases also sum to 513, so they fill the
        // screen apart from the 7 px truncation remainder.
        int width = (AppUtil.getScreenWidth(AppUtil.getAppContext()) - soldCounteWidth
                - filterPaddingWidth - this.dipToPx(26) - returningCustomerWidth - iconSingleOrDoubleWidth
                - this.dipToPx(26) - iconMarginWidth) / 10;
        LinearLayout.LayoutParams compositeLayoutparams = (LinearLayout.LayoutParams) compositeLayout.getLayoutParams();
        compositeLayoutparams.width = compositeWidth + width * 2;

        LinearLayout.LayoutParams soldCountLayoutparams = (LinearLayout.LayoutParams) soldCountLayout.getLayoutParams();
        soldCountLayoutparams.width = soldCounteWidth + width * 2;

        LinearLayout.LayoutParams returningCustomerLayoutparams = (LinearLayout.LayoutParams) returningCustomerLayout.getLayoutParams();
        returningCustomerLayoutparams.width = returningCustomerWidth + width * 2;

        LinearLayout.LayoutParams singleDoubleLayoutparams = (LinearLayout.LayoutParams) singleDoubleLayout.getLayoutParams();
        singleDoubleLayoutparams.width = iconSingleOrDoubleWidth + width * 2;

        LinearLayout.LayoutParams categoryLayoutparams = (LinearLayout.LayoutParams) categoryLayout.getLayoutParams();
        categoryLayoutparams.width = categoryWidth + width * 2;
        // The label is set in the same pass as the width, so both follow the isOnShelfTimeOrder
        // value of the last response.
        returningCustomerText.setText(isOnShelfTimeOrder ? R.string.wdb_search_filter_news : R.string.wdb_search_filter_returning_customer_label);
    }

    /**
     * Order matters: bindFilterViews creates filterView and the sort views before they are styled
     * and given filterInfo, and the adapter is attached to recyclerView before loadData(0) sends
     * the first request.
     */
    @Override
    public void onViewCreated2(View rootView, Bundle savedInstanceState) {
        super.onViewCreated2(rootView, savedInstanceState);
        bindFilterViews(rootView);
        // Colors the category cell for any filters filterInfo already carries when the view is
        // created.
        onFilterCategoryChanged(filterInfo);
        filterView.setFilterInfo(filterInfo);
        // Composite sort is the starting selection, matching selectedSortIndex 0.
        compositeText.setSelected(true);
        productAdapter = new SearchProductAdapter(getContext());
        productAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 'more' tap is tracked only when the host activity implements KeywordActions;
                // nothing else happens on this click.
                if (getActivity() instanceof KeywordActions) {
                    WDUT.commitClickEvent("SS_all_tab_point_more");
                }
            }
        });
        productAdapter.setNavigationListener(new NavigationHolder.OnWordClickListener() {
            @Override
            public void onClick(String keyword, boolean isShop) {
                // Shop words open a new product search for the keyword; other words are added to
                // the current keywords through setTargetTab.
                if (isShop) {
                    SearchResultNavigator.navigate(getContext(), keyword, -1, SearchTabConfig.PRODUCT_TAB, "0", null);
                } else {
                    setTargetTab(keyword);
                }
            }
        });
        //纠错
        productAdapter.setCorrectWordListener(new CorrectWordHolder.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(String keyword) {
                // Correction words replace the keywords instead of adding to them.
                replaceKeyword(keyword);
            }
        });
        //二次筛选
        productAdapter.setFilterListener(new FilterOptionHolder.FilterCallback() {
            @Override
            public void onSelect(String keyword, boolean isChecked) {
                // Filter chips inside the list go through updateFilterOption, which reloads the
                // first page.
                updateFilterOption(keyword, isChecked);
            }
        });
        productAdapter.setFilterInfo(filterInfo);
        recyclerView.getOnScrollListener().closeExpouseFilter();
        recyclerView.setAdapter(productAdapter);
        recyclerView.setLoadMoreText(getString(R.string.wdb_search_load_fail));
        recyclerView.setFootLoadingMoreView(new SearchLoadMoreFootView(getContext()));
        filterView.setOnFilterCategoryChangeListener(this);
        filterView.setServiceSelectListener(this);
        // Sends the first-page request for this view.
        loadData(0);
        WdbLoggerFactory.getLogger().d("filter_returning_customer_view onViewCreated2");
    }


    /**
     * Rebuilds fineFilterOptions from the two option slots held in filterInfo and reloads the
     * first page. selectLabel ends as the text of the last non-null slot: with both slots set it
     * holds the second slot's text, and with neither it stays empty.
     */
    private void applyFineFilterOption(QueryFilterOption.Option option) {
        if (filterInfo.fineFilterOptions != null) {
            filterInfo.fineFilterOptions.clear();
            filterInfo.selectLabel = "";
        } else {
            filterInfo.fineFilterOptions = new ArrayList<>();
            filterInfo.selectLabel = "";
        }
        if (filterInfo.queryFilterOptionOne != null) {
            filterInfo.fineFilterOptions.add(filterInfo.queryFilterOptionOne.value);
            filterInfo.selectLabel = filterInfo.queryFilterOptionOne.text;
        }
        if (filterInfo.queryFilterOptionTwo != null) {
            filterInfo.fineFilterOptions.add(filterInfo.queryFilterOptionTwo.value);
            filterInfo.selectLabel = filterInfo.queryFilterOptionTwo.text;
        }


        loadData(0);
    }

    /**
     * 二次筛选
     *
     * @param keyword
     */
    private void updateFilterOption(String keyword, boolean checked) {
        // Checking adds the keyword once and skips duplicates; unchecking clears every option, not
        // just this keyword. Example: checking A then B gives [A, B], and unchecking B leaves [].
        // The first page is reloaded either way.
        if (filterInfo.filterOptions == null) {
            filterInfo.filterOptions = new ArrayList<>();
        }
        if (checked && !filterInfo.filterOptions.contains(keyword)) {
            filterInfo.filterOptions.add(keyword);
        }
        if (!checked) {
            filterInfo.filterOptions.clear();
        }
        loadData(0);
        WdbLoggerFactory.getLogger().d("filter_returning_customer_view updateFilterOption");
    }

    /**
     * Returns "" when filterInfo is null and the keyword field as it is otherwise.
     */
    public String getKeyword() {
        if (filterInfo != null) {
            return filterInfo.keyword;
        }
        return "";
    }

    /**
     * Reports exposure for items start to end; the last visible index comes from
     * findLastVisibleIndex, which receives end and adaptExpose as its two bounds.
     */
    @Override
    public void onReportTriggered(int start, int end, int adaptExpose) {
        SearchTrackingHelper.trackSearchItemExposure(start, end,
                findLastVisibleIndex(end, adaptExpose), productAdapter, getActivity());
    }

    /**
     * Walks the recycler's children from index 0 and returns the index just before the first child
     * whose Y is below the visible height; if no child is, triggeredEnd is returned unchanged.
     */
    private int findLastVisibleIndex(int triggeredStart, int triggeredEnd) {
        int[] location = getViewLocation(recyclerView);
        // Visible height is the recycler height minus how far its screen top sits below the header
        // and its own Y. Example: screen Y 600, headerHeight 132 and getY() 300 give top 168; with
        // a height of 1800 the cut-off is 1632, and if child 5 is the first below it the result is
        // 4.
        int top = (int) (location[1] - headerHeight - recyclerView.getY());
        int height = recyclerView.getHeight() - top;
        int lastIndex = triggeredEnd;
        for (int i = 0; i <= triggeredEnd - triggeredStart; i++) {
            // The child-count check stops the walk at the attached children when the range is
            // wider than what is laid out.
            if (i < recyclerView.getContentView().getChildCount() && recyclerView.getContentView().getChildAt(i).getY() > height) {
                lastIndex = i - 1;
                break;
            }
        }
        return lastIndex;
    }

    /**
     * The base class handles the click first; the fast-click guard then drops quick repeats before
     * any sort-bar handling.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (ClickUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.filter_composite_view || id == R.id.filter_soldcount_view
                || id == R.id.filter_returning_customer_view || id == R.id.filter_category_view
                || id == R.id.filter_single_or_double_view) {
            onSortViewClicked(id);
        }
    }

    /**
     * type 0 starts a fresh search; any other type asks for the page at pageIndex, which
     * onSearchResult advances after each non-null response.
     */
    @Override
    public void loadData(int type) {
        WdbLoggerFactory.getLogger().d("filter_returning_customer_view loadSearchData");
        // 搜索时初始化按钮状态
        setLoadingVisible(false);
        Log.i(TAG, " updateHeadBanner >>>>>> ");
        feedBackShown = false;
        if (filterView != null) {
            // Snapshot of the price text as it is sent; onBackKeyEvent compares against it to
            // decide whether Enter should reload.
            filterView.preChoosePrice = filterInfo.chosePrices;
        }
        if (type == 0) {
            updateUpButtonVisibility();
            // 隐藏试一试
            footButton.setVisibility(View.GONE);
            redPacketButton.setVisibility(View.GONE);
            upButtonAutoShow = false;
            showLoading();
            // A fresh search restarts at page 1 with the list scrolled to the top, the footer
            // removed and pull-up loading reopened.
            pageIndex = 1;
            scrollToTop();
            removeFooterIfNeeded();
            recyclerView.reopenPullUp();
            // Each fresh search takes the current footprint id and, when the host implements
            // KeywordActions, the keyword shown there, which overwrites filterInfo.keyword.
            this.filterInfo.footprintId = FootprintIdManager.getInstance().getFootprintId();
            if (getContext() instanceof KeywordActions) {
                KeywordActions actions = (KeywordActions) getActivity();
                this.filterInfo.keyword = actions.getKeyword();
            }
        }
        // Page size and page index are applied to the request built from filterInfo for both fresh
        // and later pages.
        ReqItemSearchParam param = filterInfo.getReqItemSearchParam();
        param.setLimit(pageSize);
        param.setPage(pageIndex);
        requestSearchItems(param, type);
        Log.i(TAG, " loadSearchData >>>>>> ");
    }


    /**
     * Renders one search response, which may be null. For type 0 it replaces list and header; for
     * other types it appends or, when nothing came back, marks the end with the footer. Every path
     * ends by re-enabling taps and resizing the sort cells for the latest showOnShelfTimeOrder.
     */
    protected void onSearchResult(
        int type, Map<String, Object> map, final RespSearchItemResult responseInfo) {
        if (type == 0) {
            if (null != responseInfo) {
                this.feedBackUrl = responseInfo.questionnaireUrl;
            }
            // A remind tip is shown only when remind and tipFrame are both present; otherwise any
            // earlier tip is cleared.
            if (responseInfo != null && this.isRemindInfoValid(
                responseInfo.remindInfo)) {
                remindInfo = responseInfo.remindInfo;
                showRedPacketTip(remindInfo);
            } else {
                remindInfo = null;
                showRedPacketTip(null);
            }
            //显示红包
            if (null != redPacketButton) {
                // Delayed 200 ms so the list has laid out the new data before its last visible
                // position is read; a red packet, when shown, wins over the feedback tip.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!showRedPacketIfNeeded(recyclerView.getLastVisiblePosition())) {
                            hideRedPacket();
                            showFeedBackTip(recyclerView.getLastVisiblePosition());
                        } else {
                            hideFeedBack();
                        }
                    }
                }, 200L);
            }
            updateUpButtonVisibility();
        }

        // viewMode -1 means no mode has been chosen yet, so the first response decides it.
        // Example: a server value of 2 switches to the grid; any other value, say 0, ends as mode
        // 1 after updateLoadingMargin(false), and extendInfo then records "1".
        if (-1 == filterInfo.viewMode && responseInfo != null) {
            filterInfo.viewMode = responseInfo.viewMode;
            // 切换单双列
            updateLoadingMargin(filterInfo.viewMode == 2);
            filterInfo.extendInfo.put("viewMode", "" + filterInfo.viewMode);
        }

        // 页面初始属性参数更新
        SearchTrackingHelper.trackFilterPage(getContext(), filterInfo);

        // 更新头部头图等信息
        updateHeadBanner(type, map, responseInfo);

        // A null response on the first page shows the empty state and clears the list; on later
        // pages it only adds the end-of-list footer.
        if (responseInfo == null) {
            if (type == 0) {
                showEmptyState();
                productAdapter.clearData();
                recyclerView.onAutoLoadingFinish();
            } else {
                addFooterIfNeeded();
                showContent();
            }
        } else {
            // onShelfTime is kept from an earlier response when this one leaves it empty.
            if (!TextUtils.isEmpty(responseInfo.onShelfTime)) {
                filterInfo.onShelfTime = responseInfo.onShelfTime;
            }
            // pageIndex advances for every non-null response, even one with no items.
            pageIndex++;
            // 当前无搜索结果 && 当前没有更多搜索结果
            if (ListUtil.isEmpty(responseInfo.viewContainer)) {
                // No items on the first page: recommendations replace the empty state when
                // present. No items on a later page: the list is complete.
                if (type == 0) {
                    productAdapter.clearData();
                    //展示试一试推荐
                    if (!ListUtil.isEmpty(responseInfo.recommend4us)) {
                        productAdapter.appendItems(responseInfo.recommend4us);
                        showContent();
                    } else {
                        showEmptyState();
                    }
                    recyclerView.onAutoLoadingFinish();
                } else {
                    // 已显示全部商品
                    addFooterIfNeeded();
                    showContent();
                }
            } else if (type == 0) {
                // Extra rows are inserted at position 0 in this order, so when both exist the
                // correction words end up first and the filter option second; each gets its own
                // view type.
                if (responseInfo.filterOption != null) {
                    responseInfo.filterOption.viewType = 1000;
                    responseInfo.viewContainer.add(0, responseInfo.filterOption);
                }
                if (!CollectionUtil.isEmpty(responseInfo.filterShortcutBar)) {
                    showFilterShortcutBar(responseInfo.filterShortcutBar);
                } else {
                    // Without shortcut options the bar is removed and the field nulled, so
                    // showFilterShortcutBar creates a new one next time.
                    if (queryFilterOptionView != null) {
                        filterContainer.removeView(queryFilterOptionView);
                        queryFilterOptionView = null;
                    }
                }
                //纠错
                if (null != responseInfo.correctionWords && !responseInfo.correctionWords.isEmpty()) {
                    CorrectWordsBean correctWords = new CorrectWordsBean();
                    correctWords.correctWords = responseInfo.correctionWords;
                    correctWords.viewType = 1001;
                    responseInfo.viewContainer.add(0, correctWords);
                }
                productAdapter.replaceItems(responseInfo.viewContainer);
                appendRecommendItems(responseInfo.recommend4us);
                // Dropdown labels go back to the defaults for each fresh result.
                sortLabels = sortOptions;
                // The count includes the rows inserted above. Example: three products plus a
                // filter option gives 4, so the footer is added at once and auto loading pauses.
                if (responseInfo.viewContainer.size() <= 4) {
                    //添加footView
                    addFooterIfNeeded();
                }
                recyclerView.onAutoLoadingFinish();

                //添加试一试
                recommendView.setData(recyclerView, responseInfo, new SearchRecommendView.ClickViewListener() {
                    @Override
                    public void onClick(View view, String keyword, String guideType) {
                        SearchResultNavigator.navigate(getContext(), keyword, -1, SearchTabConfig.PRODUCT_TAB, "", null);
                        Map<String, String> params = new HashMap<>();
                        params.put("keyWord", keyword);
                        // guideType is reported as "1" when empty and "0" otherwise.
                        params.put("guideType", TextUtils.isEmpty(guideType) ? "1" : "0");
                        WDUT.commitClickEvent("guide_try_other", params);
                    }
                });

                // coreWord becomes "" when the response has no searchText.
                filterInfo.coreWord = responseInfo.searchText != null ? responseInfo.searchText.coreWord : "";
                // A synthetic ACTION_CANCEL is sent to the list before it is moved to position 0,
                // ending any gesture it was tracking.
                MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
                recyclerView.dispatchTouchEvent(event);
                updateUpButtonVisibility();
                recyclerView.setSelection(0);
                showContent();
            } else {
                // Later pages are appended without touching header, filters or scroll position.
                productAdapter.addData(responseInfo.viewContainer);
                recyclerView.onAutoLoadingFinish();
            }

            reportExposure();
            // The filter panel is refreshed from every non-null response, not only from first
            // pages.
            filterView.setData(responseInfo);
        }
        // 搜索结束后重置按钮状态
        setLoadingVisible(true);
        // feedBackShown is reset after each response; only a failure sets it again.
        feedBackShown = false;
        //记录是否展示上架时间排序
        if (responseInfo != null) {
            // Captured before isActivityAttached so the cell width and label follow this response.
            isOnShelfTimeOrder = responseInfo.showOnShelfTimeOrder;
        }
        isActivityAttached();
    }

    /**
     * Creates the bar once, links its selection to applyFineFilterOption and adds it to
     * filterContainer; later calls only refresh its options.
     */
    private void showFilterShortcutBar(List<QueryFilterOption.Option> filterShortcutBar) {
        if (null == queryFilterOptionView) {
            queryFilterOptionView = new QueryFilterOptionView(getContext());
            queryFilterOptionView.setQuerySelectFilterOptionListener(new QueryFilterOptionView.QuerySelectFilterOptionListener() {
                @Override
                public void selectFilterOption(QueryFilterOption.Option option) {
                    applyFineFilterOption(option);
                }
            });
            queryFilterOptionView.setFilterInfo(filterInfo);
            filterContainer.addView(queryFilterOptionView);
        }
        queryFilterOptionView.setData(filterShortcutBar);
    }

    /**
     * Valid only when the info itself, its remind and its tipFrame are all non-null.
     */
    private boolean isRemindInfoValid(final RemindInfo remindInfo) {
        return remindInfo != null && remindInfo.remind != null
            && remindInfo.tipFrame != null;
    }

    /**
     * When the list has items, adds an otherwise empty SearchItem of view type 10001 straight into
     * the adapter's data, then appends the recommendations retagged as view type 10002, so they
     * follow the search results with their own layouts.
     */
    private void appendRecommendItems(List<SearchItem> recommend4us) {
        if (ListUtil.isEmpty(recommend4us)) {
            return;
        }
        SearchItem tryTryItem = new SearchItem();
        tryTryItem.viewType = 10001;
        productAdapter.getData().add(tryTryItem);
        for (SearchItem searchItem : recommend4us) {
            searchItem.viewType = 10002;
        }
        productAdapter.appendItems(recommend4us);
        recyclerView.onAutoLoadingFinish();
    }

    @Override
    protected void onRedPacketTabSelected(ActivityTag tag) {
        // Adds the fixed keyword "可用红包" to the host's keywords, like a navigation word would.
        setTargetTab("可用红包");
        keywordUpdated = true;
    }

    /**
     * Appends the keyword to the host's keyword list; nothing happens unless the activity
     * implements KeywordActions, and only then is keywordUpdated set.
     */
    protected void setTargetTab(String keyword) {
        if (getActivity() instanceof KeywordActions) {
            ((KeywordActions) getActivity()).addKeywords(keyword);
            keywordUpdated = true;
        }
    }

    /**
     * Replaces the host's keywords with this one; used by the correction-word rows.
     */
    protected void replaceKeyword(String keyword) {
        if (getActivity() instanceof KeywordActions) {
            ((KeywordActions) getActivity()).replaceKeywords(keyword);
        }
    }

    protected boolean isKeywordUpdated() {
        return keywordUpdated;
    }

    /**
     * Turns the request object into a parameter map, tracks the page state and sends the search;
     * params is final so the success path can pass the same map to onSearchResult.
     */
    private void requestSearchItems(ReqItemSearchParam reqParam, final int type) {
        ReqItemSearchParam.Builder builder = new ReqItemSearchParam.Builder();
        builder.setParam(reqParam);
        SearchTrackingHelper.trackFilterPage(getContext(), filterInfo);
        final Map<String, Object> params = builder.create();
        ThorManager.getInstance().getService(FaithService.class)
            .searchItem(params,
                new ThorCallback<RespSearchItemResult>() {

                    @Override
                    public void onSuccess(ThorStatus status, RespSearchItemResult o) {
                        handleSearchResult(status, o);
                    }

                    public void handleSearchResult(ThorStatus status,
                                                   RespSearchItemResult o) {
                        //当前fragment已经被销毁
                        if (getContext() == null) {
                            return;
                        }
                        onSearchResult(type, params, o);
                        // Sort tracking runs after rendering and ignores a null response.
                        trackSortChange(o);
                    }

                    @Override
                    public void onFailure(ThorException exception) {
                        if (type == 0) {
                            // Code 10003 on a first page is shown as an empty result instead of
                            // the error page.
                            if (10003 == exception.getCode()) {
                                recyclerView.onRefreshComplete();
                                showEmptyState();
                            } else {
                                showRequestError(exception);
                                recyclerView.showLoadMore();
                            }
                        } else if (type == 1) {
                            // A failed later page shows a toast and offers load-more again,
                            // keeping the items already loaded.
                            ToastManager.appDefaultToast(Globals.getApplication(), exception);
                            recyclerView.showLoadMore();
                        }
                        // Set after any failure; together with pageIndex it decides whether
                        // onTouchEvent forwards touches.
                        feedBackShown = true;
                        setLoadingVisible(true);
                    }
                });
    }

    /**
     * Sends an event only for the first non-null response or when showOnShelfTimeOrder differs
     * from the last value seen. Example: responses with true, true, false send UpdateSort,
     * nothing, then SS_sort_rpr.
     */
    private void trackSortChange(RespSearchItemResult o) {
        if (o == null) {
            return;
        }
        if (null != lastShowOnShelfTimeOrder && lastShowOnShelfTimeOrder == o.showOnShelfTimeOrder) {
            return;
        }
        lastShowOnShelfTimeOrder = o.showOnShelfTimeOrder;
        if (o.showOnShelfTimeOrder) {
            UTEventInfo.Builder builder = UTEventInfo.newBuilder();
            builder.setEventId(2201);
            builder.setArg1("UpdateSort");
            Map<String, Object> map = new HashMap<>();
            map.put("position", "1");
            builder.setArgs(map);
            WDUT.trackEvent(builder.build());
        } else {
            UTEventInfo.Builder builder = UTEventInfo.newBuilder();
            builder.setEventId(2201);
            builder.setArg1("SS_sort_rpr");
            Map<String, Object> map = new HashMap<>();
            map.put("position", "1");
            builder.setArgs(map);
            WDUT.trackEvent(builder.build());
        }
    }

    /**
     * 更新头部头图
     *
     * @param type
     * @param map
     * @param responseInfo
     */
    private void updateHeadBanner(int type, Map<String, Object> map, RespSearchItemResult responseInfo) {
        // Only first-page, non-null responses rebuild the header; every other call leaves it as it
        // is.
        boolean showHeader = false;
        if (type == 0 && responseInfo != null) {
            // Keeps the first child of headerContainer and removes every view added for earlier
            // results.
            while (headerContainer.getChildCount() > 1) {
                headerContainer.removeViewAt(1);
            }
            this.headerBehavior.resetHeader();
            Log.i(TAG, " updateHeadBanner >>>>>> ");
            // The header is cleared before this check, so a detached fragment ends up with an
            // empty header and no new views.
            if (!isAdded()) {
                Log.i(TAG, " current fragment is added");
                return;
            }
            // A topic background needs a banner URL or a start color; the end color is only
            // checked later for the gradient.
            boolean hasTopicBackground = responseInfo.topicBackGroundView != null && (
                !TextUtils.isEmpty(responseInfo.topicBackGroundView.bannerUrl) || !TextUtils.isEmpty(responseInfo.topicBackGroundView.mainStartBgColor)
            );
            // Only the first header kind present is shown, in this order: club guide, brand
            // protection, star, topic list, star topic, shop word area, wa word area.
            if (null != responseInfo.fansDollClubGuideView) {
                ClubGuideView clubView = new ClubGuideView(this.getContext());
                clubView.setData(responseInfo.fansDollClubGuideView, filterInfo, hasTopicBackground);
                clubView.setReloadKeywordClickListener(new NavigationHolder.OnWordClickListener() {
                    @Override
                    public void onClick(String keyword, boolean isShop) {
                        if (!TextUtils.isEmpty(keyword)) {
                            setTargetTab(keyword);
                            if (!TextUtils.isEmpty(filterInfo.keyword)) {
                                // Spaces in the current keyword are replaced with "&&" before it
                                // is appended as a page property.
                                StringBuffer stringBuffer = new StringBuffer(filterInfo.keyword);
                                HashMap<String, String> params = new HashMap<>(2);
                                params.put("keyWord", stringBuffer.toString().replace(" ", "&&"));
                                WDUT.appendPageProperty(getActivity(), params);
                                WDUT.postSyncPageProperty(getActivity());
                            }
                        }
                    }
                });
                headerContainer.addView(clubView);
                showHeader = true;
            } else if (null != responseInfo.brandProtectionView) {
                SearchShopProtectView brandProtectionView = new SearchShopProtectView(AppUtil.getAppContext());
                brandProtectionView.updateHead(responseInfo.brandProtectionView, filterInfo);
                headerContainer.addView(brandProtectionView);
                showHeader = true;
            } else if (responseInfo.starView != null) {
                StarInfoView starInfoView = new StarInfoView(getContext());
                // A star header can carry a topic banner, which goes above the star info when
                // createTopicView returns one.
                View bannerView = this.createTopicView(responseInfo.starView.topicBanner, hasTopicBackground);
                if (bannerView != null) {
                    headerContainer.addView(bannerView);
                }
                starInfoView.setStarInfo(responseInfo.starView, filterInfo, hasTopicBackground, bannerView != null);
                headerContainer.addView(starInfoView);
                showHeader = true;
            } else if (responseInfo.topicViews != null && !responseInfo.topicViews.isEmpty()) {
                View topicView = this.createTopicView(responseInfo.topicViews, hasTopicBackground);
                if (topicView != null) {
                    headerContainer.addView(topicView);
                    showHeader = true;
                }
            } else if (responseInfo.starTopicActivityView != null) {
                StarTopicCard starTopicCard = new StarTopicCard(getContext());
                starTopicCard.setData(responseInfo.starTopicActivityView);
                headerContainer.addView(starTopicCard);
                showHeader = true;
                // Posted so headerContainer has been laid out and has a real height when
                // setTitleExpanded reads it.
                headerContainer.post(() -> this.setTitleExpanded(hasTopicBackground));
                // Fixed top-to-bottom gradient used as the background placeholder for this header
                // kind.
                int[] colors = new int[]{Color.TRANSPARENT, Color.TRANSPARENT};
                try {
                    colors[0] = Color.parseColor("#ffffff");
                    colors[1] = Color.parseColor("#f8f8f8");
                    GradientDrawable drawable = this.createGradientBackground(colors, AppUtil.DensityUtil.dip2px(getContext(), 0f));
                    backgroundImage.setPlaceHolderImg(drawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                backgroundImage.setVisibility(View.VISIBLE);
            } else if (responseInfo.shopWordAreaView != null) {
                // These two header kinds add a view but leave showHeader false, so below the
                // background is hidden and the plain theme applied.
                NewShopHolder shopCardHolder = NewShopHolder.Factory.create(getContext(), responseInfo.shopWordAreaView, this.getKeyword());
                headerContainer.addView(shopCardHolder.itemView);
            } else if (responseInfo.waWordAreaView != null) {
                WaKeyWordCard wakeywordCard = WaKeyWordCard.Companion.newInstance(getContext(), responseInfo.waWordAreaView);
                headerContainer.addView(wakeywordCard.itemView);
            }

            // Becomes true only when a header is shown over a topic background, which also adds a
            // 12 dp rounded strip under the header.
            boolean showForeBackground = false;
            if (showHeader) {
                if (hasTopicBackground) {
                    View lineView = new View(getContext());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.DensityUtil.dip2px(getContext(), 12F));
                    lineView.setBackgroundResource(R.drawable.wdb_search_bg_top_rect);
                    headerContainer.addView(lineView, layoutParams);
                    showForeBackground = true;
                    if (!TextUtils.isEmpty(responseInfo.topicBackGroundView.bannerUrl)) {
                        backgroundImage.load(responseInfo.topicBackGroundView.bannerUrl);
                    }
                    // The gradient needs both colors; a color that fails to parse is caught and
                    // printed, and the placeholder is then left as it was.
                    if (!TextUtils.isEmpty(responseInfo.topicBackGroundView.mainStartBgColor) && !TextUtils.isEmpty(responseInfo.topicBackGroundView.mainEndBgColor)) {
                        int[] colors = new int[]{Color.TRANSPARENT, Color.TRANSPARENT};
                        try {
                            colors[0] = Color.parseColor(responseInfo.topicBackGroundView.mainStartBgColor);
                            colors[1] = Color.parseColor(responseInfo.topicBackGroundView.mainEndBgColor);
                            GradientDrawable drawable = this.createGradientBackground(colors, AppUtil.DensityUtil.dip2px(getContext(), 0f));
                            backgroundImage.setPlaceHolderImg(drawable);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    backgroundImage.setVisibility(View.VISIBLE);
                    this.applyThemeColors(true, responseInfo.topicBackGroundView);
                } else {
                    this.backgroundImage.setVisibility(View.GONE);
                    this.applyThemeColors(false, null);
                }
            } else {
                this.backgroundImage.setVisibility(View.GONE);
                this.applyThemeColors(false, null);
            }
            // Without a header showForeBackground is still false, so the second argument is false;
            // with a header it is hasTopicBackground.
            this.headerBehavior.setFadeMode(showHeader, !showHeader ? showForeBackground : hasTopicBackground);
        }
    }

    /**
     * Runs from a posted runnable, so it first checks that the fragment still has a context.
     */
    private void setTitleExpanded(boolean expanded) {
        if (getContext() == null) {
            return;
        }
        // Example: a 600 px header at three pixels per dip gives 600 - 390 = 210; a header shorter
        // than 130 dp yields a negative offset.
        int offset = headerContainer.getHeight() - AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 130);
        titleBehavior.setThreshold(0, offset, expanded);
        titleBehavior.setFadeEnabled(expanded);
        // When expanded, the tab bar is given the title behavior and the foreground view is
        // hidden.
        if (expanded) {
            mainTabbarBehavior.searchTitleBehavior = titleBehavior;
            getView().findViewById(R.id.foreground).setVisibility(View.GONE);
        }
    }

    /**
     * Top-to-bottom linear gradient with its center at 0.75; cornerRadius is in pixels, and the
     * callers here pass 0.
     */
    private GradientDrawable createGradientBackground(int[] colors, int cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE); //设置矩形
        gradientDrawable.setCornerRadius(cornerRadius); //设置矩形的圆角半径
        gradientDrawable.setColors(colors); //设置颜色数组
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        gradientDrawable.setGradientCenter(0.75f, 0.75f);
        return gradientDrawable;
    }

    /**
     * Returns null for a null or empty list; otherwise the view model builds the header for this
     * fragment's search type.
     */
    private View createTopicView(List<SearchItem> topicViews, boolean hasTopicBackground) {

        if (null == topicViews || topicViews.isEmpty()) {
            return null;
        }

        return viewModel.createHeaderView(topicViews, filterInfo, getSearchType(), hasTopicBackground);
    }

    private Map<String, Object> wrapSearchQuery(Map<String, Object> map) {
        Map<String, Object> wrapperMap = new HashMap<>();
        wrapperMap.put("searchQuery", map);
        return wrapperMap;
    }

    /**
     * 1 for SearchProductFragment and for any type it does not recognize, 2 for
     * SearchCreditFragment.
     */
    private int getSearchType() {
        int searchType = 1;
        if (this instanceof SearchProductFragment) {
            searchType = 1;
        } else if (this instanceof SearchCreditFragment) {
            searchType = 2;
        }
        return searchType;
    }

    /**
     * Back while the filter panel is showing goes to filterView.showFilterView() and is consumed;
     * every other key returns false for the caller to handle.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && filterView != null && filterView.isShow()) {
            filterView.showFilterView();
            return true;
        }
        return false;
    }

    /**
     * 按分类筛选点击事件
     *
     * @param filterInfo
     */
    @Override
    public void onFilterCategoryChanged(SearchFilterInfo filterInfo) {
        // Returns early when the fragment has no context, since the colors are read from its
        // resources.
        if (getContext() == null) {
            return;
        }
        // Any brand, location, service, price or points selection counts as filtered and turns the
        // category text and arrow to the highlight color. keyValueBrands must be non-null here,
        // while keyValueWdServices may be null.
        boolean filtered = !filterInfo.keyValueBrands.isEmpty() || !TextUtils.isEmpty(filterInfo.city)
            || !TextUtils.isEmpty(filterInfo.aresValue)
            || !TextUtils.isEmpty(filterInfo.province)
            || (filterInfo.keyValueWdServices != null && !filterInfo.keyValueWdServices.isEmpty())
            || !TextUtils.isEmpty(filterInfo.chosePrices)
            || !TextUtils.isEmpty(filterInfo.chosePoints);
        if (filtered) {
            filterCategoryText.setTextColor(Color.parseColor("#FF1F50"));
            filterIcon.setColor(Color.parseColor("#FF1F50"));
        } else {
            filterCategoryText.setTextColor(getContext().getResources().getColor(R.color.wdb_search_tab_text_color));
            filterIcon.setColor(Color.BLACK);
        }
    }

    private void onSortViewClicked(int viewId) {
        // Sort taps are ignored while a request is in flight.
        if (!refreshEnabled) {
            // 加载中不响应
            return;
        }
        // Toggles the dropdown; the arrow points up while it is open and uses the unselected
        // drawables when another sort is active.
        if (viewId == R.id.filter_composite_view) {
            // 点击 综合排序
            if (sortContent.getVisibility() == View.VISIBLE) {
                resetLoadState();
                if (!compositeText.isSelected()) {
                    sortArrow.setImageResource(R.drawable.wdb_search_sort_down_arrow_unselected);
                } else {
                    sortArrow.setImageResource(R.drawable.wdb_search_sort_down_arrow);
                }
            } else {
                showSortPopup();
                if (!compositeText.isSelected()) {
                    sortArrow.setImageResource(R.drawable.wdb_search_sort_up_arrow_unselected);
                } else {
                    sortArrow.setImageResource(R.drawable.wdb_search_sort_up_arrow);
                }
            }

        } else if (viewId == R.id.filter_soldcount_view) {
            // 点击 销量排序
            if (!soldCountText.isSelected()) {
                // Acts only when sold count is not already selected, so a second tap does nothing;
                // it sets soldout/desc and reloads.
                soldCountText.setSelected(true);
                compositeText.setSelected(false);
                returningCustomerText.setSelected(false);
                filterInfo.sortKey = "soldout";
                filterInfo.order = "desc";
                onFilterCategoryChanged(filterInfo);
                // -1 means no dropdown entry is active, so showSortPopup highlights none.
                selectedSortIndex = -1;
                refreshFilterState();
                loadData(0);
                compositeText.setText(R.string.wdb_search_filter_composite_label);
                //重置浮层状态
                resetLoadState();
                sortArrow.setImageResource(R.drawable.wdb_search_sort_down_arrow_unselected);
                HashMap<String, String> map = new HashMap<>(1);
                map.put("type", "0");
                WDUT.commitClickEvent("SS_sort_sale", map);
                // sortLabels only ever holds sortOptions, which has no "销量优先" entry, so this finds
                // no match and compositeText keeps its default label, unselected.
                selectSortLabel("销量优先");
            }
        } else if (viewId == R.id.filter_returning_customer_view) {
            // 点击 回头客排序
            if (!returningCustomerText.isSelected()) {
                returningCustomerText.setSelected(true);
                compositeText.setSelected(false);
                soldCountText.setSelected(false);
                // The sort key follows the last response: onShelfTime when it offered
                // on-shelf-time ordering, familiar otherwise; the tracked event name follows the
                // same flag.
                if (isOnShelfTimeOrder) {
                    filterInfo.sortKey = "onShelfTime";
                } else {
                    // 设置参数
                    filterInfo.sortKey = "familiar";
                }
                filterInfo.order = "desc";
                WdbLoggerFactory.getLogger().d("filter_returning_customer_view");
                // Drops the repeat_customer and onshelf_time service filters before reloading with
                // the new sort.
                refreshFilterState();
                loadData(0);
                compositeText.setText(R.string.wdb_search_filter_composite_label);
                selectedSortIndex = -1;
                //重置浮层状态
                resetLoadState();
                sortArrow.setImageResource(R.drawable.wdb_search_sort_down_arrow_unselected);
                HashMap<String, String> map = new HashMap<>(1);
                map.put("position", "1");
                WDUT.commitClickEvent(isOnShelfTimeOrder ? "UpdateSort" : "SS_sort_rpr", map);
                // As with sold count, "回头客优先" is not among sortLabels, so the composite label
                // stays at its default.
                selectSortLabel("回头客优先");
            }
        } else if (viewId == R.id.filter_category_view) {
            // 点击 按类目筛选
            resetLoadState();
            if (!compositeText.isSelected()) {
                sortArrow.setImageResource(R.drawable.wdb_search_sort_down_arrow_unselected);
            } else {
                sortArrow.setImageResource(R.drawable.wdb_search_sort_down_arrow);
            }
            // Closes the dropdown first so only the filter panel is open.
            filterView.showFilterView();
        } else if (viewId == R.id.filter_single_or_double_view) {
            Map<String, String> params = new HashMap<>();
            // 切换单双列
            if (1 == filterInfo.viewMode || 0 == filterInfo.viewMode) {
                updateLoadingMargin(true);
                params.put("showStatus", "1");
                WDUT.commitClickEvent("SS_show_switch", params);
            } else if (2 == filterInfo.viewMode) {
                updateLoadingMargin(false);
                params.put("showStatus", "0");
                WDUT.commitClickEvent("SS_show_switch", params);
            }
            resetLoadState();
        }
    }

    /**
     * 切换单双列展示
     */
    private void updateLoadingMargin(boolean isSingle) {
        // true selects mode 2 with the staggered grid and the gradient background; false selects
        // mode 1 with the list. Each branch also sets the toggle icon's glyph for that mode.
        if (isSingle) {
            gradientBg.setVisibility(View.VISIBLE);
            filterInfo.viewMode = 2;
            singleOrDoubleIcon.setIconData("&#xe7be;");
            switchLayoutManager(false);
        } else {
            gradientBg.setVisibility(View.GONE);
            filterInfo.viewMode = 1;
            singleOrDoubleIcon.setIconData("&#xe7e2;");
            switchLayoutManager(true);
        }
    }

    /**
     * Swaps layout manager and decoration together so only one decoration is attached, then clears
     * the recycled view pool so holders laid out for the other mode are not reused. Exceptions are
     * printed and swallowed.
     */
    private void switchLayoutManager(boolean isLinear) {
        try {
            if (isLinear) {
                recyclerView.removeItemDecoration(gridItemDecoration);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemDecoration(itemDecoration);
            } else {
                // GAP_HANDLING_NONE stops the staggered grid from moving items around to fill
                // gaps.
                staggeredLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
                recyclerView.setLayoutManager(staggeredLayoutManager);
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.setItemDecoration(gridItemDecoration);
            }
            recyclerView.getContentView().getRecycledViewPool().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initHeaderHeight() {
        if (this.headerHeight == 0) {
            this.headerHeight = AppUtil.DensityUtil.dip2px(getContext(), 44);
        }
    }

    /**
     * Finds the label's position; when it is missing, index ends at sortLabels.length and nothing
     * changes. Example: "低价优先" is at index 2, so selectedSortIndex becomes 2 and compositeText
     * shows it, selected, with the down arrow.
     */
    private void selectSortLabel(String keyword) {
        int index = 0;
        for (; index < sortLabels.length; index++) {
            if (keyword.equals(sortLabels[index])) {
                break;
            }
        }
        // 不在排序列表中时不更新
        if (index >= sortLabels.length) {
            return;
        }
        //标记选择的排序
        selectedSortIndex = index;
        compositeText.setText(sortLabels[index]);
        compositeText.setSelected(true);
        sortArrow.setImageResource(R.drawable.wdb_search_sort_down_arrow);
    }

    /**
     * 弹出 综合排序
     */
    private void showSortPopup() {
        sortArrow.setImageResource(R.drawable.wdb_search_sort_up_arrow);
        sortContent.setVisibility(View.VISIBLE);
        int[] location = getViewLocation(headerArea);
        // Top padding puts the entries below the header: the header's screen Y plus
        // getTopOffsetPx() plus its height.
        sortContent.setPadding(0, location[1] + getTopOffsetPx() + headerArea.getHeight(), 0, 0);

        LinearLayout textLayout = mView.findViewById(R.id.ll_text_content);
        // Entries are rebuilt on each opening so the highlight follows selectedSortIndex.
        textLayout.removeAllViews();
        for (int i = 0; i < sortLabels.length; i++) {
            RelativeLayout sortItem = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.wdb_search_sort_item, textLayout, false);

            if (i == selectedSortIndex) {
                ((TextView) sortItem.findViewById(R.id.tv_sort_name)).setTextColor(Color.parseColor("#FF1F50"));
                sortItem.findViewById(R.id.tv_bg_pop).setVisibility(View.VISIBLE);
            } else {
                ((TextView) sortItem.findViewById(R.id.tv_sort_name)).setTextColor(
                    Color.parseColor("#333333"));
                sortItem.findViewById(R.id.tv_bg_pop).setVisibility(View.GONE);
            }
            ((TextView) sortItem.findViewById(R.id.tv_sort_name)).setText(sortLabels[i]);
            // Each listener keeps its own copy of the loop index.
            final int index = i;
            sortItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sortArrow.setImageResource(R.drawable.wdb_search_sort_down_arrow);
                    ((TextView) sortItem.findViewById(R.id.tv_sort_name)).setTextColor(Color.parseColor("#FF1F50"));
                    sortItem.findViewById(R.id.tv_bg_pop).setVisibility(View.VISIBLE);
                    compositeText.setText((sortLabels[index]));
                    compositeText.setSelected(true);
                    soldCountText.setSelected(false);
                    returningCustomerText.setSelected(false);

                    // compositeText was selected a few lines above, so this check comes down to
                    // comparing indices: tapping the active entry again only closes the dropdown.
                    if (selectedSortIndex == index && compositeText.isSelected()) {
                        //选择未变化
                    } else {
                        String name = sortLabels[index];
                        // The label text chooses sortKey and order: "综合" gives default/desc,
                        // "低价优先" price/asc and "高价优先" price/desc. An unknown label leaves the sort
                        // keys unchanged but still reloads.
                        int type = -1;
                        switch (name) {
                        case "综合":
                            type = 0;
                            break;
                        case "高价优先":
                            type = 2;
                            break;
                        case "低价优先":
                            type = 1;
                            break;
                        default:
                            break;
                        }
                        switch (type) {
                        case 0:
                            filterInfo.sortKey = "default";
                            filterInfo.order = "desc";
                            WDUT.commitClickEvent("SS_sort_all");
                            break;
                        case 1:
                            filterInfo.sortKey = "price";
                            filterInfo.order = "asc";
                            WDUT.commitClickEvent("SS_sort_priceAsc");
                            break;
                        case 2:
                            filterInfo.sortKey = "price";
                            filterInfo.order = "desc";
                            WDUT.commitClickEvent("SS_sort_priceDesc");
                            break;
                        default:
                            break;
                        }
                        refreshFilterState();
                        loadData(0);
                    }
                    //重置浮层状态
                    resetLoadState();
                    // Updated after the comparison above, so that comparison sees the previous
                    // choice.
                    selectedSortIndex = index;
                }
            });

            textLayout.addView(sortItem);
        }

        ((TextView) mView.findViewById(R.id.tv_bg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping tv_bg outside the entries closes the dropdown without changing the sort.
                resetLoadState();
            }
        });
    }

    @Override
    public void resetLoadState() {
        // Only hides the sort dropdown; the null check lets it run before bindFilterViews has
        // found sortContent.
        if (sortContent != null) {
            sortContent.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean shouldInterceptBack() {
        // true when there is no filter panel or the panel is hidden.
        if (filterView != null) {
            return !filterView.isShow();
        } else {
            return true;
        }
    }

    @Override
    public void onDestroy() {
        // The panel sits in the activity's content root, not in this fragment's view, so it is
        // removed here before the base teardown.
        if (filterView != null && filterView.getParent() instanceof ViewGroup) {
            ((ViewGroup) filterView.getParent()).removeView(filterView);
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwards touches to the filter panel only when the panel is hidden, no request is
        // running, and either no failure has set feedBackShown or the list is past its first page.
        // The method returns false in every case.
        if (filterView != null && !filterView.isShow()) {
            if (!feedBackShown || pageIndex > 1) {
                if (refreshEnabled) {
                    filterView.processTouchEvent(event);
                }
            }
        }
        return false;
    }

    /**
     * Shared by getViewLocation; each call overwrites it, so a returned array has to be read
     * before the next call.
     */
    int[] locationBuffer = new int[2];

    private int[] getViewLocation(View view) {
        view.getLocationOnScreen(locationBuffer);
        return locationBuffer;
    }

    @Override
    public boolean onBackKeyEvent(KeyEvent event) {
        // Enter closes the soft keyboard and is consumed; it reloads through the filter panel only
        // when the price text differs from the snapshot taken in loadData.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            WindowSoftInputManager.closeSoftInput(getActivity());
            if (filterView != null && (filterView.preChoosePrice != null
                && !filterView.preChoosePrice.equals(filterInfo.chosePrices))) {
                filterView.loadSearchData(filterInfo);
                WdbLoggerFactory.getLogger().d("filter_returning_customer_view dispatchKeyEvent");
            }
            return true;
        }
        return false;
    }

    protected void setLoadingVisible(boolean visible) {
        // Stores the flag in refreshEnabled, which gates sort taps and touch forwarding.
        refreshEnabled = visible;
    }

    @Override
    public void updateView(Map<String, Object> params, RespSearchItemResult searchItem1, boolean resetListTab) {
        // Entry for results the filter panel fetched itself: it resets paging, footer and pull-up
        // as loadData(0) does, then renders searchItem1 as a first page.
        updateUpButtonVisibility();
        // 隐藏试一试
        footButton.setVisibility(View.GONE);
        upButtonAutoShow = false;
        pageIndex = 1;
        removeFooterIfNeeded();
        recyclerView.reopenPullUp();
        onSearchResult(0, params, searchItem1);
    }


    private void removeFooterIfNeeded() {
        // Removes footView only when the adapter's footer layout currently holds children.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getFooterLayout() != null && recyclerView.getAdapter().getFooterLayout().getChildCount() > 0) {
            recyclerView.removeFooterView(footView);
        }
    }

    private void addFooterIfNeeded() {
        // Adds footView only while at most one footer layout exists, replacing any other footers,
        // then pauses auto loading.
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getFooterLayoutCount() <= 1) {
            recyclerView.removeAllFooterView();
            recyclerView.addFooterView(footView);
            recyclerView.pauseAutoLoading();
        }
    }

    private void applyThemeColors(boolean enabled, RespSearchItemResult.ThemeData topicBackGroundView) {
        // enabled chooses the transparent, dark-themed look over a topic background; disabled
        // chooses the white one.
        int backColor = enabled ? Color.TRANSPARENT : Color.WHITE;
        searchTabView.setBackgroundColor(backColor);
        placeholderView.setBackgroundColor(backColor);

        if (enabled && topicBackGroundView != null) {
            try {
                // Missing tab colors get opaque white and 60 percent white defaults, written into
                // the response object itself.
                if (null == topicBackGroundView.tabSelectedColor) {
                    topicBackGroundView.tabSelectedColor = "#FFFFFFFF";
                }
                if (null == topicBackGroundView.tabUnselectedColor) {
                    topicBackGroundView.tabUnselectedColor = "#99FFFFFF";
                }
                titleBehavior.setActiveColor(Color.parseColor(topicBackGroundView.tabSelectedColor));
                mainTabbarBehavior.setTabColor(Color.parseColor(topicBackGroundView.tabSelectedColor), Color.parseColor(topicBackGroundView.tabUnselectedColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mainTabbarBehavior.setDarkTheme(enabled);
        titleBehavior.setDarkTheme(enabled);
        belowBehavior.setShouldOffset(enabled);
        // The title listener is attached only for the themed look; otherwise it is detached and
        // onStateChanged(0) is applied.
        if (enabled) {
            titleBehavior.setListener(this);
        } else {
            titleBehavior.setListener(null);
            onStateChanged(0);
        }
    }


    /**
     * 选中回头客或上架时间服务时重置为综合排序
     *
     * @param s
     * @param isAdd
     */
    @Override
    public void onServiceSelect(String s, boolean isAdd) {
        // Selecting the repeat_customer or onshelf_time service resets the sort to default/desc
        // and shows "综合" selected; deselecting leaves the sort alone, and no request is sent here.
        if ((s.equals("repeat_customer") || s.equals("onshelf_time")) && isAdd) {
            filterInfo.sortKey = "default";
            filterInfo.order = "desc";
            selectSortLabel("综合");
            returningCustomerText.setSelected(false);
            soldCountText.setSelected(false);
        }
    }

    private void refreshFilterState() {
        // Removes the repeat_customer and onshelf_time entries from keyValueWdServices, which must
        // be non-null; null entries and null keys are skipped. Example: services [repeat_customer]
        // with no other filter leave an empty list and plain category colors, while
        // [repeat_customer, X] keep the highlight.
        boolean noFilter = filterInfo.keyValueBrands.isEmpty() && TextUtils.isEmpty(filterInfo.city)
            && TextUtils.isEmpty(filterInfo.aresValue)
            && TextUtils.isEmpty(filterInfo.province)
            && TextUtils.isEmpty(filterInfo.chosePrices)
            && TextUtils.isEmpty(filterInfo.chosePoints);
        boolean removed = false;
        boolean hasOther = false;

        //移除
        Iterator<KeyValue> iterator = filterInfo.keyValueWdServices.iterator();
        while (iterator.hasNext()) {
            KeyValue s = iterator.next();
            if (s == null) {
                continue;
            }
            String key = s.getKey();
            if (key == null) {
                continue;
            }
            if (key.equals("repeat_customer") || key.equals("onshelf_time")) {
                iterator.remove();
                removed = true;
            } else {
                hasOther = true;
            }
        }

        if (noFilter && removed && !hasOther) {
            filterCategoryText.setTextColor(getContext().getResources().getColor(R.color.wdb_search_tab_text_color));
            filterIcon.setColor(Color.BLACK);
        }
        // The panel is told to refresh only when an entry was actually removed.
        if (removed) {
            filterView.notifyDataSetChanged();
        }
    }
}
