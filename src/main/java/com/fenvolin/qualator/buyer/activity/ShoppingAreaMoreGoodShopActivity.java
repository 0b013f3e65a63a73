/*
 * Lists the shops of one category in one area, with a category tab and a sort tab above the list,
 * and loads more pages as the user scrolls. onCreate needs both the category_name and area_id
 * extras; without them it shows a blank state and sends no request. The queryParams field holds
 * the area, the category and the filter choices. requestShops copies that map, adds the location,
 * page, limit and option, and runs a ShopListTask whose reply returns as REQ_SHOP_LIST. The page
 * count lives in the adapter: each non-empty reply is appended and the page is increased. A filter
 * change clears the adapter and resets the page before refreshing. The first page also builds the
 * filter tabs from the reply.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.net.RequestHandle;
import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ShopListAdapter;
import com.fenvolin.qualator.buyer.model.SortOption;
import com.fenvolin.qualator.buyer.model.trading.TradingAreaShopBean;
import com.fenvolin.qualator.buyer.request.ShopListResult;
import com.fenvolin.qualator.buyer.request.ShopListTask;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.GeoLocation;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget.FilterItem;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget.OnFilterItemChangeListener;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget.TabInfo;
import com.fenvolin.qualator.buyer.widget.filter.ShoppingAreaShopListFilterAdapter;
import com.fenvolin.widget.newpulltorefresh.OnPullRefreshListener;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;
import com.jalnelix.android.wdb.shop.activity.WeiShopDetailTemplateContainerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingAreaMoreGoodShopActivity extends TitleBarActivity implements AdapterView.OnItemClickListener, OnFilterItemChangeListener, OnPullRefreshListener {

    private static final int REQ_SHOP_LIST = 1;
    private static final int DEFAULT_PAGE = 1;

    private PullAndAutoLoadListView shopList;
    private ShopListAdapter shopAdapter;
    private ImageView emptyIcon;
    private TextView emptyText;
    private FilterWidget filterWidget;

    private RequestHandle shopListTask;

    /**
     * Raw map that outlives single requests; filter choices are merged in with putAll, so a new
     * value for the same key replaces the old one.
     */
    Map queryParams = new HashMap();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String categoryName = getIntent().getStringExtra("category_name");
        String areaId = getIntent().getStringExtra("area_id");
        if (!TextUtils.isEmpty(categoryName) && !TextUtils.isEmpty(areaId)) {
            setTitleText(categoryName);
            queryParams.put("area_id", areaId);
            queryParams.put("category", categoryName);
            loadWithLocation();
        } else {
            showBlank();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a filter is open, the back key closes it and is consumed. Only otherwise does
        // default handling run.
        return keyCode == KeyEvent.KEYCODE_BACK && filterWidget.dismissFilter() ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An unfinished request is cancelled when the screen goes away.
        if (shopListTask != null && !shopListTask.isFinished()) {
            shopListTask.cancel();
        }
    }

    @Override
    protected View createContentView(ViewGroup root) {
        View v = View.inflate(this, R.layout.shopping_area_more_good_shop, null);
        shopList = v.findViewById(R.id.shopping_area_more_good_shop_list);
        emptyIcon = v.findViewById(R.id.empty_icon);
        emptyText = v.findViewById(R.id.empty_text);
        filterWidget = v.findViewById(R.id.review_filter_widget);
        filterWidget.setFilterItemChangeListener(this);
        shopList.setOnRefreshListener((OnPullRefreshListener) this);
        shopList.setOnItemClickListener((AdapterView.OnItemClickListener) this);
        shopAdapter = new ShopListAdapter(this);
        shopList.setAdapter(shopAdapter);
        return v;
    }

    @Override
    protected boolean isMenuEnabled() {
        return false;
    }

    @Override
    protected List getMenuItems() {
        return null;
    }

    @Override
    protected void onMenuItemClick(int index) {
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // The item is read from the parent's adapter; a row whose item is not a
        // TradingAreaShopBean does nothing.
        Adapter adapter = parent.getAdapter();
        if (adapter == null) {
            return;
        }
        Object obj = adapter.getItem(position);
        if (obj instanceof TradingAreaShopBean) {
            TradingAreaShopBean bean = (TradingAreaShopBean) obj;
            openShopDetail(bean.shopId);
        }
    }

    @Override
    public void onItemChange(Map params) {
        // Clearing rows and resetting the page come before the refresh, so the next request goes
        // out as page 1 with option 1 and its rows are not appended to the old filter's rows.
        if (shopAdapter != null) {
            shopAdapter.clearData();
            shopAdapter.resetPage();
            queryParams.putAll(params);
            shopList.refresh();
        }
    }

    @Override
    public void onRefresh() {
        requestShops(queryParams);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Pull-up asks for the adapter's current page, which was raised after the last non-empty
        // reply.
        loadWithLocation();
    }

    @Override
    protected void onRequestSuccess(int msgId, Object result) {
        super.onRequestSuccess(msgId, result);
        if (msgId == REQ_SHOP_LIST && result instanceof ShopListResult) {
            ShopListResult shopsResult = (ShopListResult) result;
            boolean isFilterRefresh = false;
            String q = (String) queryParams.get("category");
            String sort_type = (String) queryParams.get("sort_type");
            // The reply is applied when its category equals the requested one, when no sort type
            // is set, or when its sort type equals the chosen one. Otherwise nothing changes and
            // shopListTask stays set.
            if (TextUtils.equals(q, shopsResult.category) || TextUtils.isEmpty(sort_type) || TextUtils.equals(sort_type, shopsResult.sortType)) {
                isFilterRefresh = true;
            }
            if (isFilterRefresh) {
                setTitleText(shopsResult.title);
                setTitleDrawables(getResources().getDrawable(R.drawable.icon_back_black_selector), null);
                if (shopAdapter != null && shopsResult.shops != null && shopsResult.shops.size() > 0) {
                    List shops = shopsResult.shops;
                    shopAdapter.appendData(shops);
                    // Checked after appending but before increasePage, so this branch runs only
                    // for the first page. It builds the tabs, shows the content and scrolls to the
                    // top.
                    if (shopAdapter.getPage() == 1) {
                        setupFilter(shopsResult);
                        showContent();
                        shopList.setSelection(0);
                    }
                    shopAdapter.increasePage();
                    shopList.onLoadComplete();
                } else if (shopAdapter != null) {
                    // An empty first page shows the empty state, and an empty later page marks the
                    // end of data. In both cases the page is not increased.
                    if (shopAdapter.getPage() == 1) {
                        showEmpty();
                    } else {
                        shopList.onNoMoreData();
                    }
                }
                shopListTask = null;
            }
        }
    }

    @Override
    protected void onRequestFail(int msgId, NetError error) {
        super.onRequestFail(msgId, error);
        if (msgId == REQ_SHOP_LIST) {
            if (shopAdapter != null) {
                // With no rows, the error screen is shown. With rows present, the footer reports
                // the failure and the page stays the same, so the next pull asks for it again.
                if (shopAdapter.getCount() <= 0) {
                    showError();
                } else {
                    shopList.onLoadFailed();
                }
            }
        }
    }

    private void loadWithLocation() {
        // Without a last location, a location request with a callback is started in place of the
        // shop request.
        if (LocationHelper.getLastLocation() == null) {
            LocationHelper locationHelper = new LocationHelper(AppUtil.getAppContext(), new LocationCallback(this));
            locationHelper.requestLocation(300000L, 1000);
        } else {
            requestShops(queryParams);
        }
    }


    private void requestShops(Map params) {
        if (shopListTask != null && !shopListTask.isFinished()) {
            shopListTask.cancel();
        }
        // The full loading state is shown only while the list is empty; paging keeps the rows
        // visible.
        if (shopAdapter != null && shopAdapter.getCount() <= 0) {
            showLoading();
        }
        Message msg = handler.obtainMessage(REQ_SHOP_LIST);
        // A local map shadows the field, so location, page, limit and option never leak into the
        // stored query.
        Map queryParams = new HashMap();
        if (params != null && params.size() > 0) {
            queryParams.putAll(params);
        }
        GeoLocation currentLocation = LocationHelper.getLastLocation();
        if (currentLocation != null) {
            queryParams.put("lng", String.valueOf(currentLocation.longitude));
            queryParams.put("lat", String.valueOf(currentLocation.latitude));
        }
        // Example: adapter page 0 or 1 sends page 1 with option 1, and adapter page 3 sends page 3
        // with no option. If there is no adapter, neither page nor option is sent.
        int page = DEFAULT_PAGE;
        if (shopAdapter != null) {
            page = shopAdapter.getPage();
            if (page <= 1) {
                queryParams.put("option", "1");
                page = 1;
            } else {
                queryParams.remove("option");
            }
            queryParams.put("page", String.valueOf(page));
        }
        // Page size for this list, fixed at ten rows.
        queryParams.put("limit", "10");
        shopListTask = new ShopListTask(this, queryParams, msg).execute();
    }

    /**
     * The category tab always comes first and the sort tab second.
     */
    private void setupFilter(ShopListResult shopListResult) {
        TabInfo type = buildCategoryTab(shopListResult);
        TabInfo comprehensive = buildSortTab(shopListResult);
        List tabInfos = new ArrayList();
        tabInfos.add(type);
        tabInfos.add(comprehensive);
        filterWidget.assembleFilter(tabInfos, ShoppingAreaShopListFilterAdapter.class);
    }


    /**
     * The tab shows the reply's category as both value and label, with one item per category name.
     * If categories is null, no item list is set.
     */
    private TabInfo buildCategoryTab(ShopListResult result) {
        TabInfo tabInfo = new TabInfo();
        tabInfo.tabKey = "category";
        tabInfo.tabValue = result.category;
        tabInfo.tabDisplayName = result.category;
        List items = new ArrayList();
        if (result.categories != null) {
            for (String category : (List<String>) result.categories) {
                FilterItem item = new FilterItem();
                item.displayName = category;
                item.value = category;
                items.add(item);
            }
            tabInfo.items = items;
        }
        return tabInfo;
    }

    /**
     * The label is the name of the option whose value equals the reply's sortType. If none
     * matches, or the options are null, no label is set.
     */
    private TabInfo buildSortTab(ShopListResult result) {
        TabInfo tabInfo = new TabInfo();
        tabInfo.tabKey = "sort_type";
        tabInfo.tabValue = result.sortType;

        List items = new ArrayList();
        if (result.sortOptions != null) {
            for (SortOption sort : (List<SortOption>) result.sortOptions) {
                FilterItem item = new FilterItem();
                item.displayName = sort.name;
                item.value = sort.value;
                items.add(item);
                if (TextUtils.equals(item.value, result.sortType)) {
                    tabInfo.tabDisplayName = item.displayName;
                }
            }
            tabInfo.items = items;
        }
        return tabInfo;
    }

    private void openShopDetail(String shopId) {
        // An empty shop id opens nothing.
        if (!TextUtils.isEmpty(shopId)) {
            Intent shopDetail = new Intent(this, WeiShopDetailTemplateContainerActivity.class);
            shopDetail.putExtra("shop_id", shopId);
            shopDetail.putExtra("enter_from", "DISCOVERY_NEAR");
            startActivity(shopDetail);
        }
    }

    /**
     * Hides the list on top of the base loading state and leaves the filter widget as it was.
     */
    @Override
    protected void showLoading() {
        super.showLoading();
        shopList.setVisibility(View.GONE);
    }

    @Override
    protected void showEmpty() {
        super.showEmpty();
        filterWidget.setVisibility(View.GONE);
        emptyIcon.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        shopList.setVisibility(View.GONE);
    }

    @Override
    protected void showError() {
        super.showError();
        shopList.setVisibility(View.GONE);
        filterWidget.setVisibility(View.GONE);
    }

    @Override
    protected void showBlank() {
        super.showBlank();
        shopList.setVisibility(View.GONE);
        filterWidget.setVisibility(View.GONE);
    }

    @Override
    protected void showContent() {
        // Shows both the list and the filter, undoing what the empty, error and blank states hid.
        super.showContent();
        shopList.setVisibility(View.VISIBLE);
        filterWidget.setVisibility(View.VISIBLE);
    }
}
