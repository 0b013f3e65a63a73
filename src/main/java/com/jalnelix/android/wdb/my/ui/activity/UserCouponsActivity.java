/*
 * Shows the buyer's coupons in a list that pages on pull-up. loadCoupons checks the network and
 * asks AresService for ten coupons per page; each success goes to getUserCouponsSuccess and
 * advances page. A page is split at its first coupon with status 4 or 5. The usable coupons are
 * shown with a placeholder bean of status 4 after them, and auto-loading is paused. When the
 * adapter calls onExpandRequested, the placeholder is replaced by the held unusable coupons and
 * loading resumes. A login change resets page, header, placeholder flag and data, then reloads.
 * The loading, empty and error states switch visibility among the list, loadingView and emptyView.
 */
package com.jalnelix.android.wdb.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.LoginStatusNotificationCenter;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.fenvolin.qualator.buyer.model.user.CouponMineBean;
import com.fenvolin.qualator.buyer.request.CouponMineRequest;
import com.jalnelix.android.wdb.my.ui.adapter.CouponMineAdapter;
import com.jalnelix.android.wdb.homepage.util.ShareDialogHelper;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.share.ShareJump;
import com.jalnelix.android.wdb.share.view.ShareDialog;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.android.lib.navcpt.NavAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券详情页
 */
@NavAuth
public class UserCouponsActivity extends DefaultActivity implements LoadingInfoView.RefreshListener, OnRefreshListener {
	/**
	 * Status codes compared against CouponMineBean.getStatus(); 4 and 5 both count as no longer
	 * usable.
	 */
	public static final int USEFUL_COUPON = 1;//未使用优惠券
    public static final int USED_COUPON = 5;//已使用优惠券
    public static final int OUT_TIME_COUPON = 4;//过期优惠券

