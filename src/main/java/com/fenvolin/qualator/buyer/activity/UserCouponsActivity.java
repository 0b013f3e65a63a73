/*
 * Shows the signed-in buyer's coupons as a paged pull-to-refresh list, ten per request. Pull-down
 * loads page 1 and resets nextPage, pull-up loads nextPage, and each success passes the page to
 * onCouponsLoaded and advances nextPage. onCouponsLoaded chooses between the empty view, replacing
 * the rows and appending them, and uses the status of the last coupon to decide whether
 * auto-loading ends. Errors fill the LoadingInfoView while the adapter is empty and become a toast
 * once rows exist; a login notification clears the list and loads page 1 again.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.CouponAdapter;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.model.user.CouponMineBean;
import com.fenvolin.qualator.buyer.request.CouponMineRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.fenvolin.qualator.buyer.vap.ClassifyService;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.vdianpulltorefresh.PullAndAutoLoadListView;
import com.jalnelix.vdianpulltorefresh.PullToRefreshBase;
import com.qualator.android.lib.navcpt.NavAuth;
import com.qualator.share.ShareJump;
import com.qualator.share.view.ShareDialog;

import java.util.List;

@NavAuth
public class UserCouponsActivity extends DefaultActivity implements LoadingInfoView.RefreshListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Status codes compared with CouponMineBean.getStatus(); in this class only STATUS_EXPIRED and
	 * STATUS_USED are read.
	 */
	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_UNUSED = 1;
	public static final int STATUS_USABLE = 1;
	public static final int STATUS_EXPIRED = 4;
	public static final int STATUS_USED = 5;
	public static final int STATUS_CANCELLED = 6;

	private PullAndAutoLoadListView couponList;
	private LoadingInfoView loadingInfoView;
	private View headerView;
	private LinearLayout headerGoHomeButton;

	private LinearLayout noDataView;
	private LinearLayout noDataGoHomeButton;

	private CouponAdapter couponAdapter;
	/**
	 * Set by the adapter's onNeedRefresh and cleared after the next non-empty reply; while set,
	 * that reply calls onRefreshComplete even when its last coupon is expired or used.
	 */
	private boolean needRefresh = false;
	/**
	 * Page for the next pull-up; it starts at 1, rises by one after each successful reply, and
	 * returns to 1 on pull-down or login.
	 */
	private int nextPage = 1; // 使用page控制分页


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are set up and the first load started only when the activity is not already
		// finishing.
		if(!this.isFinishing()) {
			setContentView(R.layout.activity_usercoupon);
			initViews();
			showLoadingState();
			// The first load goes through the list's own loading trigger rather than a direct
			// loadCoupons call.
			couponList.onLoadingMore();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A logged-out user gets a hidden list on resume; loading starts again on a login
		// notification in changeLoginStatusNotify.
		if (!AuthorityManager.isLogin(this)) {
			couponList.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		couponList = (PullAndAutoLoadListView) findViewById(R.id.dynamic_coupon_flow_list);
		couponList.setOnRefreshListener(this);
		loadingInfoView = (LoadingInfoView) findViewById(R.id.coupon_loadinginfoview);
		loadingInfoView.setRefreshListener(this);

		// Inflated with no parent; onCouponsLoaded adds it as a list header or removes it.
		headerView = LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.wdb_coupon_list_header, null);
		headerGoHomeButton = (LinearLayout) headerView.findViewById(R.id.ll_go_home);
		headerGoHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WDBRoute.home(UserCouponsActivity.this,"home");
			}
		});

		couponAdapter = new CouponAdapter();
		couponAdapter.setOnCouponActionListener(new CouponAdapter.OnCouponActionListener() {
			@Override
			public void onNeedRefresh() {
				// When the adapter asks for a reload, needRefresh makes the next reply end the
				// refresh state whatever the coupon statuses are.
				needRefresh = true;
				couponList.onRefreshComplete();
				couponList.onLoadingMore(); // 加载
			}

			@Override
			public void onShare(final CouponMineBean.ShareInfo shareInfo, int type) {
				// Only type 1 with a ShareInfo whose share flag is set opens the share dialog;
				// other types are ignored.
				if (shareInfo != null && type == 1 && shareInfo.share) {
					ShareDialog.OnShareListener listener = new ShareDialog.OnShareListener() {
						@Override
						public void onShare(int shareType) {
							ShareJump.share(AppUtil.getAppContext(), shareInfo.shareTitle, shareInfo.shareContent,
									shareInfo.shareImg, shareInfo.shareUrl, shareType);
						}
					};
					AppUtil.share(UserCouponsActivity.this, listener, false, false);
				}
			}
		});

		couponList.setAdapter(couponAdapter);
		noDataView = (LinearLayout) findViewById(R.id.ll_no_data);
		noDataGoHomeButton = (LinearLayout) noDataView.findViewById(R.id.ll_go_home);
		noDataGoHomeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WDBRoute.home(UserCouponsActivity.this,"home");
			}
		});
	}

	/**
	 * 请求数据
	 */
	private void loadCoupons(final int page) {
		// Without a network an empty list gives way to the network error view, while a filled list
		// stays and a toast appears. Either way no request is sent, and a posted task ends the
		// list's loading state: onRefreshComplete for page 1, pauseAutoLoading for later pages.
		if(!AppUtil.hasNetWork(this)){
			if(couponAdapter == null || couponAdapter.getCount() == 0){
				couponList.setVisibility(View.GONE);
				loadingInfoView.showError(-1, getString(R.string.wdb_network_disable));
			}else {
				ToastManager.appDefaultToast(AppUtil.getAppContext(), R.string.wdb_network_disable);
			}
			couponList.post(new Runnable() {
				@Override
				public void run() {
					if (page == 1) {
						couponList.onRefreshComplete();
					} else {
						couponList.pauseAutoLoading();
					}
				}
			});
			return;
		}
		CouponMineRequest couponMineRequest = new CouponMineRequest();
		// Ten coupons per page; limit and page go to the request as strings.
		couponMineRequest.setLimit("10");
		couponMineRequest.setPage(String.valueOf(page));
		ClassifyService.getInstance().getBuyerCoupons(couponMineRequest, new ThorLifecycleCallback<List<CouponMineBean>>(UserCouponsActivity.this) {
			@Override
			public void onSuccessWithLifecycle(@NonNull ThorStatus thorStatus, @Nullable List<CouponMineBean> couponMineBeen) {
				handleCoupons(thorStatus,couponMineBeen);

			}

			private void handleCoupons(@NonNull ThorStatus thorStatus, @Nullable List<CouponMineBean> couponMineBeen) {
				loadingInfoView.setVisibility(View.GONE);
				onCouponsLoaded(couponMineBeen, page);
				// nextPage advances after every successful reply, including an empty one.
				nextPage ++;
			}

			@Override
			public void onFailureWithLifecycle(@NonNull ThorException thorException) {
				// A failed later page pauses auto-loading, and a failed first page ends the
				// refresh.
				if(!(page == 1)){
					couponList.pauseAutoLoading();
				}else {
					couponList.onRefreshComplete();
				}

				// The full error view appears only while no coupons are shown; otherwise the rows
				// stay and a toast carries the error.
				if(couponAdapter == null || couponAdapter.getCount() == 0) {
					showError(thorException);
				} else {
					ToastManager.appDefaultToast(Globals.getApplication(), thorException);
				}
			}
		});
	}


	private void showLoadingState(){
		couponList.setVisibility(View.GONE);
		loadingInfoView.setVisibility(View.VISIBLE);
		loadingInfoView.showLoading();
	}

	private void showEmptyState(){
		noDataView.setVisibility(View.VISIBLE);
		loadingInfoView.setVisibility(View.GONE);
		couponList.setVisibility(View.GONE);
	}

	public void onCouponsLoaded(List<CouponMineBean> couponMineBeenList, int page) {
		// The empty view appears when the reply is empty and either the adapter is empty or this
		// is the first page. An empty later page keeps the list and ends auto-loading.
		if ((couponAdapter.getCount() == 0 || page == 1) && (couponMineBeenList == null || couponMineBeenList.size() == 0)) {
			showEmptyState();
		}else{
			// For page 1 the old rows are cleared and the list is shown again, since the loading,
			// error or empty state may have hidden it.
			if (page == 1) {
				couponAdapter.clear();
				couponList.setVisibility(View.VISIBLE);
			}

			if(couponMineBeenList != null && couponMineBeenList.size() > 0){
				//判断最后一个Item是过期状态就停止刷新
				if((couponMineBeenList.get(couponMineBeenList.size()-1).getStatus() != STATUS_EXPIRED &&
						couponMineBeenList.get(couponMineBeenList.size()-1).getStatus() != STATUS_USED) || needRefresh)   // 已用券和过期券
				{
					// Example: if the last coupon of a reply has status 4 (STATUS_EXPIRED) or 5
					// (STATUS_USED) and needRefresh is false, onAutoLoadingFinish is called; any
					// other last status calls onRefreshComplete.
					couponList.onRefreshComplete();
				}else{
					couponList.onAutoLoadingFinish();
				}
				needRefresh = false;

				if (page == 1) {
					// The scroll to the top is posted, so it runs after setData below has replaced
					// the rows.
					couponList.post(new Runnable() {
						@Override
						public void run() {
							couponList.setSelection(0);
						}
					});
					couponAdapter.setData(couponMineBeenList);
					// If the first coupon is expired or used, the header is removed and added
					// again as non-selectable, so the list holds at most one copy; otherwise
					// headerView is removed whenever the list has any header.
					if (couponMineBeenList != null && (couponMineBeenList.get(0).getStatus() == STATUS_EXPIRED ||
							couponMineBeenList.get(0).getStatus() == STATUS_USED)) {
						couponList.removeHeaderView(headerView);
						couponList.addHeaderView(headerView, null, false);
					} else {
						if (couponList.getHeaderViewsCount() != 0) {
							couponList.removeHeaderView(headerView);
						}
					}
				} else {
					// Later pages are appended after the rows already shown.
					couponAdapter.appendData(couponMineBeenList);
				}
			}else{
				couponList.onAutoLoadingFinish();
			}
		}
	}

	/**
	 * Retry from the LoadingInfoView ends any refresh state and starts loading again through the
	 * list's loading trigger.
	 */
	@Override
	public void onRefresh() {
		couponList.onRefreshComplete();
		couponList.onLoadingMore();
	}

	private void showError(ThorException e){
		couponList.setVisibility(View.GONE);
		loadingInfoView.setVisibility(View.VISIBLE);
		loadingInfoView.showError(e);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// nextPage is reset after the request is issued; if the reply arrives after this line, the
		// success handler moves it to 2, so the next pull-up asks for page 2.
		loadCoupons(1);
		nextPage = 1;
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadCoupons(nextPage);
	}

	@Override
	protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
		// Only a login notification reloads, and other statuses leave the list as it is. The
		// adapter is emptied first, so the page 1 reply is treated as a fresh list.
		if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
			nextPage = 1;
			couponAdapter.clear();
			couponList.onRefreshComplete();
			loadCoupons(nextPage);  // 从服务器取数据
		}
	}
}
