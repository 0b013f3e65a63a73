/*
 * Shows a paged list of items for one theme, identified by the id extra, under a title taken from
 * the title extra or a default string. A load starts with requestLoad, which checks the network
 * and starts a LocationHelper with a ThemeLocationCallback. requestData builds the
 * ThemeItemsRequest with page, a limit of 20, coordinates and reqID. Replies tagged 1 replace the
 * list, replies tagged 2 append to it, and currentPage tracks the next page to ask for. When
 * either search feature flag is on, a search bar is shown, and non-empty longitude and latitude
 * fields take the place of the located fix.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ProductClusterAdapter;
import com.fenvolin.qualator.buyer.request.ThemeItemsRequest;
import com.fenvolin.qualator.buyer.request.ThemeItemsResponse;
import com.fenvolin.qualator.buyer.util.FeatureFlags;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.util.LocationInfo;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.OnRetryListener;
import com.fenvolin.qualator.buyer.view.SafeClickListener;
import com.fenvolin.widget.newpulltorefresh.LoadListener;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;

import java.util.HashMap;
import java.util.Map;

public class LocalThemeItemsActivity extends BaseActivity
        implements OnRetryListener, LoadListener {

    private PullAndAutoLoadListView listView;
    private LoadingInfoView loadingView;

    private LocationHelper locationHelper;
    private ProductClusterAdapter themeAdapter;

    private String themeId;
    /**
     * Next page for load-more: it starts at 1, is reset to 1 by a successful refresh and goes up
     * by one after each non-empty page.
     */
    private int currentPage = 1;

    /**
     * Read only in requestData; used instead of the located fix only when a search flag is on and
     * both values are non-empty.
     */
    String longitude;
    String latitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themeId = getIntent().getStringExtra("id");
        String title = getIntent().getStringExtra("title");
        // An empty or missing title falls back to the recommend-page string.
        title = TextUtils.isEmpty(title) ? getString(R.string.nav_home_recommend_page) : title;

        setContentView(R.layout.nav_activity_local_theme_items);

        findViewById(R.id.goods_back).setOnClickListener(backClickListener);
        ((TextView)findViewById(R.id.goods_title)).setText(title);

        loadingView = findViewById(R.id.loadingInfoView);
        listView = findViewById(R.id.local_theme_list);
        listView.setLoadListener(this);

        loadingView.setOnRetryListener(this);

        themeAdapter = new ProductClusterAdapter(this);
        listView.setAdapter(themeAdapter);
        listView.setAutoLoadEnabled(false);

        //定位搜索框开关
        if(FeatureFlags.isLocationSearchEnabled() || FeatureFlags.isThemeSearchEnabled()) {
            findViewById(R.id.lbs_search_layout).setVisibility(View.VISIBLE);
            EditText longitudeView = findViewById(R.id.longitude_edit);
            EditText latitudeView = findViewById(R.id.latitude_edit);
            findViewById(R.id.search_btn).setOnClickListener(new SafeClickListener(new ThemeSearchClickListener(this,longitudeView,latitudeView)));
        }else{
            findViewById(R.id.lbs_search_layout).setVisibility(View.GONE);
        }

        requestLoad();

    }

    private void requestLoad() {
        // Offline, it toasts and shows the error page only if nothing is listed; no locating
        // starts, so any listed items stay.
        if (!AppUtil.hasNetWork(this)) {
            AppUtil.makeToast(this, R.string.network_exception_msg, Toast.LENGTH_SHORT).show();
            if (themeAdapter == null || themeAdapter.getCount() == 0) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.showError(true, new String[0]);
            }

            return;
        }

        // The loading animation replaces an error or empty message only when the loading view is
        // already showing; a pull refresh over a visible list leaves it hidden.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.showLoading();
        }
        // The helper is built once and reused, and each call starts locating again with the same
        // arguments.
        if (locationHelper == null) {
            locationHelper = new LocationHelper(AppUtil.getAppContext(), new ThemeLocationCallback(this));
        }
        locationHelper.startLocating(5 * 60 * 1000L, 1000);
    }

    /**
     * what == 1 asks for page 1 and what == 2 asks for currentPage. The same value tags the reply
     * for onRequestSuccess and onRequestFail.
     */
    public void requestData(boolean hasLocation, int what) {
        // A failed fix still sends the request, without located coordinates, though search
        // coordinates can still apply.
        if (!hasLocation) {
            AppUtil.makeToast(this, R.string.location_failed, Toast.LENGTH_SHORT).show();
        }
        // With currentPage at 3, what 2 asks for page 3, while what 1 always asks for page 1
        // whatever currentPage holds.
        int page = what == 1 ? 1 : currentPage;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", themeId);
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(20));

        //搜索框打开后，用定位搜索的longitude，latitude
        if((!FeatureFlags.isLocationSearchEnabled() && !FeatureFlags.isThemeSearchEnabled()) || TextUtils.isEmpty(this.longitude) || TextUtils.isEmpty(this.latitude)){
            // Located coordinates are added only when hasLocation is true and a fix is cached;
            // otherwise no lng or lat is sent.
            if(hasLocation ){
                LocationInfo info = LocationHelper.getLastLocation();
                if (info != null) {
                    params.put("lng", "" + info.longitude);
                    params.put("lat", "" + info.latitude);
                }
            }
        }else{
            //使用搜索框的经纬度
            params.put("lng", this.longitude);
            params.put("lat", this.latitude);
        }
        // reqID is added only when the inherited requestId is non-empty.
        if(!TextUtils.isEmpty(requestId)){
            params.put("reqID",requestId);
        }
        Message msg = handler.obtainMessage(what);
        new ThemeItemsRequest(this, params, msg).execute();
    }

    @Override
    public void onRetry() {
        requestLoad();
    }


    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        requestLoad();
    }

    @Override
    public void onLoadMore(PullToRefreshBase refreshView) {
        // Load-more asks for currentPage directly, with no network check and no new locating, and
        // passes true so no location toast appears.
        requestData(true, 2);
    }

    @Override
    protected void onRequestSuccess(int task, Object data) {
        ThemeItemsResponse response = (ThemeItemsResponse) data;
        // The empty view appears when nothing is listed or a refresh has no items. An empty later
        // page keeps the list.
        if ((task == 1 || themeAdapter == null || themeAdapter.getCount() == 0) && (response.items == null || response.items.size() == 0)) {
            showEmpty();
        } else {
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // Example: a refresh returning 20 items resets currentPage to 1, replaces the list and
            // scrolls it to the top, and then currentPage becomes 2. A load-more for page 2 with
            // 20 items appends them and makes it 3. An empty page 3 marks no more data and leaves
            // currentPage at 3.
            if (task == 1) {
                currentPage = 1;
                themeAdapter.setItems(response.items);
                listView.setSelection(0);
            } else if (task == 2) {
                themeAdapter.addItems(response.items);
            }
            if (response.items == null || response.items.size() == 0) {
                //没有更多数据了
                listView.onNoMoreData();

            } else {
                listView.onLoadComplete();
                currentPage++;
            }
        }
    }

    @Override
    protected void onRequestFail(int task, NetError error) {
        //如果本地没有数据，显示网络异常的界面
        if (themeAdapter == null || themeAdapter.getCount() == 0) {
            // showLoading here puts up the network error view with its retry, not a loading
            // animation, so a failure on an empty list ends on the error page.
            showLoading();
        } else {
            // Error code 11 gets the toast that adds a hint to check the network; any other code
            // gets the shorter message.
            if(error.getCode() == 11){
                AppUtil.makeToast(this, "内容加载失败，请检查网络后再试", Toast.LENGTH_SHORT).show();
            }else{
                AppUtil.makeToast(this, "内容加载失败", Toast.LENGTH_SHORT).show();
            }
            if (listView != null) {
                // A failed refresh only ends the refresh state, while a failed load-more is marked
                // as failed on the list.
                if (task == 1) {
                    listView.onLoadComplete();
                } else {
                    listView.onLoadFailed();
                }
            }
        }
    }

    private void showEmpty() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showMessageWithImage(getString(R.string.theme_is_empty), R.drawable.yhg_content_empty);
    }

    /**
     * Hides the list and shows the network error in the loading view, the same result as the
     * offline case in requestLoad.
     */
    private void showLoading() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(true, new String[0]);
    }
}
