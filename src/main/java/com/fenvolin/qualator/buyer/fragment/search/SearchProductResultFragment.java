/*
 * Shows one search's product results in a paged list that loads more pages automatically. The host
 * sets the argument bundle with setResultBundle, and restoreState reads from it the filter, the
 * description, any preloaded products and the refresh flag. restoreState also copies the brand,
 * category and feature selections from the hosting SearchProductResultActivity. onViewCreated
 * either reattaches an adapter whose filter and tags are unchanged, or refills the adapter from
 * the restored products. requestSearch builds a ReqItemSearchParam from a filter and sends it with
 * SearchItemCallback; the list's auto-load and the retry button both lead into it. The show*
 * methods switch between the list and LoadingInfoView, and trackExposure reports viewed items with
 * the current filter attached.
 */
package com.fenvolin.qualator.buyer.fragment.search;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.search.SearchProductResultActivity;
import com.fenvolin.qualator.buyer.fragment.base.BaseFragment;
import com.fenvolin.qualator.buyer.model.MineFunctionBean;
import com.fenvolin.qualator.buyer.model.MineFunctionListBean;
import com.fenvolin.qualator.buyer.model.productsearch.KeyValue;
import com.fenvolin.qualator.buyer.model.search.ReqItemSearchParam;
import com.fenvolin.qualator.buyer.model.SearchFilterInfo;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItemDO;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.JsonUtil;
import com.fenvolin.qualator.buyer.util.StringUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class SearchProductResultFragment
        extends BaseFragment
        implements LoadingInfoView.OnRetryListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Host callbacks that show, hide, collapse or expand the search title area above the results.
     */
    public interface ResultsListener {
        void onResultsStart();

        void hideTitle(View searchBar);

        void showTitle(View searchBar);

        void collapseTitle();

        void expandTitle();
    }

    /**
     * Page size sent as the request limit; trackExposure uses the same value, 32, to derive an
     * item's page number.
     */
    static final int PAGE_COUNT = 32;

    /**
     * Bundle keys read by restoreState from the arguments supplied through setResultBundle.
     */
    public interface SearchArgs {
        String PRODUCTS = "products";
        String FILTER_INFO = "filterInfo";
        String SEARCH_DESC = "searchDesc";
        String REFRESH_ADAPTER = "refreshAdapter";
    }

    LoadingInfoView loadingInfoView;
    PullAndAutoLoadListView listView;
    TextView suggestText;
    TextView footerView;
    ImageView upButton;
    private ImageView footButton;

    com.fenvolin.qualator.buyer.adapter.SearchProductAdapter adapter;
    private Bundle arguments;

    private String searchDesc = null;
    /**
     * Cache from list position to the last measured row height, filled by computeScrollOffset.
     */
    private Dictionary<Integer, Integer> childHeights;
    /**
     * Snapshot of the filter last shown; onViewCreated compares it with currentFilter to decide
     * whether the adapter can be reused.
     */
    public SearchFilterInfo filterInfo;
    public ResultsListener listener;
    private SearchFilterInfo currentFilter;
    private List<SearchItemDO> products;
    /**
     * Set by restoreState and cleared in onStop, so onResume scrolls to the top only on the first
     * resume after a restore.
     */
    private boolean pendingRestore;

    /**
     * Page number the next requestSearch call asks for; reset to 1 on a full reload.
     */
    int pageIndex = 1;
    float pullThreshold;
    float headerThreshold;
    private com.fenvolin.qualator.buyer.listener.ScrollTracker scrollTracker;
    int listPaddingTop;


    private MineFunctionListBean myFunctions = new MineFunctionListBean();
    /**
     * Content URL of the "myFootPrint" entry in the myFunctions config, found in onCreate.
     */
    String footPrintUrl;


    List<String> selectedBrands = new ArrayList<>();
    public ArrayList<String> selectedCategories = new ArrayList<>();
    List<String> selectedFeatures = new ArrayList<>();
    com.fenvolin.qualator.buyer.tracking.ExposureTracker.Session trackSession;

    public boolean loading = false;

    public boolean hasMore = true;

    /**
     * True when onViewCreated refilled the adapter, false when it reused the existing results.
     */
    public boolean reloadFlag = true;

    private boolean refreshAdapter = false;

    protected Handler mainHandler = new ResultHandler(this, Looper.getMainLooper());

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any view exists, so that onCreateView can use searchDesc and the selection
        // lists.
        restoreState();

        // If the config does not parse, myFunctions becomes null and the loop below is skipped.
        myFunctions = JsonUtil.fromJson(
                com.fenvolin.qualator.buyer.appconfig.AppConfig.getValue("myFunctions"),
                MineFunctionListBean.class);

        if (myFunctions != null && myFunctions.functionList != null) {
            // The loop does not stop at the first match, so the last "myFootPrint" entry wins.
            for (int i = 0; i < myFunctions.functionList.size(); i++) {
                MineFunctionBean model = myFunctions.functionList.get(i);
                if (model != null && model.identifier != null && model.identifier.equals("myFootPrint"))
                    footPrintUrl = model.contentUrl;
            }
        }

        // Two-fifths of the screen height; for example 2000 px gives 800 px.
        headerThreshold = (float) (AppUtil.getScreenHeight(getActivity()) / 2.5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wdb_search_product_result_fragment, null);
        loadingInfoView = v.findViewById(R.id.loadinginfoview);

        suggestText = v.findViewById(R.id.wdb_suggest_tx);
        listView = v.findViewById(R.id.listview);
        listView.setMode(PullToRefreshBase.Mode.AUTO_LOAD);

        listView.getRefreshableView().setPadding(0, listPaddingTop, 0, 0);
        suggestText.getViewTreeObserver().addOnGlobalLayoutListener(new SuggestTextLayoutListener(this));

        if (getActivity() != null) {
            if (listener != null) {
                listener.showTitle(suggestText);
            }
        }
        // Fewer than four brands and no categories uses an 89 dp top margin for the suggestion
        // text; otherwise 133 dp. The same test chooses collapseTitle or expandTitle elsewhere.
        if (selectedBrands.size() < 4 && selectedCategories.size() == 0) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, AppUtil.DensityUtil.dip2px(getContext(), 89f), 0, 0);
            suggestText.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, AppUtil.DensityUtil.dip2px(getContext(), 133f), 0, 0);
            suggestText.setLayoutParams(layoutParams);
        }

        if (searchDesc != null && !searchDesc.isEmpty()) {
            suggestText.setVisibility(View.VISIBLE);
            suggestText.setText(searchDesc);
        } else {
            suggestText.setVisibility(View.GONE);
        }

        upButton = v.findViewById(R.id.wdb_up_btn);

        footButton = v.findViewById(R.id.wdb_foot_btn);
        footButton.setOnClickListener(new FootPrintClickListener(this));

        upButton.setOnClickListener(new BackToTopClickListener(this));

        loadingInfoView.setOnRetryListener(this);

        listView.setOnRefreshListener(this);
        scrollTracker = new com.fenvolin.qualator.buyer.listener.ScrollTracker(new ResultScrollCallback(this));
        scrollTracker.setIdleCallback(new ResultIdleCallback(this));
        listView.setOnScrollListener(scrollTracker);

        // A new tracking session is created with each view; the adapter created in onViewCreated
        // receives it.
        trackSession = new com.fenvolin.qualator.buyer.tracking.ExposureTracker.Session();

        // The end-of-list footer is built only once and survives view recreation; requestSearch
        // removes it on a full reload.
        if (footerView == null) {
            footerView = new TextView(getActivity());
            footerView.setText("~ 到底啦 ~");
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(layoutParams);
            footerView.setGravity(Gravity.CENTER);
            footerView.setTextSize(10);
            int margin = AppUtil.DensityUtil.dip2px(getActivity(), 15);
            footerView.setPadding(0, margin, 0, margin);
            footerView.setTextColor(0xff9e9e9e);
            footerView.setBackgroundColor(Color.TRANSPARENT);
        }
        return v;
    }

    /**
     * Precondition: the list has at least one visible child, because child 0 is dereferenced. The
     * result is the scroll distance: the hidden part of the first row plus the cached heights of
     * all earlier rows. With rows 0 and 1 cached at 200 and 300 px and row 2 at top -50, it
     * returns 50 + 200 + 300 = 550. Rows never measured add nothing.
     */
    int computeScrollOffset(AbsListView view) {
        if (childHeights == null) {
            childHeights = new Hashtable<Integer, Integer>();
        }

        View child = view.getChildAt(0);
        int top = child.getTop();

        int scroll = -top;

        childHeights.put(view.getFirstVisiblePosition(), child.getHeight());

        for (int i = 0; i < view.getFirstVisiblePosition(); i++) {
            if (childHeights.get(i) != null) {
                scroll += childHeights.get(i);
            }
        }

        return scroll;
    }

    final void trackExposure(int eventId, int pageIndex, int loadCount) {
        // Reports items starting at index pageIndex*2, capped at loadCount*2 items. With 40 items,
        // pageIndex 3 and loadCount 4, it reports indices 6 to 13, since min(34, 8) = 8.
        int eventTrackCount = adapter.getItems().size() - pageIndex * 2;
        if (eventTrackCount > loadCount * 2) {
            eventTrackCount = loadCount * 2;
        }
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < eventTrackCount; i++) {
            SearchItemDO item = (SearchItemDO) adapter.getItem(pageIndex * 2 + i);
            String keyWord = getKeyWord();
            if (item != null) {

                // Item page is the 0-based index divided by the page size 32, plus 1; index 6 is
                // therefore on page 1.
                int itemPage = (pageIndex * 2 + i) / 32 + 1;

                map.clear();
                map.put("itemId", item.getItemId());
                map.put("spoor", item.getSpoor());
                map.put("keyWord", keyWord);
                map.put("label", StringUtil.join(selectedCategories, "_"));
                map.put("itemPage", String.valueOf(itemPage));
                // Position is (pageIndex-1)*2 + i + 1; for pageIndex 3 and i = 0 that gives 5.
                map.put("itemPosition", String.valueOf((pageIndex - 1) * 2 + i + 1));   // 位置
                map.put("identification", trackSession.getIdentification()); //标识一次搜索结果浏览过程
                map.put("adsk", item.getAdsk());

                // Filter fields are added only when set, and only the first brand and the first
                // item category are reported. currentFilter must be non-null here.
                if (!TextUtils.isEmpty(currentFilter.getUtSortName1())) {
                    map.put("sortName1", currentFilter.getUtSortName1());
                }

                if (!TextUtils.isEmpty(currentFilter.categoryId)) {
                    map.put("categoryId", currentFilter.categoryId);
                }
                if (currentFilter.brands.size() > 0) {
                    map.put("brand", currentFilter.brands.get(0).getValue());
                }
                if (currentFilter.itemCategoryIds.size() > 0) {
                    map.put("classify", currentFilter.itemCategoryIds.get(0).getValue());
                }
                if (!TextUtils.isEmpty(currentFilter.getUtWdFeature())) {
                    map.put("feature", currentFilter.getUtWdFeature());
                }
                if (!TextUtils.isEmpty(currentFilter.getUtArea())) {
                    map.put("area", currentFilter.getUtArea());
                }

                map.put("isItem", String.valueOf(true));

                com.fenvolin.qualator.buyer.tracking.ExposureTracker.reportExposure(eventId, map);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After process death, arguments come back from the "result" bundle saved in
        // onSaveInstanceState. If that bundle is missing, the host activity is finished and setup
        // stops.
        if (arguments == null && savedInstanceState != null) {
            if (savedInstanceState.getBundle("result") != null) {
                arguments = savedInstanceState.getBundle("result");
                restoreState();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return;
            }
        }

        if(adapter == null) {
            adapter = new com.fenvolin.qualator.buyer.adapter.SearchProductAdapter(getActivity(), trackSession, this);
        }
        // 过滤条件与标签未变时复用已有结果
        if (filterInfo != null && adapter.getTags() != null && currentFilter != null && selectedCategories != null && filterInfo.equals(currentFilter) && adapter.getTags().equals(selectedCategories) && !refreshAdapter) {
            listView.setAdapter(adapter);
            reloadFlag = false;

            if (selectedBrands.size() < 4 && selectedCategories.size() == 0) {
                listener.collapseTitle();
            } else {
                listener.expandTitle();
            }
            // Both branches store a clone, so later changes to currentFilter do not change the
            // snapshot being compared.
            filterInfo = (SearchFilterInfo) currentFilter.clone();
        } else {
            adapter.setFilterInfo(currentFilter);
            adapter.setTags(selectedCategories);
            // Products handed over in the arguments count as page 1. When there are any, pageIndex
            // advances so the next load asks for page 2, and a new tracking identification begins.
            if (products != null) {
                adapter.addItems(products);
                if (products.size() > 0) {
                    pageIndex++;
                    trackSession.refreshIdentification();
                    listView.onAutoLoadingFinish();
                }
            }
            listView.setAdapter(adapter);
            if (selectedFeatures != null && selectedFeatures.size() > 0) {
                adapter.clearFeatures();
                adapter.setFeatures(selectedFeatures);
            } else {
                adapter.clearFeatures();
                adapter.setFeatures(new ArrayList<String>());
            }
            reloadFlag = true;
            refreshAdapter = false;
            filterInfo = (SearchFilterInfo) currentFilter.clone();
        }
        // Posted to run after the current message, once the list has its adapter.
        new Handler().post(new ResultPostLayoutRunnable(this));

        if (adapter.getCount() == 0) {
            listView.onAutoLoadingFinish();
            showEmpty();
        } else {
            showList();
            loadingInfoView.setVisibility(View.GONE);
            listView.onRefreshComplete();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null && arguments != null) {
            // Saved under the same key that onViewCreated reads back.
            outState.putBundle("result", arguments);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pendingRestore && products != null && products.size() > 0) {
            listView.setSelection(0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (scrollTracker != null) {
            scrollTracker.stop();
        }
        pendingRestore = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // products is dropped so a recreated view does not add them to the adapter again. The
        // selection lists are emptied in place and refilled by restoreState.
        if (products != null) {
            products.clear();
            products = null;
        }
        if (selectedBrands != null) {
            selectedBrands.clear();
        }
        if (selectedCategories != null) {
            selectedCategories.clear();
        }
        if (selectedFeatures != null) {
            selectedFeatures.clear();
        }

        searchDesc = null;
        childHeights = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scrollTracker != null) {
            scrollTracker.release();
            scrollTracker = null;
        }
    }

    public void setResultBundle(Bundle args) {
        arguments = args;
    }

    public void setListener(ResultsListener resultsListener) {
        listener = resultsListener;
    }

    /**
     * Reads the argument bundle into fields; any values restored earlier stay in place when
     * arguments is null. Brands and categories come from the host activity, which must be a
     * SearchProductResultActivity. Features come from the filter's wdFeatures values. All three
     * lists are filled only while an activity is attached.
     */
    private void restoreState() {
        if (arguments != null) {
            currentFilter = arguments.getParcelable(SearchArgs.FILTER_INFO);
            String descript = arguments.getString(SearchArgs.SEARCH_DESC);
            if (descript != null) {
                searchDesc = descript;
            }
            if (getActivity() != null) {
                List<KeyValue> brands = ((SearchProductResultActivity) getActivity()).brandList;
                if (brands != null && brands.size() > 0) {
                    selectedBrands.clear();
                    for (KeyValue brand : brands) {
                        selectedBrands.add(brand.getValue());
                    }
                } else {
                    selectedBrands.clear();
                }

                List<String> categories = ((SearchProductResultActivity) getActivity()).tags;
                if (categories != null && categories.size() > 0) {
                    selectedCategories.clear();
                    selectedCategories.addAll(categories);
                } else {
                    selectedCategories.clear();
                }

                List<KeyValue> features = currentFilter != null ? currentFilter.wdFeatures : null;
                if (features != null && features.size() > 0) {
                    selectedFeatures.clear();
                    for (KeyValue feature : features) {
                        selectedFeatures.add(feature.getValue());
                    }
                } else {
                    selectedFeatures.clear();
                }
            }

            // A default filter is created so that later code can read currentFilter without a null
            // check once arguments have been set.
            if (currentFilter == null) {
                currentFilter = new SearchFilterInfo();
            }

            // products is replaced only when the key is present, so missing products keep any
            // earlier value.
            if (arguments.containsKey(SearchArgs.PRODUCTS)) {
                products = arguments.getParcelableArrayList(SearchArgs.PRODUCTS);
            }

            Boolean flag = arguments.getBoolean(SearchArgs.REFRESH_ADAPTER);
            if (flag != null) {
                refreshAdapter = flag.booleanValue();
            }
        }
        // Set even when arguments is null.
        pendingRestore = true;
    }

    public String getKeyWord() {
        return currentFilter != null ? currentFilter.keyword : "";
    }

    /**
     * 请求网络
     *
     * @param loadType 读取类型：0=重新加载数据；1=加载下一页
     */
    public void requestSearch(final int loadType, SearchFilterInfo filter) {
        if (loadType == 0) {
            if (getActivity() != null) {
                if (selectedBrands.size() < 4 && selectedCategories.size() == 0) {
                    if (listener != null) {
                        listener.collapseTitle();
                    }
                }
            }
            showLoading();
            pageIndex = 1;
            // The end footer is removed only when more than one footer is attached.
            if (listView.getRefreshableView().getFooterViewsCount() > 1) {
                listView.getRefreshableView().removeFooterView(footerView);
            }
        }

        // The page is captured before the request, so the value sent is the one in effect at call
        // time.
        final int page = pageIndex;

        ReqItemSearchParam params = new ReqItemSearchParam();
        params.setPage(page);
        params.setLimit(PAGE_COUNT);

        if (!TextUtils.isEmpty(filter.categoryId)) {
            params.setCategoryId(filter.categoryId);
        }
        if (!TextUtils.isEmpty(filter.keyword)) {
            params.setKeyWord(filter.keyword);
        }

        if (!TextUtils.isEmpty(filter.city)) {
            params.setCity(filter.city);
        }

        // Only two region names map to area codes, "2" and "1"; any other area sends no area
        // parameter.
        if (!TextUtils.isEmpty(filter.area)) {
            if (filter.area.equals("江浙沪")) {
                params.setArea("2");
            } else if (filter.area.equals("珠三角")) {
                params.setArea("1");
            }
        }

        if (!TextUtils.isEmpty(filter.province)) {
            params.setProvince(filter.province);
        }

        if (!TextUtils.isEmpty(filter.sortKey)) {
            params.setSortKey(filter.sortKey);
        }

        if (!TextUtils.isEmpty(filter.order)) {
            params.setOrder(filter.order);
        }

        // Presence is checked on filter, but keys are read from currentFilter. Both callers shown
        // here, onRetry and onPullUpToRefresh, pass currentFilter itself.
        if (filter.brands.size() > 0) {
            ArrayList<String> brands = new ArrayList<>();
            brands.add(currentFilter.brands.get(0).getKey());
            params.setBrands(brands);
        }

        if (filter.itemCategoryIds.size() > 0) {
            ArrayList<String> itemCategoryIds = new ArrayList<>();
            itemCategoryIds.add(currentFilter.itemCategoryIds.get(0).getKey());
            params.setItemCategoryIds(itemCategoryIds);
        }

        if (filter.wdFeatures.size() > 0) {
            ArrayList<String> wdFeatures = new ArrayList<>();
            int featuresCount = currentFilter.wdFeatures.size();
            for (int i = 0; i < featuresCount; i++) {
                wdFeatures.add(currentFilter.wdFeatures.get(i).getKey());
            }
            params.setWdFeatures(wdFeatures);
        }

        params.setNavigationSwitch(true);
        params.setTagSwitch(true);
        // The selected categories are sent as tags, alongside the navigation and tag switches.
        params.setTags(selectedCategories);

        loading = false;

        ReqItemSearchParam.Builder builder = new ReqItemSearchParam.Builder();
        builder.setParam(params);
        VapService.getAresServer().searchItem(builder.create(), new SearchItemCallback(this, this, loadType));
    }

    @Override
    public void onRetry() {
        listView.onRefreshComplete();
        // Retrying on page 1 performs a full reload. Later pages only put the list back into its
        // refreshing state, and pageIndex is kept.
        if (pageIndex == 1) {
            requestSearch(0, currentFilter);
        } else {
            listView.setRefreshing();
        }
    }

    /**
     * Left empty because the list runs in AUTO_LOAD mode and only loads more at the end.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loads the next page with the active filter; nothing is requested before restoreState has
        // produced a filter.
        if(currentFilter != null) {
            requestSearch(1, currentFilter);
        }
    }

    private void showLoading() {
        listView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showLoading();
    }

    final void showList() {
        listView.setVisibility(View.VISIBLE);
    }

    final void showEmpty() {
        listView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showMessageWithImage("没有找到合适的商品\n换一个条件试试吧", R.drawable.no_search_result);
    }

    final void showError(Status resultd) {
        listView.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showStatus(resultd);
    }

}
