/*
 * Shows a paged list of manicure services, filtered by server-supplied tabs and the user's last
 * known location. A pull-down refresh on an empty list first checks for a location, starting a
 * locate if there is none. Otherwise it loads the filter tabs (request 1002) and page 1 (request
 * 1003); other pull-downs reload only page 1, and onLoadMore asks for the next page (request
 * 1001). Responses come back through onDataLoaded or onLoadError by request code. Changing a
 * filter rebuilds the filter map, cancels the running page request and empties the list before
 * restarting the refresh.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.account.UserManager;
import com.fenvolin.qualator.buyer.adapter.ManicureAdapter;
import com.fenvolin.qualator.buyer.model.manicure.FilterOption;
import com.fenvolin.qualator.buyer.request.manicure.FilterTabRequest;
import com.fenvolin.qualator.buyer.request.manicure.FilterTabResponse;
import com.fenvolin.qualator.buyer.request.manicure.ManicureListRequest;
import com.fenvolin.qualator.buyer.request.manicure.ManicureListResponse;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.util.LocationInfo;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget.FilterItem;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget.OnFilterItemChangeListener;
import com.fenvolin.qualator.buyer.widget.filter.FilterWidget.TabInfo;
import com.fenvolin.qualator.buyer.widget.filter.SimpleFilterItemAdapter;
import com.fenvolin.widget.newpulltorefresh.LoadListener;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 美甲列表页面
 */
