/*
 * Shows a shop's coupon list in a detail-page dialog and lets the buyer claim a coupon.
 * onViewCreated builds a CouponPresenter for the shop_id argument and wires the presenter, the
 * CouponAdapter and the pull-to-refresh list together, then starts the first load. Pull gestures
 * and the refresh button call the presenter, which reports back through the CouponView methods.
 * Those methods switch the dialog between the list, a loading view, a blank view on failure and a
 * no-coupon text.
 */
package com.fenvolin.qualator.buyer.dialog.detailpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.CouponAdapter;
import com.fenvolin.qualator.buyer.model.CouponInfo;
import melrelor.network.NetworkUtils;
import com.fenvolin.qualator.buyer.presenter.CouponPresenter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;

/**
 * 优惠券列表
 *
 */
public class CouponDetialDialog extends DetailPageDialog implements CouponAdapter.OnCouponClickListener,
        CouponPresenter.CouponView,PullToRefreshBase.OnRefreshListener2{

    private CouponAdapter adapter;
    CouponPresenter presenter;
    private Bundle bundle;
    private PullAndAutoLoadListView listView;
    private Button cancelButton;
    private Button refreshButton;
    private LinearLayout loadingView;
    private LinearLayout blankView;
    private String shopId;
    private TextView noCouponText;
    private CouponInfo couponInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_detail_dialog_coupon, null);
        listView = rootView.findViewById(R.id.coupon_listview);
        blankView = rootView.findViewById(R.id.coupon_blank_listview);
        loadingView = rootView.findViewById(R.id.coupon_loading_listview);
        cancelButton = rootView.findViewById(R.id.cancel_button);
        refreshButton = rootView.findViewById(R.id.refresh_button);
        noCouponText = rootView.findViewById(R.id.no_coupon_txt);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold "shop_id" before the dialog is shown, because getArguments
        // returns null when none were set.
        bundle = getArguments();
        shopId = bundle.getString("shop_id");
        adapter = new CouponAdapter(getActivity(), this);
        presenter = new CouponPresenter(shopId);
        // The presenter gets this view and the adapter before the list is bound, so the load that
        // setRefreshing starts has somewhere to report to and to fill.
        presenter.setView(this);
        presenter.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // In AUTO_LOAD mode, reaching the end of the list calls onPullUpToRefresh, which chooses
        // between a fresh load and the next page.
        listView.setMode(PullToRefreshBase.Mode.AUTO_LOAD);
        listView.setAdapter(adapter);
        listView.setRefreshing();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces a failure screen with the loading view until the presenter reports the
                // result of the reload.
                showLoadingView();
                presenter.refresh();
            }
        });
    }

    @Override
    public void onClick(CouponInfo couponInfo) {
        WDUT.commitClickEvent("item_youhuiquan_lingqu");    //优惠券详情领取点击
        // With no network the claim is not sent, and a fixed entry from the coupon status string
        // array is shown as a toast instead.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            String[] toastMsgs = AppUtil.getAppContext().getResources().getStringArray(R.array.wdb_wei_shop_coupon_toast_status);
            AppUtil.makeToast(getActivity(), toastMsgs[5], Toast.LENGTH_SHORT).show();
            return;
        }
        this.couponInfo = couponInfo;
        presenter.requestCoupon(couponInfo);
    }

    public void showLoading() {
        showLoadingView();
    }

    @Override
    public void showListView() {
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideListView() {
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFailed(boolean hasMore) {
        // With more pages pending only the refresh indicator is closed; otherwise auto-loading is
        // paused. In both cases the blank view then replaces the list.
        if (hasMore) {
            listView.onRefreshComplete();
        } else {
            listView.pauseAutoLoading();
        }
        showBlankView();
    }

    @Override
    public void onLoadSucceeded(boolean hasMore) {
        // When hasMore is true only the auto-load footer is finished; otherwise the whole refresh
        // is completed.
        if (hasMore) {
            listView.onAutoLoadingFinish();
        } else {
            listView.onRefreshComplete();
        }
        refreshEmptyState();
    }

    @Override
    public void onLoadFinish() {

    }

    private void showBlankView(){
        listView.setVisibility(View.GONE);
        blankView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

     final void showLoadingView() {
        listView.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    private void refreshEmptyState() {
        // An empty successful result shows the no-coupon text, while the blank view is kept for
        // failures.
        if (adapter.isEmpty()) {
            noCouponText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noCouponText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        blankView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        presenter.refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        // If the end is reached with nothing loaded, for example after a failed first load, the
        // load restarts from the first page; otherwise the next page is requested.
        if(adapter==null || adapter.getCount()<=0){
            presenter.refresh();
            showLoading();
        }else{
            presenter.loadMore();
        }
    }
}
