/*
 * Lists fast-food shops near the current location, with a filter bar above the list. A
 * FastFoodShopListPresenter loads the shops and the filter tabs. showFilters builds the bar once,
 * and each filter change clears the adapter and covers the list with loading while the bar stays.
 * The location sets the title to its address and goes to the presenter, whether it is known at
 * creation or arrives later, and a later fix also starts a load. Loading, failure, empty and
 * locating states hide the list; the content state shows the list, bar and divider together.
 */
package com.fenvolin.qualator.buyer.activity.lifeservice.fastfood;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fenvolin.qualator.buyer.activity.BaseServiceShopListActivity;
import com.fenvolin.qualator.buyer.adapter.ShopListAdapter;
import com.fenvolin.qualator.buyer.model.BaseServiceShop;
import com.fenvolin.qualator.buyer.model.fastfood.FastFoodShop;
import com.fenvolin.qualator.buyer.model.fastfood.FastFoodShopDetail;
import com.fenvolin.qualator.buyer.presenter.ShopListPresenter;
import com.fenvolin.qualator.buyer.presenter.lifeservice.fastfood.FastFoodShopListPresenter;
import com.fenvolin.qualator.buyer.presenter.lifeservice.fastfood.FastFoodShopListView;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget;
import com.fenvolin.qualator.buyer.widget.filter.SimpleFilterItemAdapter;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FastFoodShopListActivity extends BaseServiceShopListActivity implements FastFoodShopListView, FilterWidget.OnFilterItemChangeListener {

    @InjectView(2131296317)
    PullAndAutoLoadListView listView;

    @InjectView(2131296322)
    FilterWidget filterWidget;

    @InjectView(2131296321)
    View filterStub;

    @InjectView(2131296320)
    View lineFilter;

    /**
     * Created in addPresenters. It may be null when onLocationReady runs, which that method
     * checks.
     */
    private FastFoodShopListPresenter presenter;

    @Override
    public void onShopClick(BaseServiceShop shop) {
        openShopPage((FastFoodShop) shop);
    }

    @Override
    protected boolean checkShopVisible(BaseServiceShop shop) {
        return isShopVisible((FastFoodShop) shop);
    }

    @Override
    protected boolean checkShopEnabled(BaseServiceShop shop) {
        return isShopEnabled((FastFoodShop) shop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A location already known at creation is applied before the views are set up.
        if (location != null) {
            onLocationReady();
        }
        initViews();
        listView.setAdapter(presenter.getAdapter());
        // The list's pull and auto-load events go to a ShopListListener bound to this activity.
        listView.setLoadListener(new ShopListListener(this));
        this.showLoading();
    }

    @Override
    protected void addPresenters(List presenters) {
        presenter = new FastFoodShopListPresenter();
        presenter.attachView(this);
        presenters.add(presenter);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View rootView = LayoutInflater.from(this).inflate(2130903045, parent, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    protected ShopListPresenter getShopListPresenter() {
        return presenter;
    }

    @Override
    protected void initViews() {
        super.initViews();
        filterWidget.setFilterItemChangeListener(this);
        filterWidget.setVisibility(View.INVISIBLE);
        filterStub.setVisibility(View.GONE);
    }

    @Override
    public void onItemChange(Map filterParams) {
        logger.debug(filterParams.toString());
        // The new filters reach the presenter before the adapter is emptied, and the list's
        // pending refresh and load states are ended.
        presenter.setFilters(filterParams);
        getShopAdapter().clear();
        listView.onRefreshComplete();
        listView.onLoadComplete();
        showListOnly();
    }

    @Override
    protected void onLocationResult(boolean result) {
        super.onLocationResult(result);
        // On a fix, the title and the presenter's location are updated before loadData. On failure
        // an error message is shown and the base locate-failure handling runs.
        if (result) {
            onLocationReady();
            presenter.loadData();
        } else {
            showError(false, "定位失败");
            onLocateFailed();
        }
    }

    @Override
    protected boolean isTitleFloating() {
        return false;
    }

    @Override
    protected List getTitleActions() {
        return null;
    }

    @Override
    protected void onTitleActionClick(int id) {
        switch (id) {
            case 2131296278:
                openCart();
                break;
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void onTitleCreated() {

    }

    @Override
    public void showShopInfo(FastFoodShopDetail shopInfo) {

    }

    @Override
    protected void onLocationReady() {
        // Without a location there is nothing to apply.
        if (location == null) {
            return;
        }
        applyShopName(location.getAddress());
        if (presenter != null) {
            presenter.setLocation(location);
        }
    }

    private void applyShopName(String shopName) {
        // An empty or null address leaves the title and its drawables as they were.
        boolean hasName = !TextUtils.isEmpty(shopName);
        if (hasName) {
            setTitleText(shopName);
            setTitleBarDrawables(null, getResources().getDrawable(2130837615));
        }
    }

    @Override
    protected void showContent() {
        super.showContent();
        filterWidget.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        lineFilter.setVisibility(View.VISIBLE);
    }

    // Shows loading over the list while keeping the filter bar visible.
    public void showListOnly() {
        super.showLoading();
        listView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showLoading() {
        // Full loading hides the filter bar and the divider as well, unlike showListOnly.
        super.showLoading();
        lineFilter.setVisibility(View.INVISIBLE);
        filterWidget.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first closes an open filter dropdown. It reaches the activity only when no
        // dropdown was open.
        if (keyCode == KeyEvent.KEYCODE_BACK && filterWidget.dismissFilter()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onLoadSuccess() {
        showContent();
    }

    @Override
    public void onLoadFailure() {
        // The overridden showFailure below also hides the list.
        showFailure();
    }

    @Override
    public void onLoadEmpty() {
        super.showEmpty();
        listView.setVisibility(View.INVISIBLE);
    }

    /**
     * Overridden so that any failure path, not only onLoadFailure, hides the list.
     */
    @Override
    protected void showFailure() {
        super.showFailure();
        listView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showLocating() {
        super.showLocating();
        listView.setVisibility(View.INVISIBLE);
    }

    @Override
    public PullAndAutoLoadListView getListView() {
        return listView;
    }

    @Override
    public void onStartLoading() {
        showLoading();
    }

    @Override
    protected ShopListAdapter getShopAdapter() {
        return presenter.getAdapter();
    }

    public void openShopPage(FastFoodShop shopInfo) {
        // The request id is added to the shop URL as a reqID parameter rather than sent in a
        // bundle.
        AppUtil.jumpToAppPage(this, AppUtil.appendParamForUrl(shopInfo.url, "reqID=" + requestId), 0);
    }

    /**
     * Every fast-food shop counts as visible, and the next method treats every one as enabled.
     */
    protected boolean isShopVisible(FastFoodShop shopInfo) {
        return true;
    }

    protected boolean isShopEnabled(FastFoodShop shopInfo) {
        return true;
    }

    @Override
    public void showFilters(ArrayList filterList) {
        // Tabs are built only once, and later calls are ignored while tabs exist. A null or empty
        // list leaves the filter stub hidden.
        if (filterWidget.getTabsInfo() == null) {
            if (filterList != null && filterList.size() > 0) {
                filterWidget.assembleFilter(filterList, SimpleFilterItemAdapter.class);
                filterStub.setVisibility(View.VISIBLE);
                // Raised to the top of its parent's drawing order, so it draws over the list.
                filterWidget.bringToFront();
                filterWidget.setVisibility(View.VISIBLE);
            }
        }
    }
}