public class ManicureActivity extends TitleBarActivity implements
        OnFilterItemChangeListener, LoadListener {

    @InjectView(R.id.list_manicure) PullAndAutoLoadListView mListView;
    @InjectView(R.id.filter_container) FilterWidget filterWidget;
    @InjectView(R.id.filter_stub) View filterStub;

    /**
     * Current filter choices, copied into every page request and rebuilt from scratch on each
     * filter change.
     */
    private HashMap filterParams = new HashMap<String, String>();
    private ManicureAdapter manicureAdapter;
    private ManicureListRequest currentRequest;
    /**
     * Next page to request, starting at 1. It goes up after each non-empty page and returns to 1
     * on a filter change or a page-1 refresh result.
     */
    private int currentPage = 1;

    /**
     * Maps each tab option to its list of item options, kept in the order the response map holds
     * them.
     */
    private LinkedHashMap filterTabs;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.inject(this);
        initViews();
        mListView.setPullLoadEnabled(false);
    }

    private void initViews() {
        setTitleBarText(R.string.string_manicure_list_title);
        mListView.setOnLoadListener(this);

        manicureAdapter = new ManicureAdapter(this);
        mListView.setAdapter(manicureAdapter);
        filterWidget.setFilterItemChangeListener(this);
    }

    @Override protected View createHeaderView(ViewGroup parent) {
        return View.inflate(this, R.layout.listview_header_banner, null);
    }

    @Override protected boolean isAutoLoadEnabled() {
        return false;
    }

    @Override protected List createDataList() {
        return null;
    }

    /**
     * Keeps only entries whose value differs from their key. A key mapped to itself, such as
     * category to "category", counts as no filter and is left out.
     */
    @Override public void onItemChange(Map map) {
        filterParams.clear();
        for (String key : (Set<String>) map.keySet()) {
            if (!key.equals(map.get(key))) {
                filterParams.put(key, map.get(key));
            }
        }
        // Cancelling the running page request keeps its result from showing under the new filters,
        // because onDataLoaded skips cancelled responses.
        if (currentRequest != null) {
            currentRequest.cancel();
        }
        currentPage = 1;
        showLoading();
        // With the adapter empty, onPullDownRefresh takes the checkLocationThenLoad path rather
        // than a plain page-1 reload.
        manicureAdapter.clearItems();
        mListView.onRefreshComplete();
        mListView.startRefresh();
    }

    @Override protected void onPageReset(int pageState) {
    }

    @Override protected boolean shouldLoadOnStart() {
        return true;
    }

    @Override protected void onDataCleared() {
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open filter panel. The activity handles back normally only when
        // dismissFilter reports nothing to close.
        if (keyCode == KeyEvent.KEYCODE_BACK && filterWidget.dismissFilter()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns each tab option into a tab whose key and value are both the option's value, with that
     * tab's item options as its filter items in list order.
     */
    private void buildFilterTabs() {
        List<TabInfo> tabInfos = new ArrayList<TabInfo>();
        for (FilterOption tab : (Set<FilterOption>) filterTabs.keySet()) {
            ArrayList<FilterOption> tabFilters = (ArrayList<FilterOption>) filterTabs.get(tab);
            TabInfo tabInfo = new TabInfo();
            tabInfo.tabKey = tab.value;
            tabInfo.tabValue = tab.value;
            tabInfo.tabDisplayName = tab.name;
            List<FilterItem> filterItems = new ArrayList<FilterItem>();
            for (FilterOption filterOption : tabFilters) {
                FilterItem filterItem = new FilterItem();
                filterItem.value = filterOption.value;
                filterItem.displayName = filterOption.name;
                filterItem.selectedName = filterOption.selectedName;
                filterItems.add(filterItem);
            }
            tabInfo.items = filterItems;
            tabInfos.add(tabInfo);
        }

        filterWidget.assembleFilter(tabInfos, SimpleFilterItemAdapter.class);
        filterWidget.setVisibility(View.VISIBLE);
    }

    final void requestFilterTabs() {
        Message message = handler.obtainMessage(1002);
        FilterTabRequest filterTabRequest = new FilterTabRequest(this, null, message);
        filterTabRequest.execute();
    }

    /**
     * With no last known location, it starts a locate through LocationCallback and requests
     * neither tabs nor page 1 here. With a location, both requests go out at once.
     */
    private void checkLocationThenLoad() {
        if (LocationHelper.getLastLocation() == null) {
            LocationHelper locationHelper = new LocationHelper(AppUtil.getAppContext(),
                    new LocationCallback(this));
            locationHelper.startLocate(300000L, 1000);
        }else{
            requestFilterTabs();
            requestPage(1003, 1);
        }
    }

    private void requestPage(int type, int currentPage) {
        // The loading view replaces the list only when no rows are shown yet, so refreshes and
        // load-more over existing rows keep them visible.
        if (manicureAdapter != null && manicureAdapter.getCount() == 0) {
            showLoading();
        }
        Message message = handler.obtainMessage(type);
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("pageSize", String.valueOf(50));
        param.put("currentPage", String.valueOf(currentPage));
        // Location and phone are optional; they are sent only when a last location exists or the
        // user is logged in.
        LocationInfo locationInfo = LocationHelper.getLastLocation();
        if (locationInfo != null) {
            param.put("lat", String.valueOf(locationInfo.latitude));
            param.put("lng", String.valueOf(locationInfo.longitude));
        }
        if (UserManager.isLogin(this)) {
            param.put("cellphone", UserManager.getUserInfo(this).phone);
        }
        if (filterParams != null) {
            for (String key : (Set<String>) filterParams.keySet()) {
                param.put(key, (String) filterParams.get(key));
            }
            // A chosen category is also sent under item, so category=3 adds item=3.
            if (param.containsKey("category")) {
                param.put("item", param.get("category"));
            }
        }
        // Kept so that a filter change can cancel it.
        this.currentRequest = new ManicureListRequest(this, param, message);
        this.currentRequest.execute();
    }

    @Override
    protected void onDataLoaded(int requestCode, Object response) {

        switch (requestCode) {
            // The filterStub is shown even when the tab response is null or holds no tabs.
            case 1002:
                FilterTabResponse filterTabResponse = (FilterTabResponse) response;
                if (filterTabResponse != null) {
                    filterTabs = filterTabResponse.getFilterTabs();
                    if (filterTabs != null) {
                        buildFilterTabs();
                    }
                }
                filterStub.setVisibility(View.VISIBLE);
                break;
            case 1001:
            case 1003:
                ManicureListResponse manicureListResponse = (ManicureListResponse) response;
                // Cancelled responses are dropped, but a null response is still handled as a
                // failure.
                if (manicureListResponse == null || !manicureListResponse.isCancelled()) {

                    // A page-1 refresh result resets the counter before the checks below use it.
                    if (requestCode == 1003) {
                        currentPage = 1;
                    }

                    if (manicureListResponse == null) {
                        //请求结果出错
                        AppUtil.makeToast(this, R.string.request_data_fail, Toast.LENGTH_SHORT).show();
                        if (requestCode == 1003) {
                            mListView.onRefreshComplete();
                        } else {
                            mListView.onLoadMoreFailed();
                        }
                        // The full error view is shown only on the first page; a failed later page
                        // keeps the rows already shown.
                        if (currentPage == 1) {
                            showError(true, null);
                        }
                    } else {
                        ArrayList servicePlaces = manicureListResponse.getList();
                        if (servicePlaces != null && servicePlaces.size() != 0) {
                            // The first page replaces the rows and scrolls to the top; later pages
                            // are appended.
                            if (currentPage == 1) {
                                showContent();
                                manicureAdapter.setItems(servicePlaces);
                                mListView.setSelection(0);
                            }else{
                                manicureAdapter.addItems(servicePlaces);
                            }

                            if (servicePlaces != null
                                    && servicePlaces.size() > 0) {
                                mListView.onRefreshComplete();
                            } else {
                                mListView.onNoMoreData();
                            }
                            // Advances to the next page. After a page-1 refresh, currentPage
                            // becomes 2, so the next load-more asks for page 2.
                            currentPage++;
                        } else {
                            //空结果
                            if (currentPage == 1) {
                                // An empty first page shows the empty view, while an empty later
                                // page only marks the end of the list.
                                showEmpty();
                            }
                            mListView.onNoMoreData();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors the null-response path in onDataLoaded, but chooses the error view by whether the
     * adapter is empty rather than by currentPage.
     */
    @Override protected void onLoadError(int requestCode, NetError error) {

        switch (requestCode) {
            case 1002:
                // A failed tab request hides the filterStub.
                filterStub.setVisibility(View.GONE);
                break;
            case 1001:
            case 1003:
                AppUtil.makeToast(this, R.string.request_data_fail, Toast.LENGTH_SHORT).show();
                if (requestCode == 1003) {
                    mListView.onRefreshComplete();
                } else {
                    mListView.onLoadMoreFailed();
                }
                if (manicureAdapter.getCount() == 0) {
                    showError(true, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ends any refresh in progress before starting a new one.
     */
    @Override public void onRetry() {
        mListView.onRefreshComplete();
        mListView.startRefresh();
    }

    /**
     * The loading, empty and error views each hide the list before the base call; showContent
     * shows the list again after it.
     */
    @Override protected void showLoading() {
        mListView.setVisibility(View.GONE);
        super.showLoading();
    }

    @Override protected void showEmpty() {
        mListView.setVisibility(View.GONE);
        super.showEmpty();
    }

    @Override protected void showError(boolean showError, String errorTip) {
        mListView.setVisibility(View.GONE);
        super.showError(showError, errorTip);
    }

    @Override protected void showContent() {
        super.showContent();
        mListView.setVisibility(View.VISIBLE);
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ManicureActivity.class);
        // Brings back an existing list screen and closes those above it, instead of starting a
        // second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * An empty list goes through the location check, which also reloads the filter tabs; otherwise
     * only page 1 is reloaded, with code 1003.
     */
    @Override public void onPullDownRefresh(PullToRefreshBase refreshView) {
        if (manicureAdapter != null && manicureAdapter.getCount() <= 0) {
            checkLocationThenLoad();
        }else{
            requestPage(1003, 1);
        }
    }

    /**
     * Asks for currentPage, which already points one past the last page received.
     */
    @Override public void onLoadMore(PullToRefreshBase refreshView) {
        requestPage(1001, currentPage);
    }

}
