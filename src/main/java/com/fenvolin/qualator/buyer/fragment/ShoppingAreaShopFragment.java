/*
 * Lists the shops of one category near a location, ten per page, with a loading view that covers
 * the list while it is empty. Requests are sent by requestShops, which in this class runs only
 * from onPullUpToRefresh and only while the view exists and the tab is visible. onLoadData and the
 * loading view's retry start loading through the list's onLoadingMore. Each answer with shops
 * appends them and advances page, an empty answer ends auto loading, and a failure shows either a
 * full error view or a toast, depending on whether shops are already listed.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.AreaShopAdapter;
import com.fenvolin.qualator.buyer.model.NearbyShopList;
import com.fenvolin.qualator.buyer.model.ReqAreaShopsParam;
import com.fenvolin.qualator.buyer.model.ResGetCityCategorySearchResult;
import com.fenvolin.qualator.buyer.util.GpsManager;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;

public class ShoppingAreaShopFragment extends TabFragment implements LoadingInfoView.RefreshListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private AreaShopAdapter adapter;
    private PullAndAutoLoadListView listView;
    private LoadingInfoView loadingView;

    private static final int PAGE_SIZE = 10;

    private String categoryId;
    private String longitude;
    private String latitude;

    /**
     * Next page to ask for. It starts at 1 and grows by one after each answer that brings shops.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            categoryId = args.getString("category_id");
            longitude = args.getString("longitude");
            latitude = args.getString("latitude");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.wdb_shopping_area_shop_fragment, container, false);
        listView = contentView.findViewById(R.id.listview);
        loadingView = contentView.findViewById(R.id.wd_loading_view);

        listView.setOnRefreshListener(this);
        loadingView.setRefreshListener(this);
        // The loading state is shown before any request is made.
        loadingView.showLoading();
        adapter = new AreaShopAdapter(getActivity());
        listView.setAdapter(adapter);

        return contentView;
    }

    public void requestShops() {
        // The full loading view only covers an empty list; later pages load with the list still
        // visible.
        if (adapter != null && adapter.getCount() == 0) showLoading();
        int  currentPage = page;
        ReqAreaShopsParam reqAreaShopsParam = new ReqAreaShopsParam();
        // The category id is sent through setCategoryName as it stands. Option 0 and the page size
        // go with every request.
        reqAreaShopsParam.setCategoryName(categoryId);
        reqAreaShopsParam.setOption(0);
        reqAreaShopsParam.setPage(currentPage);
        reqAreaShopsParam.setLimit(PAGE_SIZE);
        // The argument coordinates are used only when both strings are non-empty, and
        // Double.valueOf throws NumberFormatException if either is not a number. Otherwise the
        // last known GPS location is used, and if there is none the request goes without
        // coordinates.
        if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
            reqAreaShopsParam.setLat(Double.valueOf(latitude));
            reqAreaShopsParam.setLng(Double.valueOf(longitude));
        } else {
            GpsManager.LastKnownLocation lastKnownLocation = GpsManager.getLastKnownLocation();
            if (lastKnownLocation != null) {
                reqAreaShopsParam.setLat(lastKnownLocation.latitude);
                reqAreaShopsParam.setLng(lastKnownLocation.longitude);
            }
        }

        ClassifyService.getInstance().citywideCategorySearch(reqAreaShopsParam, new ThorLifecycleCallback<ResGetCityCategorySearchResult>(this) {
            @Override
            public void onSuccessWithLifecycle(@NonNull ThorStatus status, @Nullable ResGetCityCategorySearchResult data) {
                handleResult(status, data);
            }

            public void handleResult(@NonNull ThorStatus status, @Nullable ResGetCityCategorySearchResult data) {
                // A null response or null data counts as no shops.
                NearbyShopList nearbyShopList = data != null ? data.data : null;
                // The list stays shown if it already holds shops or the answer brings some. Only
                // an empty list with an empty answer switches to the no-data view. Example: with
                // 20 shops listed, an empty page 3 keeps page at 3 and marks auto loading
                // finished.
                if ((adapter != null && adapter.getCount() != 0)
                        || (nearbyShopList != null && nearbyShopList.shops != null && nearbyShopList.shops.size() != 0)) {
                    listView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    adapter.addShops(nearbyShopList != null ? nearbyShopList.shops : null);
                    if (nearbyShopList != null && nearbyShopList.shops != null && nearbyShopList.shops.size() != 0) {
                        listView.onRefreshComplete();
                        page++;
                    } else {
                        listView.onAutoLoadingFinish();
                    }
                } else {
                    showNoData();
                }
            }

            @Override
            public void onFailureWithLifecycle(@NonNull ThorException exception) {
                // An empty list gets the full error view with its retry. A filled list keeps its
                // rows and only shows a toast. Auto loading is paused in both cases.
                if (adapter == null || adapter.getCount() == 0) {
                    showError(exception);
                } else {
                    ToastManager.appDefaultToast(Globals.getApplication(), exception);
                }
                if (listView != null) {
                    listView.pauseAutoLoading();
                }
            }
        });
    }

    @Override
    protected void onLoadData() {
        // Only an empty list starts a load when the tab is shown, so coming back to a filled tab
        // does not reload it.
        if (adapter != null && adapter.getCount() == 0) {
            listView.onLoadingMore();
        }
    }

    @Override
    protected void onHidden() {
        //no op
    }

    @Override
    public void onRefresh() {
        // The loading view's retry ends any pull in progress and then starts loading again through
        // the list.
        listView.onRefreshComplete();
        listView.onLoadingMore();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Outside a created, visible tab the pull is simply ended. This is posted so it runs after
        // this callback returns.
        if (isViewCreated() && isUserVisible()) {
            requestShops();
        } else {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            });
        }
    }

    private void showLoading() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
    }

    private void showNoData() {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showNoData();
    }

    private void showError(ThorException exception) {
        listView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError(1, exception);
    }
}
