/*
 * Shows a shop's coupon list with pull-to-refresh and auto-load paging, and lets the user claim a
 * coupon. addPageModels builds the CouponModel from the shop id. onCreate then wires the list view
 * and adapter to that model. The model reports back through the Callback methods, which switch
 * between loading, content, error and empty views and pause auto-loading when no more pages exist.
 * Claiming shows a blocking dialog. If no user id is stored, it starts login with a Messenger
 * whose handler retries the claim for the remembered coupon once login answers.
 */
package com.fenvolin.qualator.buyer.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.account.MessageHelper;
import com.fenvolin.qualator.buyer.activity.AbstractBaseViewActivity;
import com.fenvolin.qualator.buyer.adapter.CouponAdapter;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.model.CouponInfo;
import melrelor.network.NetworkUtils;
import com.fenvolin.qualator.buyer.pagemodel.CouponModel;
import com.fenvolin.qualator.buyer.pagemodel.PageModel;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.widget.titlemenu.TitleMenuItem;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;

import java.util.List;

/**
 * 店铺优惠券
 */
public class CouponActivity extends AbstractBaseViewActivity implements CouponAdapter.OnCouponSelectListener, CouponModel.Callback,
        PullToRefreshBase.OnRefreshListener2 {


    private PullAndAutoLoadListView listView;
    private CouponAdapter couponAdapter;
    private CouponModel couponModel;

    /**
     * The handler runs on the main looper, so the login reply reaches couponModel on the UI
     * thread. The Messenger below wraps it so the login flow can send messages back here.
     */
    private Handler handler = new CouponMessageHandler(Looper.getMainLooper());
    /*消息通道 监听登录消息*/
    private Messenger messenger = new Messenger(handler) ;
    private LoadingDialog loadingDialog;
    private CouponInfo selectedCoupon;

    @Override
    protected void addPageModels(List<PageModel> list) {
        // Shop id precedence: the Intent extra is the default. When pageParams exists, its "id"
        // replaces it even if that is null, and a non-null "shop_id" wins over both. Example:
        // {id=7, shop_id=9} gives 9, and {id=7} gives 7.
        Intent intent = getIntent();
        String shopId = intent.getStringExtra("shop_id");
        if(pageParams != null){
            shopId = pageParams.get("id");
            if(pageParams.get("shop_id") != null){
                shopId = pageParams.get("shop_id");
            }
        }
        couponModel = new CouponModel(shopId, this);
        list.add(couponModel);
        couponModel.setCallback(this);//this类继承自CouponModel的接口
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // listView and couponModel are used right after super.onCreate, so createContentView and
        // addPageModels must already have assigned them by this point.
        super.onCreate(savedInstanceState);

        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.AUTO_LOAD);

        couponAdapter = new CouponAdapter(this, this);
        // The model fills this adapter, so the same instance must go to both the model and the
        // list view.
        couponModel.setAdapter(couponAdapter);//adater数据回传
        listView.setAdapter(couponAdapter);
        listView.setRefreshing();
    }

    @Override
    protected View createContentView(ViewGroup rootView) {
        View container = View.inflate(this, R.layout.wdb_activity_courtesycard, null);
        listView = container.findViewById(R.id.coupon_listview);
        setHeaderTitle(R.string.wdb_coupon_activity_title);
        return container;
    }

    @Override
    protected boolean isMenuEnabled() {
        return false;
    }

    @Override
    protected List<TitleMenuItem> getMenuItems() {
        return null;
    }

    @Override
    protected void onMenuItemClick(int position) {
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }

    @Override
    protected void onBackClick() {

    }

    @Override
    public void onStartLoad() {
        // When the network is missing, checkNetwork has already shown a toast and possibly the
        // error view. Otherwise the pull indicator is ended and scrolling during refresh is turned
        // off.
        if (!checkNetwork()) {
        } else {
            listView.onRefreshComplete();
            listView.setScrollingWhileRefreshingEnabled(false);
        }
    }

    @Override
    public void showLoadingView() {
        super.showLoadingView();
        listView.setVisibility(View.GONE);
    }

    public void hideListView() {
        showLoadingView();
    }

    @Override
    public void onShowContent() {
        super.showContentView();
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShowNetworkError() {
        super.showNetworkErrorView();
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onShowEmpty() {
        super.showEmptyView();
    }

    @Override
    public void onRefreshComplete(boolean hasMore) {
        // When more pages exist, only the pull indicator ends. Otherwise auto-loading is paused,
        // so reaching the bottom no longer requests another page.
        if (hasMore) {
            listView.onRefreshComplete();
        } else {
            listView.pauseAutoLoading();
        }
    }

    @Override
    public void onLoadMoreComplete(boolean hasMore) {
        if(hasMore) {
            listView.onAutoLoadingFinish();
        } else {
            listView.pauseAutoLoading();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        couponModel.refresh();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // With no adapter or no rows, a pull-up acts as the first load: it refreshes and shows the
        // loading view, which hides the list. Otherwise it fetches the next page.
        if (couponAdapter == null || couponAdapter.getCount() <= 0) {
            couponModel.refresh();
            hideListView();
        } else {
            couponModel.loadMore();
        }
    }

    private boolean checkNetwork() {
        if (AppUtil.hasNetWork(this)) {
            return true;
        } else {
            AppUtil.makeToast(this,R.string.wdb_network_disable, Toast.LENGTH_SHORT).show();
            // The error view replaces the list only when there is nothing to show. Existing rows
            // stay visible and get just the toast.
            if (couponAdapter == null || couponAdapter.getCount() == 0) {
                onShowNetworkError();
            }
            return false;
        }
    }

    //优惠券选择回调
    @Override
    public void onCouponSelected(CouponInfo couponInfo) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            String[] couponToastStatus = AppUtil.getAppContext().getResources().getStringArray(R.array.wdb_wei_shop_coupon_toast_status);
            // Index 5 of the string array resource is the message used when offline.
            AppUtil.makeToast(this, couponToastStatus[5], Toast.LENGTH_SHORT).show();
        } else {
            // The dialog opens before the login check, and the coupon is stored first so the login
            // handler can claim it later. When login is needed, the dialog is hidden again at
            // once.
            showReceiveLoading();
            this.selectedCoupon = couponInfo;
            if (ensureLoggedIn()) {
                couponModel.receiveCoupon(couponInfo);
            } else {
                hideLoading();
            }
        }
    }

    private void showReceiveLoading() {
        //网络请求loading效果
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.show("");
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Clearing the reference lets the next showReceiveLoading build and show a fresh
            // dialog.
            loadingDialog = null;
        }
    }

    @Override
    public void onReceiveComplete() {
        hideLoading();
    }

    private boolean ensureLoggedIn() {
        // A null or empty stored user id counts as logged out. Login is then started with the
        // Messenger so its reply comes back to CouponMessageHandler.
        if (TextUtils.isEmpty(AccountStore.getUserId(AppUtil.getAppContext()))) {
            //跳到登录
            AccountStore.login(AppUtil.getAppContext(), messenger, 0);
            return false;
        }
        return true;
    }

    private class CouponMessageHandler extends MessageHelper.BaseHandler {
        public CouponMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void onMessage(int what, String info, Object data) {
            //登录回调
            try {
                // Whatever what, info and data arrive, the handler claims selectedCoupon, the
                // coupon stored before login started. Any exception is printed and ignored.
                couponModel.receiveCoupon(selectedCoupon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
