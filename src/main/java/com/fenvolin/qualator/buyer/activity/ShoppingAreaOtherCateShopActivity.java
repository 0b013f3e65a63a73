/*
 * Shows a paged list of shops for one category around a chosen place, with filter tabs for
 * category and sort order and a title that opens a place picker. onCreate fills the shared request
 * from intent extras or mParams and from the known location. The list's pull-up callback then
 * sends each page through setupMenu, passing through bindViews when the list is empty so a
 * location fix can be obtained first. Each response is checked against the request's current
 * category, sort and coordinates before it is shown, and the page counter advances only when shops
 * arrive. Filter changes and a newly picked place reset the page to 1, clear the list and load
 * again, while the show* overrides decide which of list, filter and no-more message are visible.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.compat.permission.OnPermissionListener;
import com.fenvolin.compat.permission.WDPermissions;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ShopListAdapter;
import com.fenvolin.qualator.buyer.model.FilterSortBean;
import com.fenvolin.qualator.buyer.model.NearbyShopList;
import com.fenvolin.qualator.buyer.model.ReqAreaShopsParam;
import com.fenvolin.qualator.buyer.model.ResGetCityCategorySearchResult;
import com.fenvolin.qualator.buyer.model.user.PoiItem;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.GpsManager;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.fenvolin.qualator.buyer.widget.titlemenu.TitleMenuItem;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget;
import com.fenvolin.qualator.buyer.widget.filter.ShoppingAreaShopListFilterAdapter;
import com.tencent.map.geolocation.TencentLocation;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own filter-change and refresh listener; both are registered in createContentView
 * once the views exist.
 */
