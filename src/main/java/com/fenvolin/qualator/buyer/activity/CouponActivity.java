/*
 * Shows a shop's coupon list for choosing one, driven by a CouponPresenter built from the intent's
 * shop_id extra. The presenter is created and attached in addPresenters and receives the adapter
 * in onCreate, so both must have run before any list callback arrives. Pull refresh, auto
 * load-more and retry all go to the presenter, which reports back through the CouponView methods
 * that switch the screen between loading, content and error states. Picking a coupon puts up a
 * blocking dialog while the presenter handles the selection, and onCleanup closes it.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.CouponAdapter;
import com.fenvolin.qualator.buyer.adapter.CouponSelectListener;
import com.fenvolin.qualator.buyer.presenter.CouponPresenter;
import com.fenvolin.qualator.buyer.presenter.CouponView;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.model.CouponInfo;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.widget.newpulltorefresh.LoadListener;
import com.fenvolin.widget.newpulltorefresh.LoadMode;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;

import java.util.List;

public class CouponActivity extends AbstractBaseViewActivity implements CouponSelectListener, CouponView, LoadListener {

    CouponPresenter couponPresenter;
    private PullAndAutoLoadListView listView;
    private CouponAdapter couponAdapter;
    @Override
    protected void addPresenters(List presenters) {
        // A missing shop_id extra reaches the presenter as null, since getStringExtra returns null
        // for an absent key.
        couponPresenter = new CouponPresenter(getIntent().getStringExtra("shop_id"));
        presenters.add(couponPresenter);
        couponPresenter.attachView(this);
    }

    @Override protected boolean isSwipeEnabled() {
        return false;
    }

    @Override protected List getDataList() {
        return null;
    }

    @Override protected void onDataChanged(int dataCount) {

    }

    @Override protected boolean isNetworkRequired() {
        return true;
    }

    @Override protected void onReload() {

    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on listView having been assigned in createContentView and couponPresenter in
        // addPresenters before this point; if either is still null, this method fails here.
        listView.setLoadListener(this);
        listView.setLoadMode(LoadMode.AUTO_LOAD);
        couponAdapter = new CouponAdapter(this);
        couponPresenter.setAdapter(couponAdapter);
        listView.setAdapter(couponAdapter);
    }

    @Override protected View createContentView(ViewGroup parent) {
        View view = View.inflate(this, R.layout.coupon_list, null);
        listView = view.findViewById(R.id.listView);
        setTitle(R.string.choose_coupon);
        return view;
    }

    @Override
    public void onRetry() {
        // Without network, checkNetwork toasts and may show the error page, and no refresh is
        // sent.
        if(checkNetwork()){
            showLoadingState();
            couponPresenter.refresh();
        }
    }

    /**
     * Hides the list so only the base loading state is visible; onShowError hides it as well, and
     * onShowContent makes it visible again.
     */
    @Override public void showLoadingState(){
        super.showLoadingState();
        listView.setVisibility(View.GONE);
    }

    public void reloadView() {
        showLoadingState();
    }

    @Override public void onShowContent() {
        super.showContent();
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShowError() {
        super.showError();
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onComplete() {
        super.finishLoading();
    }

    @Override
    public void setLoadMoreState(boolean load_more) {
        if (load_more) {
            listView.onLoadComplete();
        } else {
            listView.onLoadFailed();
        }

    }

    @Override
    public void setRefreshState(boolean refresh) {
        if (refresh) {
            listView.onNoMoreData();
        } else {
            listView.onLoadComplete();
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        couponPresenter.refresh();
    }

    @Override
    public void onLoadMore(PullToRefreshBase refreshView) {
        // With items already listed it asks for the next page; with none, or no adapter yet, it
        // starts over with a refresh and switches to the loading state.
        if (couponAdapter != null && couponAdapter.getCount() > 0) {
            couponPresenter.loadMore();
        } else {
            couponPresenter.refresh();
            reloadView();
        }
    }

    private boolean checkNetwork() {
        boolean hasNetWork = AppUtil.hasNetWork(this);
        // The toast appears on every offline check, but the error page replaces the list only when
        // nothing is listed, so items already shown stay visible.
        if (!hasNetWork) {
            AppUtil.makeToast(this, R.string.network_exception_msg, Toast.LENGTH_SHORT).show();
            //没数据的时候展现网络错误界面
            if(couponAdapter == null || couponAdapter.getCount() == 0){
                onShowError();
            }
        }
        return hasNetWork;
    }

    @Override
    public void onCouponSelected(CouponInfo info) {
        // The non-cancelable dialog covers the screen before selectCoupon runs and stays until
        // dismissDialog is called.
        showDialog();
        couponPresenter.selectCoupon(info);
    }

    private LoadingDialog progressDialog;

    /**
     * The dialog is built once and reused until dismissDialog drops it; touches outside and the
     * back key cannot close it, so only code can dismiss it.
     */
    private void showDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setOnDismissListener(new CouponDialogDismissListener(this));
            progressDialog.setMessage("");
        }
        progressDialog.show();
    }

    private void dismissDialog() {
        // Clearing the reference after dismiss makes the next showDialog build a fresh dialog; a
        // dialog that is not showing keeps its reference.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onCleanup() {
        dismissDialog();
    }
}
