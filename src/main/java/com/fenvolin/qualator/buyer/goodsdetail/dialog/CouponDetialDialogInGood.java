/*
 * Dialog listing coupons for one shop item in a pull-to-refresh list that can also load further
 * pages. onViewCreated reads the shop and item ids, connects a CouponPresenter to the shared
 * CouponAdapter and to this dialog as listener, and starts a refresh at once. The presenter
 * reports back through showList, hideList and the load callbacks, which end the refresh indicator
 * and switch between the list and the empty text. Tapping a coupon asks the presenter to receive
 * it, but only while a network is available.
 */
package com.fenvolin.qualator.buyer.goodsdetail.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.adapter.CouponAdapter;
import com.fenvolin.qualator.buyer.goodsdetail.presenter.CouponPresenter;
import com.fenvolin.qualator.buyer.goodsdetail.model.CouponInfoInGood;
import com.fenvolin.qualator.buyer.network.NetworkUtil2;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;

public class CouponDetialDialogInGood extends DetailPageDialogInGood implements CouponAdapter.CouponClickListener, CouponPresenter.CouponListener, PullToRefreshBase.OnPullRefreshListener {
    private PullAndAutoLoadListView listView;

    private CouponAdapter adapter;
    private CouponPresenter presenter;
    private LinearLayout blankView;
    private LinearLayout loadingView;
    private Button cancelButton;
    private Button refreshButton;
    private TextView emptyText;
    private CouponInfoInGood selectedCoupon;
    private String shopId;
    private String itemId;
    private Bundle arguments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.view_detail_dialog_coupon, null);
        listView = (PullAndAutoLoadListView) v.findViewById(R.id.coupon_listview);
        blankView = (LinearLayout) v.findViewById(R.id.coupon_blank_listview);
        loadingView = (LinearLayout) v.findViewById(R.id.coupon_loading_listview);
        cancelButton = (Button) v.findViewById(R.id.cancel_button);
        refreshButton = (Button) v.findViewById(R.id.refresh_button);
        emptyText = (TextView) v.findViewById(R.id.no_coupon_txt);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be set with shop_id and item_id before the view is created; a null Bundle
        // throws here, because it is read without a check.
        arguments = getArguments();
        shopId = arguments.getString("shop_id");
        itemId = arguments.getString("item_id");
        // The presenter and the list are given the same adapter instance.
        adapter = new CouponAdapter(getContext(), this);
        presenter = new CouponPresenter(shopId, itemId);
        presenter.setCouponListener(this);
        presenter.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.AUTO_LOAD);
        listView.setAdapter(adapter);
        listView.startRefresh();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view replaces the list and the blank view until onLoadFinished or
                // onLoadFailed calls updateEmptyState.
                showLoadingView();
                presenter.refresh();
            }
        });
    }


    /**
     * When offline, shows the entry at index 5 of the coupon status string array as a toast and
     * does nothing else, so that array needs at least six entries. When online, stores the coupon
     * in selectedCoupon and passes it to the presenter.
     */
    @Override
    public void onClick(CouponInfoInGood coupon) {
        if (!NetworkUtil2.isNetworkAvailable(getContext())) {
            String[] array = AppUtil.getAppContext().getResources().getStringArray(R.array.wdb_wei_shop_coupon_toast_status);
            ToastManager.appDefaultToast(getActivity(), array[5]);
        } else {
            selectedCoupon = coupon;
            presenter.receiveCoupon(coupon);
        }
    }

    public void showLoading() {
        showLoadingView();
    }

    @Override
    public void showList() {
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideList() {
        listView.setVisibility(View.GONE);
    }

    /**
     * Does nothing; the loading view is switched on by showLoading or by the refresh button
     * instead.
     */
    @Override
    public void onLoadStart() {

    }

    /**
     * Ends the refresh indicator, shows the has-more or no-more state based on hasMore, then picks
     * the list or the empty text from what the adapter holds.
     */
    @Override
    public void onLoadFinished(boolean hasMore) {
        listView.onRefreshComplete();
        if (hasMore) {
            listView.showHasMore();
        } else {
            listView.showNoMore();
        }
        updateEmptyState();
    }

    /**
     * A failed load also ends the indicator and reruns the empty check, so an empty adapter leads
     * to the empty text.
     */
    @Override
    public void onLoadFailed(boolean isRefresh) {
        listView.onRefreshComplete();
        updateEmptyState();
    }

    @Override
    public void onComplete() {
    }

    /**
     * Hides the list and the blank view and shows the loading view; emptyText is left as it was.
     */
    private void showLoadingView() {
        listView.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs after every finished or failed load. An empty adapter shows emptyText and hides the
     * list; otherwise the reverse. The blank and loading views are hidden in both cases. Example:
     * a refresh that returns 0 coupons leaves emptyText visible and the list gone.
     */
    private void updateEmptyState() {
        if (adapter.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        blankView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        presenter.refresh();
    }

    /**
     * If the adapter already holds items, a pull-up loads the next page. If the adapter is null or
     * empty, it refreshes from the start and shows the loading view. Example: with 0 coupons the
     * pull-up calls refresh, not loadMore.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (adapter != null && adapter.getCount() > 0) {
            presenter.loadMore();
        } else {
            presenter.refresh();
            showLoading();
        }
    }
}