public class ShoppingAreaOtherCateShopActivity extends TitleBarActivity implements FilterWidget.OnFilterItemChangeListener,PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Request code for the place picker; onActivityResult handles only results that carry it.
     */
    private static final int REQUEST_SELECT_POI = 1;
    /**
     * Sent as the request limit on every page.
     */
    private static final int PAGE_SIZE = 10;
    private PullAndAutoLoadListView shopListView;
    private ShopListAdapter shopAdapter;
    private ImageView noMoreImage;
    private TextView noMoreText;
    private FilterWidget filterWidget;
    /**
     * Coordinates held as strings, taken from the intent, the last known fix, or the location
     * lookup started in onCreate.
     */
    private String longitude;
    private String latitude;

    /**
     * Shared request whose category, sort, coordinates and page are changed in place by onCreate,
     * onItemChange, onActivityResult and setupMenu; responses are compared against its values at
     * the time they arrive.
     */
    private ReqAreaShopsParam request = new ReqAreaShopsParam();
    /**
     * Next page to request, starting at 1; it advances only after a page with shops arrives and is
     * reset to 1 whenever the list is cleared.
     */
    private int page = 1;
    /**
     * Set when a new place is picked. setupMenu clears it when it sends a request; a later
     * response for the old place is then recognised by its coordinates and dropped.
     */
    private boolean locationChanged = false;
    /**
     * True when the screen was opened with mParams; the first response carrying an address then
     * replaces the title once and clears it.
     */
    private boolean fromParams = false;

    /**
     * Keys read from the map passed to onItemChange; the same strings are set as tab keys in
     * buildCategoryTab and buildSortTab.
     */
    public static final String CATEGORY_KEY = "category";
    public static final String SORT_TYPE_KEY = "sort_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Extras supply the default category, area id, title and coordinates.
        String category_name = intent.getStringExtra("category_name");
        String area_id = intent.getStringExtra("area_id");
        String title = intent.getStringExtra("address");
        longitude = intent.getStringExtra("longitude");
        latitude = intent.getStringExtra("latitude");
        // Intent coordinates come first, then the last known fix. Coordinates from the
        // asynchronous lookup below only reach these fields; request is filled from them in
        // onCreate when both are set, and setupMenu later replaces zero coordinates with the last
        // known fix.
        if (longitude == null || latitude == null){
            GpsManager.LastKnownLocation lastKnownLocation = GpsManager.getLastKnownLocation();
            if (lastKnownLocation != null){
                longitude = String.valueOf(lastKnownLocation.longitude);
                latitude = String.valueOf(lastKnownLocation.latitude);
            } else {
                // With no fix at all, fine location permission is requested and a lookup starts
                // once it is granted; denial or a failed lookup leaves both coordinates null.
                WDPermissions.init(this)
                        .withPermission("android.permission.ACCESS_FINE_LOCATION")
                        .setPermissionListener(new OnPermissionListener() {
                            @Override
                            public void onGranted(List<String> permissions) {
                                GpsManager gpsManager = new GpsManager(AppUtil.getAppContext(), new GpsManager.LocationCallback() {
                                    @Override
                                    public void onLocationSuccess(TencentLocation location) {
                                        longitude = String.valueOf(location.getLongitude());
                                        latitude = String.valueOf(location.getLatitude());
                                    }

                                    @Override
                                    public void onLocationFail(String msg) {

                                    }

                                    @Override
                                    public void onLocationException(Exception e) {

                                    }


                                    @Override
                                    public void onLocationUnChanged(TencentLocation location) {
                                        longitude = String.valueOf(location.getLongitude());
                                        latitude = String.valueOf(location.getLatitude());
                                    }
                                });
                                gpsManager.requestLocation(5 * 60 * 1000L, 1000);
                            }

                            @Override
                            public void onDenied(List<String> permissions) {

                            }
                        })
                        .request();
            }
        }
        // When mParams has entries it overrides the extras for category, area id and title; that
        // title may later be replaced by the address in the first response.
        if (mParams != null && mParams.size() > 0) {
            fromParams = true;
            category_name = mParams.get("category_name");
            area_id = mParams.get("id");
            title = mParams.get("title");
        }
        // Without a category or area id nothing is loaded and an error without retry is shown.
        if (TextUtils.isEmpty(category_name) || TextUtils.isEmpty(area_id)) {
            showErrorWithoutRetry();
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
            setTitleDrawables(null, getResources().getDrawable(R.drawable.wdb_btn_arrowdown_black));
        }
        request.setCategoryName(category_name);
        // Both strings are parsed only when both are present; otherwise the request's coordinates
        // are left untouched here.
        if (latitude != null && longitude != null) {
            request.setLat(Double.valueOf(latitude));
            request.setLng(Double.valueOf(longitude));
        }
        // No request is sent directly from onCreate; loading is started through the list view.
        shopListView.onLoadingMore();
    }

    /**
     * This applies to the back key only. A back press closes an open filter panel first.
     */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        //如果筛选项处于展开的状态则收起，如果处于关闭的状态则关闭页面
        if (keyCode == KeyEvent.KEYCODE_BACK && filterWidget.dismissFilter()) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View contentView = View.inflate(this, R.layout.wdb_shopping_area_more_good_shop_layout, null);
        shopListView = contentView.findViewById(R.id.wdb_good_shop_list);
        noMoreImage = contentView.findViewById(R.id.wdb_no_more_commodity_alert_img);
        noMoreText = contentView.findViewById(R.id.wdb_no_more_commodity_alert_text);
        filterWidget = contentView.findViewById(R.id.wdb_filter_area);
        filterWidget.setFilterItemChangeListener(this);
        shopListView.setOnRefreshListener(this);

        shopAdapter = new ShopListAdapter(this);
        shopListView.setAdapter(shopAdapter);

        return contentView;
    }

    @Override
    protected boolean isTitleBarOverlay() {
        return false;
    }

    @Override
    protected List<TitleMenuItem> getMenuItems() {
        return null;
    }

    @Override
    protected void onMenuItemClicked(int actionID) {
        // A title tap clears the shown results, puts the location-change message in place of the
        // list and opens the place picker; the reload happens in onActivityResult.
        if (actionID == R.id.wdb_title_click) {
            if (shopAdapter != null){
                shopAdapter.clear();
                page = 1;
            }
            showErrorMessage(true,getString(R.string.wdb_location_change));
            SearchAddressActivity.launchForResult(this, REQUEST_SELECT_POI);
        }
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    public void onItemChange(Map<String, String> requestMap) {
        if (shopAdapter != null){
            page = 1;
            shopAdapter.clear();
            request.setCategoryName(requestMap.get(CATEGORY_KEY));
            request.setSortType(requestMap.get(SORT_TYPE_KEY));
            shopListView.setVisibility(View.VISIBLE);
            shopListView.onRefreshComplete();
            shopListView.onLoadingMore();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with data is handled. The picked coordinates go straight into the
        // request, so a response still in flight for the old place fails the coordinate check in
        // setupMenu's callback.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_POI && data != null) {
            locationChanged = true;
            PoiItem poiItem = (PoiItem) data.getSerializableExtra("selected_poi");
            setTitleText(poiItem.getName());
            setTitleDrawables(null, getResources().getDrawable(R.drawable.wdb_btn_arrowdown_black));
            request.setLat(poiItem.getLatitude());
            request.setLng(poiItem.getLongitude());
            page = 1;
            shopAdapter.clear();
            shopListView.setVisibility(View.VISIBLE);
            shopListView.onRefreshComplete();
            shopListView.onLoadingMore();
        }
    }

    @Override
    public void onRefresh() {
        shopListView.onRefreshComplete();
        shopListView.onLoadingMore();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // With results already shown the next page is requested directly; an empty list goes
        // through bindViews so a location fix can be obtained first.
        if (shopAdapter != null && shopAdapter.getCount() > 0) {
            setupMenu();
        } else if (shopAdapter != null){
            bindViews();
        }
    }

    /**
     * Makes sure a location fix exists before the first page is fetched. With no last known fix a
     * lookup is started: success or an unchanged result calls setupMenu, failure or an exception
     * shows an error without retry. The location passed to the callback is not used, because
     * setupMenu reads the last known fix itself.
     */
    private void bindViews() {
        if (GpsManager.getLastKnownLocation() == null){
            GpsManager gpsManager = new GpsManager(AppUtil.getAppContext(), new GpsManager.LocationCallback() {
                @Override
                public void onLocationSuccess(TencentLocation location) {
                    setupMenu();
                }

                @Override
                public void onLocationFail(String msg) {
                    showErrorWithoutRetry();
                }

                @Override
                public void onLocationException(Exception e) {
                    showErrorWithoutRetry();
                }

                @Override
                public void onLocationUnChanged(TencentLocation location) {
                    setupMenu();
                }
            });
            gpsManager.requestLocation(5 * 60 * 1000L, 1000);
        } else {
            setupMenu();
        }
    }
    /**
     * Sends the search for the current page with the shared request and turns the response into
     * list, filter and empty states.
     */
    private void setupMenu() {
        // Cleared before sending, so only a place picked after this point marks the response as
        // outdated.
        locationChanged = false;
        if (shopAdapter != null && shopAdapter.getCount() <= 0){
            showLoading();
        }
        // If either coordinate is exactly zero, both are replaced by the last known fix when one
        // exists.
        if (request.getLng() == 0 || request.getLat() == 0){
            GpsManager.LastKnownLocation lastKnownLocation = GpsManager.getLastKnownLocation();
            if (lastKnownLocation != null){
                request.setLat(lastKnownLocation.latitude);
                request.setLng(lastKnownLocation.longitude);
            }
        }
        if (shopAdapter != null){
            // Option 1 marks a first page and option 0 a follow-up page; a page of 0 or below is
            // treated as 1. For example, after two pages have loaded page is 3 and option 0 is
            // sent.
            if (page <= 1){
                page = 1;
                request.setOption(1);
            } else {
                request.setOption(0);
            }
        }
        request.setPage(page);
        request.setLimit(PAGE_SIZE);
        // Coordinates at send time, compared in the callback with the request's current ones so
        // that a response for a place picked meanwhile is dropped.
        final double sentLat = request.getLat();
        final double sentLng = request.getLng();
        ClassifyService.getInstance().citywideCategorySearch(request, new ThorLifecycleCallback<ResGetCityCategorySearchResult>(this) {
            @Override
            public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable ResGetCityCategorySearchResult obj) {
                handleSearchResult(status, obj);
            }

            public void handleSearchResult(@NonNull ThorStatus status, @Nullable ResGetCityCategorySearchResult obj) {
                NearbyShopList nearbyShops = obj != null ? obj.data : null;
                // A success without a payload counts as an empty page.
                if (nearbyShops == null) {
                    if (page == 1) {
                        showNoData();
                    } else {
                        shopListView.onAutoLoadingFinish();
                    }
                    return;
                }
                String requestCategory = request.getCategoryName();
                String requestSortType = request.getSortType();
                // A response is dropped when its category differs, or when a sort type is set and
                // the sort differs.
                if (!TextUtils.equals(requestCategory, nearbyShops.category) || (!TextUtils.isEmpty(requestSortType) && !TextUtils.equals(requestSortType,nearbyShops.sortKey))){
                    return;
                }
                // The title is replaced by the response address only once, because fromParams is
                // cleared here and later pages leave it alone.
                if (fromParams && !TextUtils.isEmpty(nearbyShops.address)){
                    fromParams = false;
                    setTitleText(nearbyShops.address);
                    setTitleDrawables(null, getResources().getDrawable(R.drawable.wdb_btn_arrowdown_black));
                }
                // Any of these means the request has moved to another place; the response is
                // discarded without touching the list.
                if (locationChanged || sentLat != request.getLat() || sentLng != request.getLng()) {
                    locationChanged = false;
                    return;
                } else if (shopAdapter != null && nearbyShops.shops != null && nearbyShops.shops.size() > 0) {
                    // page == 1 means a fresh list: its data is replaced, the filter tabs are
                    // rebuilt from the response and the list scrolls to the top. Later pages are
                    // appended.
                    if (page == 1){
                        shopAdapter.setData(nearbyShops.shops);
                        setupFilter(nearbyShops);
                        showContent();
                        shopListView.setSelection(0);
                    } else {
                        shopAdapter.appendData(nearbyShops.shops);
                    }
                    // Advancing only here means an empty or failed load asks for the same page
                    // next time; after page 1 arrives, page becomes 2.
                    page++;
                    shopListView.onRefreshComplete();
                } else if (shopAdapter != null){
                    if (page == 1){
                        showNoData();
                    } else {
                        shopListView.onAutoLoadingFinish();
                    }
                }
            }

            @Override
            public void onFailureWithLifecycle(@NonNull ThorException e) {
                // The flag is cleared on failure as well. An empty list shows the error with
                // retry, while a list with results keeps them and pauses auto loading.
                ToastManager.appDefaultToast(Globals.getApplication(), e);
                if (locationChanged) {
                    locationChanged = false;
                }
                if (shopAdapter != null){
                    if (shopAdapter.getCount() <= 0){
                        shopListView.onRefreshComplete();
                        showErrorWithRetry();
                    } else {
                        shopListView.pauseAutoLoading();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the filter with two tabs, category first and sort second, using the same keys that
     * onItemChange reads back.
     */
    private void setupFilter(NearbyShopList nearbyShops) {

        FilterWidget.TabInfo categroyTabInfo = buildCategoryTab(nearbyShops);

        FilterWidget.TabInfo sortTabInfo = buildSortTab(nearbyShops);

        List<FilterWidget.TabInfo> tabInfos = new ArrayList<>();
        tabInfos.add(categroyTabInfo);
        tabInfos.add(sortTabInfo);

        filterWidget.assembleFilter(tabInfos, ShoppingAreaShopListFilterAdapter.class);
    }

    /**
     * The tab's value and label are the response's current category, and each listed category
     * becomes an item whose label and value are the same string. When the response has no category
     * list, items is not assigned.
     */
    private FilterWidget.TabInfo buildCategoryTab(NearbyShopList nearbyShops) {
        FilterWidget.TabInfo categroyTabInfo = new FilterWidget.TabInfo();

        categroyTabInfo.tabKey = CATEGORY_KEY;
        categroyTabInfo.tabValue = nearbyShops.category;
        categroyTabInfo.tabDisplayName = nearbyShops.category;
        List<FilterWidget.FilterItem> items = new ArrayList<>();
        if (nearbyShops.categories != null){
            for (String category : nearbyShops.categories){
                FilterWidget.FilterItem filterItem = new FilterWidget.FilterItem();
                filterItem.displayName = category;
                filterItem.value = category;
                items.add(filterItem);
            }
            categroyTabInfo.items = items;
        }

        return categroyTabInfo;
    }

    /**
     * Each sort option becomes an item built from its name and key. The tab label is the name of
     * the option whose key equals the current sortKey, a later match overriding an earlier one,
     * and it stays unset when none matches.
     */
    private FilterWidget.TabInfo buildSortTab(NearbyShopList nearbyShops) {
        FilterWidget.TabInfo sortTabInfo = new FilterWidget.TabInfo();
        sortTabInfo.tabKey = SORT_TYPE_KEY;
        sortTabInfo.tabValue = nearbyShops.sortKey;
        List<FilterWidget.FilterItem> items = new ArrayList<>();
        if (nearbyShops.sortOptions != null){
            for (FilterSortBean info : nearbyShops.sortOptions){
                FilterWidget.FilterItem filterItem = new FilterWidget.FilterItem();
                filterItem.displayName = info.sortName;
                filterItem.value = info.sortKey;
                items.add(filterItem);
                if (TextUtils.equals(filterItem.value, nearbyShops.sortKey)){
                    sortTabInfo.tabDisplayName = filterItem.displayName;
                }
            }
            sortTabInfo.items = items;
        }
        return sortTabInfo;
    }

    @Override
    protected void showLoading() {
        super.showLoading();
        shopListView.setVisibility(View.GONE);
        noMoreImage.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);
    }

    @Override
    protected void showNoData() {
        super.showNoData();
        hideLoading();
        filterWidget.setVisibility(View.GONE);
        noMoreImage.setVisibility(View.VISIBLE);
        noMoreText.setVisibility(View.VISIBLE);
        shopListView.setVisibility(View.GONE);
    }

    @Override
    protected void showErrorWithRetry() {
        super.showErrorWithRetry();
        shopListView.setVisibility(View.GONE);
        List<FilterWidget.TabInfo> filters = filterWidget.getTabsInfo();
        if (filters != null  && filters.size() > 0){
            filterWidget.setVisibility(View.VISIBLE);
        } else {
            filterWidget.setVisibility(View.INVISIBLE);
        }
        noMoreImage.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);

    }

    @Override
    protected void showErrorWithoutRetry() {
        super.showErrorWithoutRetry();
        shopListView.setVisibility(View.GONE);
        filterWidget.setVisibility(View.GONE);
        noMoreImage.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);
    }



    @Override
    protected void showErrorMessage(boolean cleanPages, String message) {
        super.showErrorMessage(cleanPages, message);
        shopListView.setVisibility(View.GONE);
        List<FilterWidget.TabInfo> filters = filterWidget.getTabsInfo();
        if (filters != null  && filters.size() > 0){
            filterWidget.setVisibility(View.VISIBLE);
        } else {
            filterWidget.setVisibility(View.INVISIBLE);
        }
        noMoreImage.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);
    }

    @Override
    protected void showContent() {
        super.showContent();
        shopListView.setVisibility(View.VISIBLE);
        filterWidget.setVisibility(View.VISIBLE);
        noMoreImage.setVisibility(View.GONE);
        noMoreText.setVisibility(View.GONE);
    }

}
