/*
 * Shows a paged list of mechanics near the device, 15 per request, addressed by offset. Pull-down
 * refresh resets the offset to 0 and pull-up moves it one page past the last loaded offset; both
 * go through requestLocation, which starts a LocationHelper when no location is cached and
 * otherwise calls requestMechanics, which sends the position and the offset. Responses come back
 * as request 1001, replace or append adapter rows and switch between the list, empty and error
 * views. start is the offset being requested and loadedStart the last one that succeeded.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.MessageMechanicAdapter;
import com.fenvolin.qualator.buyer.request.mechanic.MechanicListRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.util.LocationInfo;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.OnRetryListener;
import com.fenvolin.widget.newpulltorefresh.LoadListener;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MechanicListFragment extends BaseFragment implements OnRetryListener, LoadListener {

    @InjectView(R.id.listView)
    PullAndAutoLoadListView listView;

    @InjectView(R.id.loadingInfoView)
    LoadingInfoView loadingInfoView;

    /**
     * Created in onCreate and not with the view, so the same adapter and its rows are reused if
     * the view is created again.
     */
    MessageMechanicAdapter adapter;

    /**
     * Offset of the request in flight; 0 means a refresh whose rows replace the current ones.
     */
    private int start = 0;
    /**
     * Offset of the last successful response, which pull-up builds on.
     */
    private int loadedStart = 0;

    /**
     * True until showContent runs; requestMechanics shows the loading view only while it is true.
     */
    protected boolean loading = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(2130903071, container, false);
        ButterKnife.inject(this, v);
        return v;
    }

    protected void showErrorInfo(boolean showButton, String errMsg) {
        listView.setVisibility(View.INVISIBLE);
        loadingInfoView.showError(showButton, new String[]{errMsg});
        loadingInfoView.setVisibility(View.VISIBLE);
    }

    protected void showContent() {
        loading = false;
        listView.setVisibility(View.VISIBLE);
        loadingInfoView.setVisibility(View.INVISIBLE);
    }

    protected void showLoading() {
        listView.setVisibility(View.INVISIBLE);
        loadingInfoView.showLoading();
        loadingInfoView.setVisibility(View.VISIBLE);
    }

    protected void showEmpty() {
        listView.setVisibility(View.INVISIBLE);
        loadingInfoView.showNoData();
        loadingInfoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MessageMechanicAdapter();
    }

    @Override
    public void onRetry() {
        //初次加载失败
        listView.completeRefresh();
        // Retry goes through the list's own refresh rather than requesting directly.
        listView.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingInfoView.setOnRetryListener(this);
        listView.setLoadListener(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new MechanicScrollListener(this));
        // The first load starts from the list's refresh, not from a direct call to
        // requestMechanics.
        listView.refresh();
    }

    /**
     * 请求位置信息
     */
    private void requestLocation() {
        LocationInfo info = LocationHelper.getLastLocation();
        // With no cached location a LocationHelper is started, and its result goes to a
        // LocationCallback built with this fragment; only a cached location leads straight to
        // requestMechanics here.
        if (info == null) {
            LocationHelper helper = new LocationHelper(AppUtil.getAppContext(), new LocationCallback(this));
            helper.start(5 * 60 * 1000L, 1000);
        } else {
            requestMechanics();
        }

    }

    /**
     * 加载技师列表
     */
    final void requestMechanics() {
        Map<String, String> params = new HashMap<>();
        // The location is read again here, and without one the request still goes out, just
        // without the position parameters.
        LocationInfo info = LocationHelper.getLastLocation();
        if (info != null) {
            // lnglat puts longitude first, for example 120.1,30.2, and is sent alongside the
            // separate lng and lat values.
            params.put("lnglat", info.longitude + "," + info.latitude);
            params.put("lng", String.valueOf(info.longitude));
            params.put("lat", String.valueOf(info.latitude));
        }
        params.put("start", String.valueOf(start));
        params.put("limit", String.valueOf(15));
        Message message = requestHandler.obtainMessage(1001);
        MechanicListRequest request = new MechanicListRequest(getActivity(), params, message);
        request.execute();
        // The loading view appears only before content has ever been shown.
        if (loading) {
            showLoading();
        }
    }

    @Override
    protected void onRequestSuccess(int requestNo, Object response) {
        super.onRequestSuccess(requestNo, response);
        if (requestNo == 1001) {
            ArrayList list = (ArrayList) response;
            if (list != null) {
                // Offset 0 replaces the rows and any other offset appends to them.
                if (start == 0) {
                    adapter.setItems(list);
                } else {
                    adapter.addItems(list);
                }
                if (adapter.getCount() == 0) {
                    showEmpty();
                } else {
                    showContent();
                }
                // A page shorter than 15 means no more rows; for example 9 rows returned at start
                // 30 stops further auto-loading.
                if (list.size() < 15) {
                    listView.setNoMoreData();
                } else {
                    listView.completeRefresh();
                }
                // Only a successful response moves loadedStart, so a failed pull-up retries the
                // same offset.
                loadedStart = start;
            } else {
                // A null list keeps any existing rows; the error view appears only when there is
                // nothing to show.
                listView.completeRefresh();
                if (adapter.getCount() == 0) {
                    showErrorInfo(true, null);
                } else {
                    showContent();
                }
            }
        }
    }

    @Override
    protected void onRequestFail(int requestNo, NetError error) {
        super.onRequestFail(requestNo, error);
        if (requestNo == 1001) {
            if (adapter.getCount() == 0) {
                showErrorInfo(true, null);
            } else {
                showContent();
            }
            // The indicator to stop depends on the list's current mode: pull-from-start ends a
            // refresh and auto-load marks the load-more as failed.
            if (listView.getCurrentMode() == com.fenvolin.widget.newpulltorefresh.Mode.PULL_FROM_START) {
                listView.completeRefresh();
            } else if (listView.getCurrentMode() == com.fenvolin.widget.newpulltorefresh.Mode.AUTO_LOAD) {
                listView.failLoadMore();
            }
            if (error.getCode() == 11) {
                AppUtil.makeToast(getActivity(), 2131362032, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPullDownRefresh(PullToRefreshBase refreshView) {
        // The loading view covers only an empty list; with rows present the list's own indicator
        // shows the refresh.
        if (adapter.getCount() == 0) {
            showLoading();
        }
        start = 0;
        requestLocation();
    }

    @Override
    public void onPullUpLoadMore(PullToRefreshBase refreshView) {
        if (adapter.getCount() == 0) {
            showLoading();
        }
        // For example, after a successful load at start 0, the next request sends start 15.
        start = loadedStart + 15;
        requestLocation();
    }
}
