/*
 * Base for list pages of service shops around a place. The place is kept in selectedPoi and comes
 * from saved state or from SearchAddressActivity through pickLocation; both paths pass through
 * onPoiChanged, which copies it into location and calls onLocationReady. A device fix from
 * LocationHelper fills the place in onLocationResult. Pull-down, and load-more while no place is
 * known, call requestLocation. The list view, adapter, presenter and shop rules come from methods
 * the subclass implements.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ShopListAdapter;
import com.fenvolin.qualator.buyer.model.BaseServiceShop;
import com.fenvolin.qualator.buyer.model.address.PoiAddress;
import com.fenvolin.qualator.buyer.shoplist.ShopListPresenter;
import com.fenvolin.qualator.buyer.shoplist.ShopListView;
import com.fenvolin.qualator.buyer.util.AppLogs;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.util.LocationInfo;
import com.fenvolin.widget.newpulltorefresh.LoadListener;
import com.fenvolin.widget.newpulltorefresh.PullMode;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.android.wdb.route.RouteConstants;
import com.jalnelix.android.wdb.route.RouteUtils;

/**
 * 生活服务业列表页基类
 */
abstract public class BaseServiceShopListActivity extends AbstractBaseViewActivity
        implements ShopListView, LoadListener {
    /**
     * Null until a place is picked, restored or filled from the last location; requestLocation
     * starts locating only while it is null and no last location exists.
     */
    protected PoiAddress selectedPoi;
    /**
     * Created on the first locating request and reused afterwards.
     */
    private LocationHelper locator;
    protected final Logger logger = AppLogs.getLogger();
    /** The place the list is for: the located or picked one. */
    protected PoiAddress location;
    /** The id of the request that led here, handed on to the shop pages as reqID. */
    protected String requestId;

    /**
     * init pull to refresh view
     */
    protected void initRefreshView() {
        // Rows get vertical padding only, taken from the shop_list_padding dimension.
        int padding = getResources().getDimensionPixelSize(R.dimen.shop_list_padding);
        setListPadding(0, padding);
        getRefreshView().setLoadListener(this);
        // With this activity as LoadListener, list events reach onPullDown and onLoadMore.
        getRefreshView().setMode(PullMode.AUTO_LOAD);
        getRefreshView().setOnItemClickListener(new ShopItemClickListener(this));
    }

    /**
     * request location
     */
    protected void requestLocation(){
        // Locating starts only when there is neither a chosen place nor a cached fix; otherwise
        // the cached fix, if any, fills the place.
        if(selectedPoi == null && LocationHelper.getLastLocation() == null){
            if (locator == null) {
                // initLocator configures LocationHelper before the locator is constructed.
                initLocator();
                locator = new LocationHelper(AppUtil.getAppContext(), new LocationResultListener(this));
            }
            //请求定位服务
            locator.start(300000L, 1000);
        }
        else{
            fillDefaultPoi(true);
        }
    }

    protected void fillDefaultPoi(boolean requestShop){
        // Only fills an empty place, so an existing selectedPoi is kept. Without a cached fix the
        // new POI has no name or address, which onPoiPicked can fill later.
        if (requestShop && selectedPoi == null) {
            selectedPoi = new PoiAddress();
            LocationInfo locationInfo = LocationHelper.getLastLocation();
            if (locationInfo != null) {
                selectedPoi.setName(locationInfo.name);
                selectedPoi.setAddress(locationInfo.address);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches this activity from the locator while it is paused.
        if (locator != null) {
            locator.removeListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so requestId is already set during it.
        requestId = getIntent().getStringExtra("reqID");
        super.onCreate(savedInstanceState);
        // containsKey is needed because the POI is saved only when it is non-null.
        if (savedInstanceState != null && savedInstanceState.containsKey("address")) {
            selectedPoi = (PoiAddress) savedInstanceState.getSerializable("address");
            onPoiChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedPoi != null) {
            outState.putSerializable("address", selectedPoi);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 10001 is pickLocation's request. A non-null pick replaces the place, clears the old
            // shops and shows loading while onLocationReady asks for new ones.
            if (requestCode == 10001) {
                selectedPoi = (PoiAddress) data.getSerializableExtra("selected_poi");
                if (selectedPoi != null) {
                    onPoiChanged();
                    getShopAdapter().clear();
                    showLoading();
                    getRefreshView().onLoadComplete();
                }
            }
        }
    }

    protected void pickLocation() {
        SearchAddressActivity.launchWithTitle(this, 10001, getString(R.string.nearby_life_service));
    }

    @Override
    public void onPoiPicked(PoiAddress poi) {
        // Expects selectedPoi to be set already. Only a place without a name takes the picked
        // POI's name, address and title. The location icon is then set beside the title with no
        // empty-state text.
        if (TextUtils.isEmpty(selectedPoi.getName())) {
            selectedPoi.setName(poi.getName());
            selectedPoi.setAddress(poi.getAddress());
            setTitle(poi.getName());
            setEmptyState(null, getResources().getDrawable(R.drawable.ic_location));
        }
    }

    @Override
    public void onPullDown(PullToRefreshBase refreshView) {
        //request location service
        requestLocation();
    }

    @Override
    public void onLoadMore(PullToRefreshBase refreshView) {
        if (selectedPoi != null) {
            // With a place known, load-more only toggles the empty view by the adapter count (0
            // shops shows it); without a place it starts locating.
            if (getShopAdapter().getCount() == 0) {
                getEmptyView().showEmpty();
            }else{
                getEmptyView().hideEmpty();
            }
        }
        else{
            requestLocation();
        }
    }

    @Override
    public void onEmptyData(){
        // Switches to the loading view, then shows the no-data state on the presenter.
        showLoading();
        getEmptyView().showNoData();
    }

    protected void showLoading(){
        showLoadingView();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (isLoading) {
            getRefreshView().showLoadMoreFooter();
        } else {
            getRefreshView().onLoadComplete();
        }
    }

    @Override
    public void onRefreshChanged(boolean isLoadingRefresh) {
        // While a refresh is loading, the load-more state is ended; when it stops, the pull-down
        // refresh is completed.
        if (isLoadingRefresh) {
            getRefreshView().onLoadComplete();
        } else {
            getRefreshView().onRefreshComplete();
        }
    }

    protected void bindShop(BaseServiceShop baseServiceShop) {
        // bindShop, isShopVisible and isShopAvailable pass the shop to the subclass's onShopClick,
        // checkShopVisible and checkShopEnabled.
        onShopClick(baseServiceShop);
    }

    protected boolean isShopVisible(BaseServiceShop baseServiceShop) {
        return checkShopVisible(baseServiceShop);
    }

    protected boolean isShopAvailable(BaseServiceShop baseServiceShop) {
        return checkShopEnabled(baseServiceShop);
    }

    /**
     * 选取的poi变化后需要执行的逻辑
     */
    protected void onPoiChanged() {
        // location follows selectedPoi, and onLocationReady is where the subclass asks for shops
        // for it.
        location = selectedPoi;
        onLocationReady();
    }

    protected ShopListPresenter getEmptyView() {
        return getShopListPresenter();
    }

    public abstract void onShopClick(BaseServiceShop shop);

    protected abstract boolean checkShopVisible(BaseServiceShop shop);

    protected abstract boolean checkShopEnabled(BaseServiceShop shop);

    protected abstract com.fenvolin.qualator.buyer.presenter.ShopListPresenter getShopListPresenter();

    /** The place is known (location): the page asks for its shops. */
    protected abstract void onLocationReady();

    protected void initViews() {
        initRefreshView();
    }

    protected PullAndAutoLoadListView getRefreshView() {
        return getListView();
    }

    /** Padding around the list's rows: horizontal, then vertical. */
    protected void setListPadding(int horizontal, int vertical) {
        // The horizontal value goes to left and right and the vertical value to top and bottom, so
        // (0, 12) gives padding 0, 12, 0, 12.
        getRefreshView().getRefreshableView().setPadding(horizontal, vertical, horizontal, vertical);
    }

    protected void initLocator() {
        LocationHelper.configure(LocationHelper.MODE_NETWORK, this);
    }

    /** Locating ended: with a fix, the last location becomes the place. */
    protected void onLocationResult(boolean result) {
        if (result) {
            // fillDefaultPoi keeps an existing selectedPoi, so the fix's coordinates can land on a
            // place chosen earlier.
            fillDefaultPoi(true);
            PoiAddress poi = selectedPoi;
            LocationInfo last = LocationHelper.getLastLocation();
            if (last != null) {
                // Zero counts as missing: latitude 0 with lat 31.2 gives 31.2, while latitude 30.5
                // is used as is.
                poi.setLatitude(last.latitude != 0 ? last.latitude : last.lat);
                poi.setLongitude(last.longitude != 0 ? last.longitude : last.lng);
            }
            // Only location is set here; onLocationReady is not called.
            location = poi;
        }
    }

    /** Without a fix the buyer picks the place. */
    protected void onLocateFailed() {
        pickLocation();
    }

    protected void showLocating() {
        showLoading();
    }

    protected void openCart() {
        RouteUtils.route(this, RouteUtils.getRouteURL(RouteConstants.ROUTE_PATH_CART), (Bundle) null);
    }

    protected void setTitleBarDrawables(Drawable left, Drawable right) {
        setTitleCompoundDrawable(left, right);
    }

    /** Shifts the list by the given offsets, as padding of the content. */
    protected void setContentOffset(int left, int top) {
        // Right and bottom padding are kept; only left and top change.
        getContentView().setPadding(left, top, getContentView().getPaddingRight(), getContentView().getPaddingBottom());
    }

    /** A title with the place's icon beside it; a text also stands on the empty state. */
    protected void setEmptyState(CharSequence text, Drawable icon) {
        // The icon is passed as the second title drawable with null as the first, the same order
        // setTitleBarDrawables uses for right and left. A null text leaves the loading view
        // unchanged.
        setTitleCompoundDrawable(null, icon);
        if (text != null) {
            getLoadingView().showNoData(text.toString());
        }
    }

    protected abstract ShopListAdapter getShopAdapter();
}
