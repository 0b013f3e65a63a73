/*
 * Shows a trading area's goods categories as swipeable tabs, one page fragment per category, under
 * a title naming the area or a nearby place. onCreate reads the area, category and category-type
 * values from the intent or route params. It then either shows the area at once or, when a
 * category type is given and location permission is granted, first looks up the nearest place name
 * through citywideLocations and shows that. showArea installs the pager adapter; when no
 * categories are loaded yet it calls bindViews, whose getArea response reaches onTradingAreaLoaded
 * and fills the tabs. Tapping the title opens SearchAddressActivity, and the chosen address
 * rebuilds the adapter with new coordinates.
 */
package com.fenvolin.qualator.buyer.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.compat.permission.OnPermissionListener;
import com.fenvolin.compat.permission.WDPermissions;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.fragment.ShoppingAreaCategoryFragment;
import com.fenvolin.qualator.buyer.fragment.ShoppingAreaShopFragment;
import com.fenvolin.qualator.buyer.fragment.TabFragment;
import com.fenvolin.qualator.buyer.model.ItemCategory;
import com.fenvolin.qualator.buyer.model.citylocation.QqPOIDO;
import com.fenvolin.qualator.buyer.model.citylocation.ReqRecLocationsParam;
import com.fenvolin.qualator.buyer.model.citylocation.RespLocationResult;
import com.fenvolin.qualator.buyer.model.trading.TradingAreaBean;
import com.fenvolin.qualator.buyer.model.trading.TradingAreaResponse;
import com.fenvolin.qualator.buyer.model.user.PoiItem;
import com.fenvolin.qualator.buyer.request.TradingAreaRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.GpsManager;
import com.fenvolin.qualator.buyer.vap.VapServiceProvider;
import com.fenvolin.qualator.buyer.widget.PagerSlidingTabStrip;
import com.fenvolin.qualator.buyer.widget.titlemenu.TitleMenuItem;
import com.tencent.map.geolocation.TencentLocation;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.RouteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingAreaActivity extends TitleBarActivity {

    private String categoryType; // 通过ru跳转时携带的 需要查询含有此分类的商圈列表

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    /**
     * Null until onTradingAreaLoaded stores a non-empty list from the response; showArea and
     * onActivityResult check it to decide whether the tabs can be built directly.
     */
    private List<ItemCategory> categories;

    /**
     * Replaced rather than updated whenever showArea or onActivityResult rebuilds the pages;
     * onRefresh reads its page count to decide whether to retry the load.
     */
    private ShoppingAreaPagerAdapter pagerAdapter;


    /**
     * Request code for SearchAddressActivity, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_SEARCH_ADDRESS = 1;
    /**
     * Title used when no place name is looked up, for example when location permission is denied
     * or no category type was passed.
     */
    private String areaName;

    /**
     * Turns each ItemCategory into a page. The location given to setLocation is copied into each
     * fragment's arguments only when that page is created, so a later setLocation call does not
     * reach pages that already exist.
     */
    public static final class ShoppingAreaPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Starts as the adapter's own empty list; the three-argument constructor replaces it with
         * the caller's list itself, not a copy, so the activity and the adapter then hold the same
         * list.
         */
        private List<ItemCategory> categories = new ArrayList<>();
        private String areaId;///分类商圈ID
        private String address;//商圈名称
        private String longitude;
        private String latitude;


        public ShoppingAreaPagerAdapter(final FragmentManager fm, final String areaId) {
            super(fm);
            this.areaId=areaId;
        }


        public ShoppingAreaPagerAdapter(final FragmentManager fm, final String areaId,List<ItemCategory> categories) {
            super(fm);
            this.areaId=areaId;
            this.categories=categories;
        }


        /**
         * Null or empty input is ignored. notifyDataSetChanged makes the pager read getCount
         * again, so adding 3 categories to an empty adapter grows it from 0 to 3 pages.
         */
        public void addCategories(List<ItemCategory> categories){
            if(categories != null && categories.size()>0 && this.categories != null){
                this.categories.addAll(categories);
                notifyDataSetChanged();
            }
        }

        /**
         * Must be called before pages are created, because createFragment reads these fields only
         * at that moment.
         */
        public void setLocation(String address,String longitude,String latitude){
            this.address=address;
            this.longitude=longitude;
            this.latitude=latitude;
        }

        public String getAreaId(){
            return areaId;
        }
        public String getAddress(){
            return address;
        }
        public String getLongitude(){
            return longitude;
        }
        public String getLatitude(){
            return latitude;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            // Positions outside the list fall back to PagerAdapter's default title, and a null
            // entry gets an empty title.
            if (categories == null || position >= categories.size()) {
                return super.getPageTitle(position);
            }
            final ItemCategory itemCategory = categories.get(position);
            return itemCategory == null ? "" : itemCategory.name;
        }

        @Override
        public Fragment getItem(final int position) {
            return createFragment(position);
        }

        /**
         * A category with a non-empty sublist becomes a ShoppingAreaCategoryFragment carrying that
         * sublist; any other becomes a ShoppingAreaShopFragment for that single category. A
         * position at or past the list size returns null.
         */
        public TabFragment createFragment(final int position) {
            TabFragment fragment = null;
            if(position < categories.size()){
                ItemCategory category = categories.get(position);
                if(category.list != null && category.list.size() > 0){
                    fragment = new ShoppingAreaCategoryFragment();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("more_category", category.list);
                    bundle.putString("area_id", areaId);
                    // The address goes only to the sublist page; shop pages receive just the area
                    // id and coordinates.
                    bundle.putString("address",address);
                    bundle.putString("longitude",longitude);
                    bundle.putString("latitude",latitude);
                    fragment.setArguments(bundle);
                }else{
                    fragment = new ShoppingAreaShopFragment();
                    Bundle bundle = new Bundle();
                    // The category's name, not a separate id, is sent under the "category_id" key.
                    bundle.putString("category_id", category.name);
                    bundle.putString("area_id", areaId);
                    bundle.putString("longitude",longitude);
                    bundle.putString("latitude",latitude);
                    fragment.setArguments(bundle);

                    // This event is committed whenever the pager asks for a fresh fragment at a
                    // shop position, not only when the user taps the tab.
                    Map<String,String> map = new HashMap<>();
                    map.put("categoryName",category.name);
                    WDUT.commitClickEvent("TC_leimu",map);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return categories.size();
        }
    }

    /**
     * Name of the tab to preselect; decoded with RouteUtils in onCreate and set to categoryType
     * when it is empty and a type was given.
     */
    private String categoryName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        areaName = getIntent().getStringExtra("area_name");
        areaId = getIntent().getStringExtra("area_id");
        categoryName = getIntent().getStringExtra("category_name");
        categoryType = getIntent().getStringExtra("category_type");
        // Route params, when present, replace the intent values for title, id and category name;
        // categoryType still comes only from the intent.
        if (mParams != null){
            areaName = mParams.get("title");
            areaId = mParams.get("id");
            categoryName = mParams.get("category_name");
        }
        if(!TextUtils.isEmpty(categoryName)){
            categoryName = RouteUtils.decodeStr(categoryName);
        }

        // Only a category-type request looks up the user's location before showing the screen;
        // otherwise the passed area name is shown straight away.
        if (!TextUtils.isEmpty(categoryType)) {
            if (TextUtils.isEmpty(categoryName)) {
                categoryName = categoryType;
            }
            WDPermissions.init(this).withPermission(Manifest.permission.ACCESS_FINE_LOCATION).setPermissionListener(new OnPermissionListener() {
                @Override public void onGranted(List<String> deniedPermissions) {
                    // Without a cached location a fresh fix is requested from GpsManager; with
                    // one, the cached coordinates are used at once for the same lookup.
                    if (GpsManager.getLastKnownLocation() == null) {
                        GpsManager gpsManager = new GpsManager(AppUtil.getAppContext(), new GpsManager.LocationCallback() {
                            @Override
                            public void onLocationSuccess(TencentLocation tencentLocation) {
                                ReqRecLocationsParam recLocationsParam = new ReqRecLocationsParam();
                                if (tencentLocation != null) {
                                    recLocationsParam.setLat(String.valueOf(tencentLocation.getLatitude()));
                                    recLocationsParam.setLng(String.valueOf(tencentLocation.getLongitude()));
                                }
                                // Page 1 with limit 1 asks for a single place, and that place's
                                // title becomes the name passed to showArea.
                                recLocationsParam.setPage(1);
                                recLocationsParam.setLimit(1);
                                VapServiceProvider.getService().citywideLocations(recLocationsParam, new ThorLifecycleCallback<RespLocationResult>(ShoppingAreaActivity.this) {
                                    @Override
                                    public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable RespLocationResult obj) {
                                        onLocationResult(status, obj);
                                    }

                                    public void onLocationResult(@NonNull ThorStatus status, @Nullable RespLocationResult obj) {
                                        List<QqPOIDO> poisList = obj == null ? null : obj.getPois();
                                        // An empty or missing POI list leaves the screen as it is:
                                        // showArea is not called, so the categories are never
                                        // requested.
                                        if(poisList != null && !poisList.isEmpty()){
                                            String address = poisList.get(0).getTitle();
                                            showArea(address);
                                        }
                                    }

                                    @Override
                                    public void onFailureWithLifecycle(@NonNull ThorException ex) {
                                        onTradingAreaError(ex);
                                    }
                                });
                            }

                            @Override
                            public void onLocationFail(String s) {
                                // A failed fix shows an error message instead of falling back to
                                // areaName.
                                showErrorMessage(false, getString(R.string.wdb_location_and_request_fail));
                            }

                            @Override
                            public void onLocationException(Exception ex) {
                                showErrorMessage(false, getString(R.string.wdb_location_and_request_fail));
                            }

                            // An unchanged location starts no lookup.
                            @Override
                            public void onLocationUnChanged(TencentLocation tencentLocation) {

                            }
                        });
                        gpsManager.requestLocation(300000, 1000);
                    } else {
                        GpsManager.LastKnownLocation lastKnownLocation = GpsManager.getLastKnownLocation();
                        ReqRecLocationsParam recLocationsParam = new ReqRecLocationsParam();
                        if (lastKnownLocation != null) {
                            recLocationsParam.setLat(String.valueOf(lastKnownLocation.latitude));
                            recLocationsParam.setLng(String.valueOf(lastKnownLocation.longitude));
                        }
                        recLocationsParam.setPage(1);
                        recLocationsParam.setLimit(1);
                        VapServiceProvider.getService().citywideLocations(recLocationsParam, new ThorLifecycleCallback<RespLocationResult>(ShoppingAreaActivity.this) {
                            @Override
                            public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable RespLocationResult obj) {
                                onLocationResult(status, obj);
                            }

                            public void onLocationResult(@NonNull ThorStatus status, @Nullable RespLocationResult obj) {
                                List<QqPOIDO> poisList = obj == null ? null : obj.getPois();
                                if(poisList != null && !poisList.isEmpty()){
                                    String address = poisList.get(0).getTitle();
                                    showArea(address);
                                }
                            }

                            @Override
                            public void onFailureWithLifecycle(@NonNull ThorException ex) {
                                onTradingAreaError(ex);
                            }
                        });

                    }

                }

                // Denial falls back to the area name from the intent or params.
                @Override public void onDenied(List<String> deniedPermissions) {
                    showArea(areaName);
                }
            }).request();

        } else {
            showArea(areaName);
        }

    }

    /**
     * The parameter shadows the areaName field, so the title and the address given to the adapter
     * are whatever the caller passed, for example a looked-up place title. With categories already
     * loaded the tabs are built directly; otherwise an empty adapter is installed and bindViews
     * loads them.
     */
    private void showArea(String areaName) {//商圈名称
        setTitleText(areaName);
        setTitleDrawables(null,getResources().getDrawable(R.drawable.wdb_btn_arrowdown_black));
        if (categories != null && categories.size() > 0) {
            hideLoading();
            pagerAdapter = new ShoppingAreaPagerAdapter(getSupportFragmentManager(), areaId, categories);
            // Fragments get the last known fix as their coordinates; without one they receive null
            // longitude and latitude.
            GpsManager.LastKnownLocation lastKnownLocation = GpsManager.getLastKnownLocation();
            if (lastKnownLocation != null) {
                pagerAdapter.setLocation(areaName,String.valueOf(lastKnownLocation.longitude),String.valueOf(lastKnownLocation.latitude));
            }else{
                pagerAdapter.setLocation(areaName,null,null);
            }
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
            viewPager.setOffscreenPageLimit(1);
            // The preselected tab is the first category whose name equals categoryName. With tabs
            // [A, B, C] and "B" it is 1. With no match, the first tab, 0, is preselected.
            int index = 0;
            for (int len = categories.size(); index < len; index++) {
                if (TextUtils.equals(categories.get(index).name, categoryName)) {
                    break;
                }
            }
            if (index >= categories.size()) {
                index = 0;
            }
            viewPager.setCurrentItem(index);
        } else {
            pagerAdapter = new ShoppingAreaPagerAdapter(getSupportFragmentManager(), areaId);
            GpsManager.LastKnownLocation lastKnownLocation = GpsManager.getLastKnownLocation();
            if (lastKnownLocation != null) {
                pagerAdapter.setLocation(areaName,String.valueOf(lastKnownLocation.longitude),String.valueOf(lastKnownLocation.latitude));
            }else{
                pagerAdapter.setLocation(areaName,null,null);
            }
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(1);
            // bindViews fills this empty adapter later through addCategories, and the tab strip is
            // attached in onTradingAreaLoaded once there are pages.
            bindViews();
        }
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View layoutView = View.inflate(this, R.layout.wdb_shopping_area_layout, null);
        tabStrip = layoutView.findViewById(R.id.wdb_tab_strip);
        viewPager = layoutView.findViewById(R.id.wdb_pager);
        return layoutView;
    }

    @Override
    protected boolean isTitleBarOverlay() {
        return false;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected List<TitleMenuItem> getMenuItems() {
        return null;
    }

    @Override
    protected void onMenuItemClicked(int itemId) {
        // With no menu items, tapping the title is the way to change address; the chosen place
        // comes back through onActivityResult under REQUEST_CODE_SEARCH_ADDRESS.
        if(itemId == R.id.wdb_title_click){
            SearchAddressActivity.launchForResult(ShoppingAreaActivity.this, REQUEST_CODE_SEARCH_ADDRESS);
        }
    }

    @Keep
    public boolean supportSlideBack() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SEARCH_ADDRESS && data != null) {
                final PoiItem poiItem = (PoiItem) data.getSerializableExtra("selected_poi");
                if (poiItem != null) {
                    String address = poiItem.getName();
                    String longitude = String.valueOf(poiItem.getLongitude());
                    String latitude = String.valueOf(poiItem.getLatitude());
                    setTitleText(poiItem.getName());
                    setTitleDrawables(null,getResources().getDrawable(R.drawable.wdb_btn_arrowdown_black));
                    // Fragments receive coordinates only through arguments built in
                    // createFragment, so a new adapter is installed to rebuild the pages with the
                    // chosen location. The current tab index is kept, so a user on tab 2 stays on
                    // tab 2. When no categories are loaded, only the title changes.
                    if(viewPager != null && tabStrip != null && categories != null && categories.size() != 0){
                        int currentItem = viewPager.getCurrentItem();
                        pagerAdapter = new ShoppingAreaPagerAdapter(getSupportFragmentManager(), areaId, categories);
                        pagerAdapter.setLocation(address,longitude,latitude);
                        viewPager.setAdapter(pagerAdapter);
                        tabStrip.setViewPager(viewPager);
                        viewPager.setOffscreenPageLimit(1);
                        viewPager.setCurrentItem(currentItem);
                    }

                }
            }

        }
    }

    @Override
    public void onRefresh() {
        // Retries the load only when an adapter exists but has no pages, as after a failed or
        // empty getArea call; loaded tabs are left alone, and nothing happens before showArea has
        // run.
        if (pagerAdapter != null && pagerAdapter.getCount() <= 0) {
            bindViews();
        }
    }

    private void bindViews(){
        // Without a network no request is made, and the network-disabled state hides the tabs.
        if (!AppUtil.hasNetWork(ShoppingAreaActivity.this)) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), R.string.wdb_network_disable);
            showNetworkDisabled();
        } else {
            TradingAreaRequest reqParam = new TradingAreaRequest();
            reqParam.setAreaId(areaId);
            GpsManager.LastKnownLocation lastKnownLocation = GpsManager.getLastKnownLocation();
            if (lastKnownLocation != null) {
                reqParam.setLng(String.valueOf(lastKnownLocation.longitude));
                reqParam.setLat(String.valueOf(lastKnownLocation.latitude));
            }
            // The name filter is sent only for a non-empty categoryType, so a plain area request
            // carries just the id and any cached coordinates.
            if(!TextUtils.isEmpty(categoryType)){
                reqParam.setName(categoryType);
            }
            reqParam.setShowBanner(true);
            reqParam.setCityLevel(true);
            VapServiceProvider.getService().getArea(reqParam, new ThorLifecycleCallback<TradingAreaResponse>(this) {
                @Override
                public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable TradingAreaResponse obj) {
                    onTradingAreaResult(status, obj);
                }
                public void onTradingAreaResult(@NonNull ThorStatus status, @Nullable TradingAreaResponse obj) {
                    onTradingAreaLoaded(obj);
                }
                @Override
                public void onFailureWithLifecycle(@NonNull ThorException ex) {
                    onTradingAreaError(ex);
                }
            });
            // showLoading hides the tab strip and pager until onTradingAreaLoaded or
            // onTradingAreaError switches the state.
            showLoading();
        }

    }

    /**
     * The title becomes the response's address. Non-empty categories are stored and appended to
     * the current adapter, the tab strip is attached, and the tab named categoryName is
     * preselected, falling back to 0. A missing response, data, category list or adapter leads to
     * the no-data state.
     */
    public void onTradingAreaLoaded(TradingAreaResponse response) {
        TradingAreaBean shopData = response == null ? null : response.data;
        if (shopData != null) {
            setTitleText(shopData.address);
            List<ItemCategory> categories = shopData.category;
            if (categories != null && categories.size() > 0) {
                this.categories = categories;
                if (pagerAdapter != null) {
                    pagerAdapter.addCategories(categories);
                    tabStrip.setViewPager(viewPager);
                    viewPager.setOffscreenPageLimit(1);
                    int index = 0;
                    for (int len = categories.size(); index < len; index++) {
                        if (TextUtils.equals(categories.get(index).name, categoryName)) {
                            break;
                        }
                    }
                    if (index >= categories.size()) {
                        index = 0;
                    }
                    viewPager.setCurrentItem(index);
                    showContent();
                } else {
                    showNoData();
                }
            } else {
                showNoData();
            }

        } else {
            showNoData();
        }

    }

    /**
     * Shared by the getArea request and both place lookups in onCreate, so all of them end in the
     * same error state.
     */
    public void onTradingAreaError(ThorException ex) {
        showThorError(ex);
    }


    @Override
    protected void onSuccess(int apiId, Object type) {
        super.onSuccess(apiId, type);
    }

    /**
     * These overrides touch tabStrip and viewPager, which exist only after createContentView has
     * run. Each non-content state hides both views, and among these overrides only showContent
     * makes them visible again.
     */
    @Override
    protected void showLoading() {
        super.showLoading();
        tabStrip.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
    }

    @Override
    protected void showThorError(ThorException e) {
        super.showThorError(e);
        tabStrip.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
    }

    @Override
    protected void showNetworkDisabled() {
        super.showNetworkDisabled();
        tabStrip.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
    }

    @Override
    protected void showNoData() {
        super.showNoData();
        tabStrip.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
    }

    @Override
    protected void showContent() {
        super.showContent();
        tabStrip.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Taken from the intent or the route "id" param and passed unchanged to every adapter, every
     * fragment and the getArea request.
     */
    private String areaId;///分类商圈ID
}