    public static final int USE_FULL_TYPE = 0;
    public static final int USELESS_TYPE = 1;
    public static final int SHARE_COUPON = 6;//可分享优惠券
	private WdRecyclerView couponList;
    private CouponMineAdapter couponAdapter;
    /**
     * Filled only by _splitCouponListAndPrepareToDisplay when a page has a split point, so they
     * keep the lists from the latest such page.
     */
    private List<CouponMineBean> useFulCoupon;
    private List<CouponMineBean> uselessCoupon;
    private LoadingInfoView loadingView;
    /**
     * Next page to request; it starts at 1 and grows by one after every successful response, empty
     * pages included.
     */
    private int page = 1;
    private View headerView;
    private LinearLayout emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Skips all view setup and the first request if the activity is already finishing once the
        // base onCreate returns.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.wdb_my_activity_usercoupon);
        initViews();
        showLoadingState();
        loadCoupons(page);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The list hidden here is made visible again only when a first page with coupons arrives.
        if (!AuthorityManager.isLogin(this)) {
            //重置状态
            couponList.setVisibility(View.GONE);
        }
    }

	private void initViews() {
		couponList = findViewById(R.id.dynamic_coupon_flow_list);
        // The 20dp top padding with clipToPadding off lets rows scroll into the gap instead of
        // being cut at it.
        couponList.getContentView().setPadding(0, AppUtil.DensityUtil.dip2px(this,20),0,0);//top offset 20dp
        couponList.getContentView().setClipToPadding(false);
        // With pull-down off, onPullUpToRefresh is the only gesture that loads, so the two empty
        // refresh callbacks below are never needed for paging.
        couponList.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END); // 仅上拉翻页，禁用下拉刷新

		couponList.setOnRefreshListener(this);

        loadingView = findViewById(R.id.coupon_loadinginfoview);
        loadingView.setRefreshListener(this);

        // Inflated once and reused; it is attached only when the first page begins with an
        // unusable coupon, and detached on login change.
        headerView = View.inflate(this, R.layout.wdb_my_coupon_list_header, null);
        headerView.findViewById(R.id.ll_go_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WDBRoute.home(UserCouponsActivity.this, "home");
            }
        });
		couponAdapter = new CouponMineAdapter(couponList);
        couponAdapter.setActionListener(new CouponMineAdapter.CouponActionListener() {
            @Override
            public void onExpandRequested() {
                // The last adapter item is the placeholder footer; removing it and appending
                // uselessCoupon shows the held unusable coupons, and requestAutoPullUp restarts
                // the loading that pauseAutoLoading stopped.
                couponAdapter.remove(couponAdapter.getData().size()-1);
                couponAdapter.appendData(uselessCoupon);
                couponList.requestAutoPullUp();
            }

            @Override
            public void onShareClicked(final CouponMineBean.ShareInfo shareInfo, int type) {
                if (null == shareInfo) {
                    return;
                }
                // The share dialog opens only for unused coupons whose shareInfo.share is true.
                if(type != USEFUL_COUPON || !shareInfo.share) {
                    return;
                }
                ShareDialogHelper.showShareDialog(UserCouponsActivity.this, new ShareDialog.OnShareListener() {
                    @Override
                    public void onShare(int shareType) {
                        ShareJump.share(AppUtil.getAppContext(), shareInfo.shareTitle, shareInfo.shareContent, shareInfo.shareImg, shareInfo.shareUrl, shareType);
                    }
                }, false, false, false);
            }
        });
		couponList.setAdapter(couponAdapter);

        emptyView = findViewById(R.id.ll_no_data);
        emptyView.findViewById(R.id.ll_go_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WDBRoute.home(UserCouponsActivity.this, "home");
            }
        });
	}

    private void loadCoupons(final int pageNumber) {
        if (!AppUtil.hasNetWork(this)) {
            // With nothing on screen the error goes into loadingView, using -1 as its code;
            // otherwise existing rows stay, a toast is shown and the pull indicator is stopped.
            if (couponAdapter == null || couponAdapter.getVisibleCount() == 0) {
                couponList.setVisibility(View.GONE);
                loadingView.showError(-1, getString(R.string.wdb_my_network_disable));
            } else {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), R.string.wdb_my_network_disable);
                couponList.onRefreshComplete();
            }
            return;
        }
        CouponMineRequest request = new CouponMineRequest();
        request.setLimit("10");
        // Limit and page are sent as strings, for example page 2 as "2".
        request.setPage(pageNumber + "");

        ThorManager.getInstance().getService(AresService.class)
                .getBuyerCoupons(request, new ThorLifecycleCallback(this) {
                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, Object o) {
                        final List<CouponMineBean> couponList = (List<CouponMineBean>) o;
                        handleCoupons(thorStatus, couponList);

                    }

                    public void handleCoupons(ThorStatus thorStatus, final List<CouponMineBean> couponList) {
                        loadingView.setVisibility(View.GONE);
                        getUserCouponsSuccess(couponList, pageNumber);
                        // Incremented after display so the next pull-up asks for the following
                        // page; the request keeps its own pageNumber, so a reply is handled with
                        // the page it asked for.
                        page++;
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {
                        couponList.onRefreshComplete();
                        // A failure with rows already shown only toasts; with an empty list the
                        // full error state replaces the list.
                        if (couponAdapter != null && couponAdapter.getVisibleCount() != 0) {
                            ToastManager.appDefaultToast(Globals.getApplication(), e);
                        } else {
                            showErrorState(e);
                        }
                    }
                });
    }

	private void showLoadingState() {
		couponList.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showLoading();
	}

    /**
     * Shown when the first response has no coupons at all.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        couponList.setVisibility(View.GONE);
    }

	private void showErrorState(ThorException exception) {
		couponList.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showError(exception);
	}

    @Override
    protected void changeLoginStatusNotify(LoginStatusNotificationCenter.STATUS status) {
        // Only a login event resets; other status values are ignored.
        if (status == LoginStatusNotificationCenter.STATUS.LOGIN_STATUS) {
            //登录页面初始化
            page = 1;
            expendedFooterAdded = false;
            // Clears the old account's coupons and expired header before reloading page 1.
            if (headerView.getParent() != null) {
                couponList.removeHeadView(headerView);
            }
            couponAdapter.clearData();
            loadCoupons(page);
        }
    }

    @Override
    public void onPullUpToRefresh() {
        loadCoupons(page);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onPullDownToRefresh() {
    }

    /**
     * True once the placeholder footer is in the adapter, so later mixed pages are appended whole
     * rather than adding a second footer; reset on login.
     */
    private boolean expendedFooterAdded = false;

    /**
     * 对获取到的优惠券列表进行处理
     */
    private int _splitCouponListAndPrepareToDisplay(List<CouponMineBean> couponList) {
        // Scans for the first coupon with status 4 or 5 and returns its index, or the list size
        // when there is none. For statuses [1, 1, 4, 5] it returns 2, with useFulCoupon holding
        // the first two and uselessCoupon the last two. The sublists are copied, so adding the
        // footer later leaves the response list unchanged.
        int savedFusefulIndex = USE_FULL_TYPE;
        for (savedFusefulIndex = 0; savedFusefulIndex < couponList.size(); savedFusefulIndex++) {

            if (couponList.get(savedFusefulIndex).getStatus() == OUT_TIME_COUPON || couponList.get(savedFusefulIndex).getStatus() == USED_COUPON) {
                // (status == 4)or(status == 5)都代表优惠券已经或者不可再使用。
                // 当遇到status == 4/5 时，后面的均为status == 4/5的优惠券
                break;
            }
        }
        // 当前使用的优惠券获取完毕
        if (savedFusefulIndex != couponList.size()) {
            useFulCoupon = new ArrayList<CouponMineBean>(couponList.subList(0, savedFusefulIndex));
            uselessCoupon = new ArrayList<CouponMineBean>(couponList.subList(savedFusefulIndex, couponList.size()));
        }

        return savedFusefulIndex;
    }

    /**
     * 解析并显示优惠券到页面上
     *
     * @param couponList
     * @param pageNumber      当前页码
     */
    public void getUserCouponsSuccess(List<CouponMineBean> couponList, final int pageNumber) {
        // 第一页时，没有列表数据，状态是这样的
        if (couponAdapter.getCount() == 0 && (couponList == null || couponList.size() == 0)) {
            // An empty first response with nothing shown; a later empty page instead stops further
            // auto-loading.
            showEmptyState();

        } else if (couponList == null || couponList.size() <= 0) {
            // 翻页到结尾的
            this.couponList.pauseAutoLoading();

        } else {
            if (pageNumber == 1) {
                // 第一页
                this.couponList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                // setSelection is posted so it runs after the new data has been laid out.
                this.couponList.post(new Runnable() {
                    @Override
                    public void run() {
                        UserCouponsActivity.this.couponList.setSelection(0);
                    }
                });
                // When every coupon is usable, the page is shown as is and the list stays open for
                // the next pull-up.
                if (_splitCouponListAndPrepareToDisplay(couponList) == couponList.size()) {
                    // 全部都是可用优惠券的情况
                    couponAdapter.setData(couponList);
                    this.couponList.onRefreshComplete();
                } else {
                    // 部分可用优惠券，需要拉页
                    CouponMineBean useFulFooter = new CouponMineBean();
                    useFulFooter.setStatus(OUT_TIME_COUPON);
                    useFulCoupon.add(useFulFooter);
                    couponAdapter.setData(useFulCoupon);
                    expendedFooterAdded = true;
                    this.couponList.pauseAutoLoading();
                }

                // Checks the response list, not the adapter data: a first coupon with status 4 or
                // 5 means the split index was 0, so only the footer was shown and the header is
                // added above it.
                if (couponList.get(0).getStatus() == OUT_TIME_COUPON || couponList.get(0).getStatus() == USED_COUPON ) {
                    // 若第一页全部为过期或者失效优惠券，在列表添加头布局
                    this.couponList.addHeaderView(headerView);
                }

                return;
            }

            // 翻页
            if (_splitCouponListAndPrepareToDisplay(couponList) == couponList.size()) {
                // 当翻页时，均为可用优惠券时
                couponAdapter.appendData(couponList);
                this.couponList.onRefreshComplete();
            } else {
                // 部分可用优惠券，需要拉页
                if (!expendedFooterAdded) {
                    // 如果footer没有被添加，更新当前list中的数据
                    CouponMineBean useFulFooter = new CouponMineBean();
                    useFulFooter.setStatus(OUT_TIME_COUPON);
                    useFulCoupon.add(useFulFooter);
                    couponAdapter.appendData(useFulCoupon);
                    expendedFooterAdded = true;
                    this.couponList.pauseAutoLoading();
                } else {
                    // After expansion, pages are appended whole because unusable coupons are
                    // already being listed.
                    couponAdapter.appendData(couponList);
                    this.couponList.onRefreshComplete();
                }
            }
        }
    }

    @Override
    public void finish() {
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

}
