/*
 * Shows the shops that offer one SPU as a paged list. The SPU header comes from the launching
 * intent, and each page of 16 results is fetched from the Ares server along with latitude and
 * longitude, taken from the cached location or from a fresh location request. onCreate sets the
 * order: footprint URL from app config, then intent fields, views, scroll listeners and the first
 * load. Pull-up and retry call loadItems again, and page advances only after a successful response
 * that reports more results. Tapping the header opens the SPU page and tapping a shop opens that
 * shop, each sending a click event; every resume sends an exposure event. The footprint button
 * redirects to a configured URL, and if the user is not logged in it waits until login succeeds.
 */
package com.fenvolin.qualator.buyer.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.fenvolin.qualator.buyer.adapter.search.SpuResultAdapter;
import com.fenvolin.qualator.buyer.appconfig.AppConfig;
import com.fenvolin.qualator.buyer.exposure.ExposureTracker;
import com.fenvolin.qualator.buyer.model.MineFunctionBean;
import com.fenvolin.qualator.buyer.model.MineFunctionListBean;
import com.fenvolin.qualator.buyer.model.SearchFilterInfo;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItem;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItemDO;
import com.fenvolin.qualator.buyer.model.search.ReqItemForSpuSubPageParam;
import com.fenvolin.qualator.buyer.model.search.ResultSearchSubPageItemDO;
import com.fenvolin.qualator.buyer.model.search.SearchCitywideDO;
import com.fenvolin.qualator.buyer.route.Router;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.ClickGuard;
import com.fenvolin.qualator.buyer.util.JsonUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.vap.LoadCallBack;
import com.fenvolin.qualator.buyer.vap.api.commserver.CommonService;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.view.CommonTitlebar;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.SearchLoadMoreFootView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.event.EventBuilder;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseRecyclerAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.scroll.RecyclerScrollListener;
import com.jalnelix.vap.android.ApiResult;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class SearchProductResultSPUSubPageActivity extends DefaultActivity implements View.OnClickListener, LoadingInfoView.RetryListener, OnRefreshListener,
        BaseRecyclerAdapter.OnItemClickListener {

    WdRecyclerView recyclerView;
    private LoadingInfoView loadingView;
    ImageView upButton;
    private ImageView footButton;
    TextView noMoreDataView;
    SpuResultAdapter adapter;
    /**
     * One-based number of the next page to request. Page 1 shows the full-screen loader and
     * replaces the adapter data; later pages are appended. It is incremented only in onSuccess
     * when hasNext is true.
     */
    int page = 1;
    private LinearLayout loadMoreView;
    TextView titleView;
    private CommonTitlebar titlebar;
    private RecyclerScrollListener scrollListener;
    /**
     * The back-to-top button sets this to false and restores it 100 ms later.
     */
    public boolean isScrollEnabled = true;
    float headerOffset;
    private ExposureTracker.Reporter reporter;
    /**
     * Holds the contentUrl of the last "myFootPrint" entry in the app config, or null if there is
     * none.
     */
    private String footprintUrl;
    private String spuId;
    String defaultText;
    public ArrayList<String> tagList;
    int shopNum;
    String shopNumText;
    SearchItem headSpuItem;
    private SearchFilterInfo searchFilter;
    /**
     * Set when the footprint button is pressed while logged out, so the redirect can run after
     * login.
     */
    private boolean pendingFootprintRedirect = false;

    @Override
    public void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        super.changeLoginStatusNotify(status);
        // Any status notification clears the flag afterwards. A deferred redirect therefore runs
        // at most once, and only if the first notification after the button press is a login.
        if(status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS && pendingFootprintRedirect) {
            CommonService.redirect(this,footprintUrl);
        }
        pendingFootprintRedirect = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_search_product_result_spu_sub_page);
        defaultText = "";
        loadFootprintUrl();
        // Must run before loadItems because it sets spuId, which the request needs.
        readIntent(getIntent());
        initViews();
        initScrollListeners();
        loadItems();

    }

    private void readIntent(Intent intent) {
        // Sets the app class loader so the SearchItem and SearchFilterInfo parcelables can be
        // unmarshalled.
        intent.setExtrasClassLoader(getClassLoader());
        // The intent must carry a headSpuInfo parcelable with an SPU item, since its fields are
        // read directly. Its spuId must be a decimal integer string because loadItems parses it.
        headSpuItem = intent.getParcelableExtra("headSpuInfo");
        shopNum = headSpuItem.getSpuItem().getShopNum();
        shopNumText = headSpuItem.getSpuItem().getShopNumText();
        spuId = headSpuItem.getSpuItem().spuId;
        searchFilter = intent.getParcelableExtra("filterInfo");
        tagList = intent.getStringArrayListExtra("tags");
    }

    private void initViews() {
        loadingView = findViewById(R.id.loadinginfoview);
        loadingView.setRetryListener(this);
        upButton = findViewById(R.id.wdb_up_btn);
        footButton = findViewById(R.id.wdb_foot_btn);

        noMoreDataView = (TextView) LayoutInflater.from(this).inflate(R.layout.view_no_more_data_footview, null);
        noMoreDataView.setText(getString(R.string.no_data));
        loadMoreView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_more_data_footview, null);

        titlebar = findViewById(R.id.titlebar);
        this.titleView = new TextView(this);
        this.titleView.setTextSize(17);
        // 0xFF212121 is a fully opaque ARGB colour for the title text.
        this.titleView.setTextColor(0xFF212121);
        this.titlebar.addViewItem(CommonTitlebar.Position.Middle, this.titleView, null);

        recyclerView = findViewById(R.id.listview);
        // Only pulling from the end triggers a refresh, which is why onPullDownToRefresh is empty.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        this.reporter = new ExposureTracker.Reporter();
        adapter = new SpuResultAdapter(this);
        adapter.setOnItemClickListener(this);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadFailText(getString(R.string.wdb_load_fail));
        recyclerView.setFootLoadingMoreView(new SearchLoadMoreFootView(this));
        footButton.setOnClickListener(this);
        upButton.setOnClickListener(this);
    }


    private void commitExposure() {
        // Event 2001 always carries spuId; the type label is added only when headSpuItem is set.
        EventBuilder ut = new EventBuilder().setEventId(2001);
        HashMap<String, String> attribute = new HashMap<>(1);
        if (headSpuItem != null) {
            attribute.put("type", getViewTypeName(headSpuItem.getViewType()));
        }
        attribute.put("spuId", spuId);
        ut.setArgs(attribute);
        WDUT.commitEvent(ut);
    }

    /**
     * Maps view types 5, 6 and 7 to the labels "vSpu", "nSpu" and "cSpu"; for example, 6 gives
     * "nSpu". Any other value gives "error type".
     */
    private String getViewTypeName(int viewType) {
        String typeTip;
        switch (viewType) {
            case 5:
                typeTip = "vSpu";
                break;
            case 6:
                typeTip = "nSpu";
                break;
            case 7:
                typeTip = "cSpu";
                break;
            default:
                typeTip = "error type";
        }
        return typeTip;
    }


    private void initScrollListeners() {
        this.scrollListener = new SubPageScrollListener(this);
        this.recyclerView.addOnScrollListener(this.scrollListener);
        // The delayed task is posted 500 ms after the listener is added.
        this.recyclerView.postDelayed(new SubPageDelayedTask(this), 500);
    }

    /**
     * Created lazily. It maps an adapter position to the height last measured when that row was
     * the first visible child.
     */
    private Dictionary<Integer, Integer> itemHeights;

    // Offset of the first visible row plus the cached heights of the rows above it.
    int computeScrollOffset(RecyclerView listView, int firstPosition) {
        // Example: with firstPosition 2, a first child at top -30 and cached heights of 200 and
        // 150 for rows 0 and 1, the result is 30 + 200 + 150 = 380. A row that was never the first
        // visible child adds nothing.
        int scrollY = 0;
        if (itemHeights == null) {
            itemHeights = new Hashtable<Integer, Integer>();
        }
        View c = listView.getChildAt(0);
        if (c != null) {
            scrollY = -c.getTop();
            itemHeights.put(firstPosition, c.getHeight());
            for (int i = 0; i < firstPosition; i++) {
                if (itemHeights.get(i) != null) {
                    scrollY += itemHeights.get(i);
                }
            }
        }

        return scrollY;
    }

    final void reportShopExposure(int type, int first, int last) {
        // first is clamped to at least 1, so row 0, the SPU header, is never reported.
        if(first<=1){
            first = 1;
        }
        int page = 0;
        HashMap<String, String> map = null;
        page = first / 16 + 1;

        // Covers rows from first up to last, excluding last, and also stops at the adapter size.
        // Only rows with citywide data are reported.
        for (int i = first; i < last && i < this.adapter.getData().size(); i++) {
            SearchItem item = (SearchItem) adapter.getData().get(i);
            SearchCitywideDO dataDO = item.getSearchCitywideDO();
            if (dataDO != null) {
                if (map == null) {
                    map = new HashMap<String, String>();
                }
                // One map is created once and cleared for each row, so no keys carry over from the
                // previous shop.
                map.clear();
                map.put("shopId", dataDO.getShopId());
                map.put("keyWord", getKeyword());
                map.put("itemPosition", String.valueOf(i));
                map.put("spoor", dataDO.getSpoor());
                // Adds up to three leading item ids as item1 to item3, skipping null entries and
                // lists that are too short.
                if (dataDO.getItems() != null) {
                    if (dataDO.getItems().size() > 0 && dataDO.getItems().get(0) != null) {
                        map.put("item1", ((SearchItemDO) dataDO.getItems().get(0)).getItemId());
                    }
                    if (dataDO.getItems().size() > 1 && dataDO.getItems().get(1) != null) {
                        map.put("item2", ((SearchItemDO) dataDO.getItems().get(1)).getItemId());
                    }
                    if (dataDO.getItems().size() > 2 && dataDO.getItems().get(2) != null) {
                        map.put("item3", ((SearchItemDO) dataDO.getItems().get(2)).getItemId());
                    }
                }
                ExposureTracker.report(type, map);
            }
        }
    }

    /**
     * Returns "" when no filter info came with the intent.
     */
    public String getKeyword() {
        if(searchFilter != null) {
            return searchFilter.keyword;
        }
        return "";
    }

    private void loadFootprintUrl() {
        // Parses the "myFunctions" config JSON. If several entries are "myFootPrint", the last one
        // wins.
        MineFunctionListBean listBean = JsonUtil.fromJson(AppConfig.getValue("myFunctions"), MineFunctionListBean.class);
        if (listBean != null && listBean.functionList != null) {
            for (int i = 0; i < listBean.functionList.size(); i++) {
                MineFunctionBean function = listBean.functionList.get(i);
                if (function != null && function.identifier != null  && function.identifier.equals("myFootPrint")) {
                    footprintUrl = function.contentUrl;
                }
            }
        }
    }
    private void loadItems() {
        // Only the first page hides the list behind the loading view; later pages use the list's
        // footer loader.
        if (this.page == 1) {
            this.showLoading();
        }
        final ReqItemForSpuSubPageParam requestParam = new ReqItemForSpuSubPageParam();
        requestParam.setSpuId(Integer.valueOf(spuId));
        requestParam.setPage(page);
        // The page size of 16 matches the divisor used in reportShopExposure.
        requestParam.setLimit(16);

        // Without a cached location, a LocationHelper is started and the request is sent only from
        // locationSuccess. locationFinished sends nothing.
        if(LocationHelper.getCachedLocation() == null) {
            LocationHelper helper = new LocationHelper(AppUtil.getAppContext(), new LocationHelper.LocationCallback() {
                @Override
                public void locationSuccess(AMapLocation location) {
                    requestParam.setLat(location.getLatitude());
                    requestParam.setLng(location.getLongitude());
                    requestItems(requestParam);
                }

                @Override
                public void locationFinished() {

                }

            });
            helper.start(300000, 1000);
        } else {
            requestParam.setLat(LocationHelper.getCachedLocation().latitude);
            requestParam.setLng(LocationHelper.getCachedLocation().longitude);
            requestItems(requestParam);
        }

    }

    private void requestItems(ReqItemForSpuSubPageParam requestParam) {
        VapService.getAresServer().searchItemsInSPU(requestParam, new LoadCallBack<ResultSearchSubPageItemDO>(this) {
            @Override
            public void onSuccess(ResultSearchSubPageItemDO result, ApiResult apiResult) {
                // With no results and an empty adapter, the empty view is shown. A null result
                // after data has loaded only pauses auto-loading. An empty list on a later page
                // still shows content and appends nothing.
                if ((result == null || result.getSearchItems() == null || result.getSearchItems().isEmpty()) && adapter.getCount() == 0) {
                    showEmpty();
                } else if (result == null) {
                    recyclerView.pauseAutoLoading();
                } else {
                    showContent();
                    if (page == 1) {
                        // The first page replaces any existing data and resets the scroll
                        // listener's state.
                        adapter.clearAndAppend(result.getSearchItems());
                        scrollListener.reset();
                    } else {
                        adapter.append(result.getSearchItems());
                    }
                    // Only when more results exist does page advance and auto-loading resume;
                    // otherwise loading pauses and the listener is told this is the last page.
                    if (result.isHasNext()) {
                        if (scrollListener != null) {
                            scrollListener.setLastPage(false);
                        }
                        recyclerView.onAutoLoadingFinish();
                        page++;
                    } else {
                        recyclerView.pauseAutoLoading();
                        scrollListener.setLastPage(true);
                    }
                }
            }
            @Override
            public void onError(ResultSearchSubPageItemDO result, Status s) {
                // A failed first page shows the full error view. A failed later page keeps page
                // unchanged, sets the footer's fail text and finishes loading on the list's
                // message queue, so the next pull-up requests the same page.
                if (page == 1) {
                    showError(s);
                } else {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.setLoadFailText(getString(R.string.wdb_load_fail_message));
                            recyclerView.onAutoLoadingFinish();
                        }
                    });
                }
            }
        });
    }



    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    final void showContent() {
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        footButton.setVisibility(View.VISIBLE);
    }

    final void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        footButton.setVisibility(View.VISIBLE);
        // The empty state never offers a reload button.
        if (loadingView.reloadButton.getVisibility() == View.VISIBLE) {
            loadingView.reloadButton.setVisibility(View.GONE);
        }
        loadingView.showErrorMessage("没有找到合适的商品\n" + "换一个条件试试吧", R.drawable.no_search_result);
    }
    private void showError(Status status) {
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        // Statuses -1 and -100000 hide both buttons and show the plain status. Any other error
        // keeps the footprint button and adds the no-result image.
        if (status.getCode() == -1 || status.getCode() == -100000) {
            footButton.setVisibility(View.GONE);
            upButton.setVisibility(View.GONE);
            loadingView.showStatus(status);
        } else {
            footButton.setVisibility(View.VISIBLE);
            upButton.setVisibility(View.GONE);
            loadingView.showStatusWithImage(status, R.drawable.no_search_result);
        }
    }

    /**
     * Callback method to be invoked when an item in this RecyclerView has
     * been clicked.
     *
     * @param view     The view within the RecyclerView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     */
    @Override
    public void onItemClick(View view, int position) {
        HashMap<String, String> utParamMap;
        // Row 0 holds the SPU header, so it opens the SPU page; every later row is a shop.
        if (position == 0) {
            Router.openSpuPage(this, ((SearchItem) adapter.getData().get(0)).getSpuItem().spuId);
            WDUT.commitClickEvent("SS_spu_report");
        }
        if (position > 0) {
            Map<String, String> params = new HashMap<>();
            // Shop rows must carry citywide data, because the shop id is read without a null
            // check.
            params.put("shop_id", ((SearchItem) adapter.getData().get(position)).getSearchCitywideDO().getShopId());
            Router.openShop(this, params);
            utParamMap = new HashMap<>(1);
            utParamMap.put("shopId", ((SearchItem) adapter.getData().get(position)).getSearchCitywideDO().getShopId());
            utParamMap.put("keyWord", getKeyword());
            WDUT.commitClickEvent("SS_spu_shop",utParamMap);
        }
    }

    @Override
    public void onPullDownToRefresh() {
    }

    @Override
    public void onPullUpToRefresh() {
        this.loadItems();
    }

    @Override
    public void onRetry() {
        this.loadItems();
    }

    @Override
    public void onClick(View v) {
        // A click that ClickGuard counts as too fast is dropped before any event is sent.
        if(ClickGuard.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.wdb_up_btn:
                WDUT.commitClickEvent("SS_spu_backtop");
                if(this.recyclerView != null) {
                    // Scroll handling is held off and the button hidden before jumping to row 0.
                    // After 100 ms the flag is restored and the listener receives a scroll-state
                    // change with state 0.
                    this.recyclerView.scrollBy(0, 0);
                    isScrollEnabled = false;
                    this.upButton.setVisibility(View.GONE);
                    this.recyclerView.setSelection(0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isScrollEnabled = true;
                            if(scrollListener != null) {
                                scrollListener.onScrollStateChanged(0);
                            }
                        }
                    }, 100);
                }
                break;
            case R.id.wdb_foot_btn:
                WDUT.commitClickEvent("SS_spu_myfoot");
                // When checkLogin returns false, the redirect waits for changeLoginStatusNotify.
                if(AppUtil.checkLogin(SearchProductResultSPUSubPageActivity.this, null)) {
                    CommonService.redirect(this,footprintUrl);
                } else {
                    pendingFootprintRedirect = true;
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Sends the exposure event on every resume, including the first one after onCreate.
        super.onResume();
        commitExposure();
    }
}
