package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ShopListAdapter;
import com.fenvolin.qualator.buyer.model.BaseServiceShop;
import com.fenvolin.qualator.buyer.model.address.PoiAddress;
import com.fenvolin.qualator.buyer.shoplist.ShopListPresenter;
import com.fenvolin.qualator.buyer.shoplist.ShopListView;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.util.LocationInfo;
import com.fenvolin.widget.newpulltorefresh.LoadListener;
import com.fenvolin.widget.newpulltorefresh.PullMode;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;

/**
 * 生活服务业列表页基类
 */
abstract public class BaseServiceShopListActivity extends AbstractBaseViewActivity
        implements ShopListView, LoadListener {
    protected PoiAddress selectedPoi;
    private LocationHelper locator;

    /**
     * init pull to refresh view
     */
    protected void initRefreshView() {
        int padding = getResources().getDimensionPixelSize(R.dimen.shop_list_padding);
        setListPadding(0, padding);
        getRefreshView().setLoadListener(this);
        getRefreshView().setMode(PullMode.AUTO_LOAD);
        getRefreshView().setOnItemClickListener(new ShopItemClickListener(this));
    }

    /**
     * request location
     */
    protected void requestLocation(){
        if(selectedPoi == null && LocationHelper.getLastLocation() == null){
            if (locator == null) {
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
        if (locator != null) {
            locator.removeListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
            if (requestCode == 10001) {
                selectedPoi = (PoiAddress) data.getSerializableExtra("selected_poi");
                if (selectedPoi != null) {
                    onPoiChanged();
                    getShopAdapter().clear();
                    showLoading();
                    getRefreshView().hideLoading();
                }
            }
        }
    }

    protected void pickLocation() {
        SearchAddressActivity.launchForResult(this, 10001, getString(R.string.nearby_life_service));
    }

    @Override
    public void onPoiPicked(PoiAddress poi) {
        if (TextUtils.isEmpty(selectedPoi.getName())) {
            selectedPoi.setAddress(poi.getName());
            selectedPoi.setName(poi.getAddress());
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
        showLoading();
        getEmptyView().showNoData();
    }

    protected void showLoading(){
        showLoadingView();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (isLoading) {
            getRefreshView().showLoading();
        } else {
            getRefreshView().hideLoading();
        }
    }

    @Override
    public void onRefreshChanged(boolean isLoadingRefresh) {
        if (isLoadingRefresh) {
            getRefreshView().hideLoading();
        } else {
            getRefreshView().showIdle();
        }
    }

    protected abstract void bindShop(BaseServiceShop baseServiceShop);

    protected abstract boolean isShopVisible(BaseServiceShop baseServiceShop);

    protected abstract boolean isShopAvailable(BaseServiceShop baseServiceShop);

    /**
     * 选取的poi变化后需要执行的逻辑
     */
    protected abstract void onPoiChanged();

    protected abstract ShopListPresenter getEmptyView();

    protected abstract ShopListAdapter getShopAdapter();
}
