/*
 * Lists housework services in an expandable list, grouped, and opens an order screen for a tapped
 * item. onCreate binds views through ButterKnife and shows the loading view. It then either loads
 * at once from a cached location fix or first starts locating with a HouseworkLocationCallback.
 * loadHouseworks sends a HouseworkRequest tagged 1001, and the reply comes back through
 * onRequestSuccess or onRequestFail, which switch the screen between list, empty and error states.
 * A retry reloads without locating again.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.HouseworkExpandableAdapter;
import com.fenvolin.qualator.buyer.adapter.HouseworkItemListener;
import com.fenvolin.qualator.buyer.request.housework.HouseworkRequest;
import com.fenvolin.qualator.buyer.request.housework.HouseworkResponse;
import com.fenvolin.qualator.buyer.model.housework.GoodsItem;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.util.LocationInfo;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.OnRetryListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 家务列表页
 */
public class HouseWorkListActivity extends BaseActivity implements
        HouseworkItemListener, OnRetryListener {

    /**
     * Assigned by HouseWorkListActivity$$ViewInjector during ButterKnife.inject; null before that
     * call and after reset.
     */
    @InjectView(R.id.list_service)
    ExpandableListView listService;
    @InjectView(R.id.loadingInfoView)
    LoadingInfoView loadingInfoView;

    private HouseworkExpandableAdapter houseworkAdapter = new HouseworkExpandableAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yhg_activity_housework_list);
        // Must follow setContentView so the ids can be found, and must come before initViews,
        // which uses the injected fields.
        ButterKnife.inject(this);

        initViews();
        showLoading();
        locateAndLoad();
    }

    @OnClick(R.id.btn_back)
    void onBack() {
        finish();
    }

    private void initViews() {
        listService.setAdapter(houseworkAdapter);
        loadingInfoView.setOnRetryListener(this);
        listService.setOnGroupClickListener(new GroupClickListener(this));
        houseworkAdapter.setListener(this);
    }

    @Override
    public void onItemClick(GoodsItem item) {
        MakeHouseworkOrderActivity.start(this, item);
    }

    @Override
    public void onRetry() {
        // Goes straight to the request, so a retry sends no coordinates if there is still no
        // cached fix.
        showLoading();
        loadHouseworks();
    }

    private void locateAndLoad() {
        LocationInfo lastLocation = LocationHelper.getLastLocation();
        // With no cached fix, this method only starts locating and does not load; with a fix, the
        // request goes out at once.
        if (lastLocation == null) {
            LocationHelper locationHelper = new LocationHelper(AppUtil.getAppContext(), new HouseworkLocationCallback(this));
            locationHelper.startLocating(5 * 60 * 1000L, 1000);
        } else {
            loadHouseworks();
        }
    }

    /**
     * Coordinates are sent only when a fix is cached; otherwise the request goes out without
     * lat/lng. The tag 1001 is matched again in onRequestSuccess.
     */
    final void loadHouseworks() {
        LocationInfo lastLocation = LocationHelper.getLastLocation();
        Map<String, String> params = new HashMap<>();
        if (lastLocation != null) {
            params.put("lat", String.valueOf(lastLocation.latitude));
            params.put("lng", String.valueOf(lastLocation.longitude));
        }
        Message msg = handler.obtainMessage(1001);
        new HouseworkRequest(this, params, msg).execute();
    }

    @Override
    protected void onRequestSuccess(int task, Object data) {
        super.onRequestSuccess(task, data);
        if (task == 1001) {
            HouseworkResponse response = (HouseworkResponse) data;
            // A response with at least one group is shown; a null response or zero groups shows
            // the empty message instead.
            if (response != null && response.getChildItems().size() >= 0 &&response.getGroups().size() > 0) {
                houseworkAdapter.setData(response.getChildItems(), response.getGroups());
                houseworkAdapter.notifyDataSetChanged();
                // Every group is expanded once the data is set, so a reply with 3 groups calls
                // expandGroup for 0, 1 and 2.
                for (int i = 0; i < houseworkAdapter.getGroupCount(); i++) {
                    listService.expandGroup(i);
                }
                showList();
            } else {
                showEmpty();
            }
        }
    }

    @Override
    protected void onRequestFail(int task, NetError error) {
        super.onRequestFail(task, error);
        // Any failed task shows the network-style error, passing an array that holds one null
        // custom message.
        showError(true, null);
    }

    private void showList() {
        listService.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the loading view's space in the layout, unlike the GONE that the other
        // states use.
        loadingInfoView.setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        listService.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showLoading();
    }

    private void showEmpty() {
        listService.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showMessageWithImage(getString(R.string.housework_empty), R.drawable.wdb_no_data);
    }

    private void showError(boolean network, String customMsg) {
        listService.setVisibility(View.GONE);
        loadingInfoView.setVisibility(View.VISIBLE);
        loadingInfoView.showError(network, new String[]{customMsg});
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, HouseWorkListActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing instance in the task to the front
        // and closes the activities above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

}
