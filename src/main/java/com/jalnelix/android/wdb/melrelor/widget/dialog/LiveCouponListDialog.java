/*
 * Bottom sheet that lists the coupons the buyer already owns and those still claimable, loaded
 * through the activity-scoped LiveRoomViewModel. onCreate builds one shared listCallback,
 * onCreateView binds the views and adapters, and onStart sizes the window and starts the load.
 * This order sets the view fields before the callback can run. Claim taps follow the shop first
 * when couponTake is 1 and the room is not joined; otherwise they go straight to fetchCoupon.
 * Status 0, 1 and 2 claim results reload the list through the same callback, as do reload and
 * retry.
 */
package com.jalnelix.android.wdb.melrelor.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.FetchShopCouponRespDTO;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponBean;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponListBean;

import java.util.HashMap;

import melrelor.adapter2.CouponAdapter;
import melrelor.adapter2.HaveCouponAdapter;
import melrelor.admin.LiveNavigator;
import melrelor.admin.LiveRoomState;
import melrelor.admin.LiveTracker;
import melrelor.api4.ApiCallback;
import melrelor.dedup.LiveRoomViewModel;

public class LiveCouponListDialog extends BaseBottomDialog {
    private ImageView helpCloseIcon;
    private TextView reloadButton;
    private WDLoadingLayout loadingLayout;
    private LinearLayout dataLayout;
    private RecyclerView haveRecycler;
    private RecyclerView canGetRecycler;
    private HaveCouponAdapter haveAdapter;
    private CouponAdapter canGetAdapter;
    private LinearLayout reloadLayout;
    private LinearLayout haveCouponLayout;
    private LinearLayout noCouponLayout;
    private LiveRoomViewModel viewModel;
    /**
     * One instance serves every load path (start, reload button, retry, after a claim), so all
     * results update the views the same way.
     */
    private ApiCallback<LiveCouponListBean> listCallback;

    public static LiveCouponListDialog newInstance() {
        Bundle bundle = new Bundle();

        LiveCouponListDialog fragment = new LiveCouponListDialog();

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Runs on every start, so the list is loaded again each time the sheet becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // For example, a 2000 px tall screen gives a height of 1600 px.
        layoutParams.height = (int) (AppUtil.getScreenHeight(getContext()) * 0.80); //设置高度为屏幕的0.8
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingLayout.showLoading();
        viewModel.loadCouponList(listCallback);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(getActivity()).get(LiveRoomViewModel.class);
        // Created before the views exist; it touches view fields, so it is only passed to the view
        // model from onStart and later.
        initListCallback();
    }

    private void initListCallback() {
        listCallback = new ApiCallback<LiveCouponListBean>() {
            @Override
            public void onSuccess(LiveCouponListBean data, int statusCode, ThorStatus status) {
                loadingLayout.showNormal();
                boolean hasCanGet = false;
                // hasOwn starts true and is cleared on each path that hides the owned section;
                // both flags feed the exposure tracking below.
                boolean hasOwn = true;
                dataLayout.setVisibility(View.VISIBLE);
                reloadLayout.setVisibility(View.GONE);

                // With no data, both sections are hidden, the empty layout is shown, and exposure
                // is tracked with both flags false.
                if (data == null) {
                    haveCouponLayout.setVisibility(View.GONE);
                    canGetRecycler.setVisibility(View.GONE);
                    noCouponLayout.setVisibility(View.VISIBLE);
                    LiveTracker.trackCouponExposure(LiveRoomState.getInstance(), false, false);
                    return;
                }
                //已拥有
                if (data.getOwnCoupons() != null && data.getOwnCoupons().size() > 0) {
                    haveCouponLayout.setVisibility(View.VISIBLE);
                    helpCloseIcon.setVisibility(View.GONE);
                    // Clearing first keeps repeated loads from piling up old entries.
                    haveAdapter.getData().clear();
                    for (int i = 0; i < data.getOwnCoupons().size(); i++) {
                        LiveCouponBean ownCoupon = data.getOwnCoupons().get(i);
                        // Each owned coupon is added once per fetched copy. A count of 3 gives
                        // three cards; a count of 0 adds nothing.
                        if (ownCoupon.getAlreadyFetchedCount() > 0) {
                            for (int j = 0; j < ownCoupon.getAlreadyFetchedCount(); j++) {
                                haveAdapter.getData().add(ownCoupon);
                            }
                        }
                    }
                    // If every owned coupon had a count of 0, the section is treated as having no
                    // owned coupons.
                    if (haveAdapter.getData().size() == 0) {
                        haveCouponLayout.setVisibility(View.GONE);
                        helpCloseIcon.setVisibility(View.VISIBLE);
                        hasOwn = false;
                    }
                    haveAdapter.notifyDataSetChanged();

                } else {
                    haveCouponLayout.setVisibility(View.GONE);
                    // The second close icon is shown only while the owned section is hidden.
                    helpCloseIcon.setVisibility(View.VISIBLE);
                    hasOwn = false;
                }
                //可领取
                if (data.getCanGetCoupons() != null && data.getCanGetCoupons().size() > 0) {
                    canGetRecycler.setVisibility(View.VISIBLE);
                    noCouponLayout.setVisibility(View.GONE);
                    canGetAdapter.getData().clear();
                    // The claimable list is replaced with the server's list as returned, without
                    // repeating entries.
                    canGetAdapter.getData().addAll(data.getCanGetCoupons());
                    canGetAdapter.notifyDataSetChanged();
                    hasCanGet = true;
                } else {

                    canGetRecycler.setVisibility(View.GONE);
                    noCouponLayout.setVisibility(View.VISIBLE);
                }
                LiveTracker.trackCouponExposure(LiveRoomState.getInstance(), hasCanGet, hasOwn);
            }

            @Override
            public void onError(int code, ThorException exception) {
                loadingLayout.showNormal();
                dataLayout.setVisibility(View.GONE);
                reloadLayout.setVisibility(View.VISIBLE);
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title is turned off before the content view is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = inflater.inflate(R.layout.wdb_live_bottom_coupon_list, container, false);
        loadingLayout = contentView.findViewById(R.id.loading_view);
        dataLayout = contentView.findViewById(R.id.have_data);
        reloadLayout = contentView.findViewById(R.id.reload_ll);
        reloadButton = contentView.findViewById(R.id.reload_btn);
        // Reload and retry both show loading and reuse the shared callback, so their results go
        // through the same success and error handling.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                loadingLayout.showLoading();
                viewModel.loadCouponList(listCallback);
            }
        });
        loadingLayout.setOnRetryListener(new WDLoadingLayout.OnRetryListener() {
            @Override
            public synchronized void onRetry(Object o) {
                loadingLayout.showLoading();
                viewModel.loadCouponList(listCallback);
            }
        });
        ImageView close = contentView.findViewById(R.id.dialog_help_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                dismiss();
            }
        });
        helpCloseIcon = contentView.findViewById(R.id.dialog_help_close1);
        helpCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View v) {
                dismiss();
            }
        });
        haveCouponLayout = contentView.findViewById(R.id.coupon_have);
        noCouponLayout = contentView.findViewById(R.id.coupon_nohave);
        haveRecycler = contentView.findViewById(R.id.recycler);
        canGetRecycler = contentView.findViewById(R.id.recycler1);
        haveAdapter = new HaveCouponAdapter();
        // Tapping an owned coupon is tracked and opens its usable-item page only when that URL is
        // non-empty.
        haveAdapter.setClickListener(new HaveCouponAdapter.HaveCouponClickListener() {
            @Override
            public synchronized void onCouponClick(LiveCouponBean coupon, int position) {
                if (coupon == null) {
                    return;
                }
                LiveTracker.trackStatusClick(LiveRoomState.getInstance(), "see_item");
                if (!TextUtils.isEmpty(coupon.getCanUseItemUrl())) {
                    LiveNavigator.openWebPost(getContext(), coupon.getCanUseItemUrl(), (String) null, (HashMap) null);
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Owned coupons scroll horizontally; the claimable list below uses the manager's default
        // vertical orientation.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        haveRecycler.setLayoutManager(linearLayoutManager);
        haveRecycler.setAdapter(haveAdapter);
        canGetAdapter = new CouponAdapter();
        canGetAdapter.setClickListener(new CouponAdapter.CouponClickListener() {
            @Override
            public synchronized void onCouponClick(LiveCouponBean coupon, int position) {
                LiveTracker.trackStatusClick(LiveRoomState.getInstance(), "get_coupon");
                // A coupon with couponTake 1 needs the room joined first. The join flag is unboxed
                // here, and only when couponTake is 1.
                if (coupon.getCouponTake() == 1 && !LiveRoomState.getInstance().getJoinData().getValue()) {
                    followShop(coupon, position);
                } else {
                    // 领取优惠券
                    fetchCoupon(coupon, position, false);
                }

            }

        });
        LinearLayoutManager canGetLayoutManager = new LinearLayoutManager(getActivity());
        canGetRecycler.setLayoutManager(canGetLayoutManager);
        canGetRecycler.setAdapter(canGetAdapter);
        return contentView;
    }

    /**
     * Asks the view model about the shop follow; only a TRUE result marks the room joined and goes
     * on to claim, with isFollow set.
     */
    private void followShop(LiveCouponBean coupon, int position) {
        loadingLayout.showLoading();
        viewModel.checkShopCollected(new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data, int statusCode, ThorStatus status) {
                loadingLayout.showNormal();
                //关注成功
                if (Boolean.TRUE.equals(data)) {
                    // Marking the room joined here makes later taps on couponTake 1 coupons skip
                    // the follow step.
                    LiveRoomState.getInstance().getJoinData().setValue(true);
                    fetchCoupon(coupon, position, true);
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "关注店铺失败");
                }
            }

            @Override
            public void onError(int code, ThorException exception) {
                loadingLayout.showNormal();
                ToastManager.appDefaultToast(AppUtil.getAppContext(), "关注店铺失败");
            }
        });
    }

    private void fetchCoupon(LiveCouponBean coupon, int position, boolean isFollow) {
        loadingLayout.showLoading();
        viewModel.fetchShopCoupon(new ApiCallback<FetchShopCouponRespDTO>() {
            @Override
            public void onSuccess(FetchShopCouponRespDTO data, int statusCode, ThorStatus status) {
                loadingLayout.showNormal();
                if (data == null) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "领取失败");
                    return;
                }
                // Status 0 or 1 counts as claimed: the list reloads with loading shown, the toast
                // depends on isFollow, and the click is tracked as 1 after a follow or 2 for a
                // plain claim.
                if (data.getBuyerCouponStatus() == 1 || data.getBuyerCouponStatus() == 0) {
                    loadingLayout.showLoading();
                    viewModel.loadCouponList(listCallback);
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), isFollow ? "关注并领取成功" : "领取成功");
                    LiveTracker.trackCouponClick(LiveRoomState.getInstance(), isFollow ? 1 : 2);
                } else if (data.getBuyerCouponStatus() == 2) {
                    loadingLayout.showNormal();
                    viewModel.loadCouponList(listCallback);
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "券已抢完，下次早点来抢哦~");
                } else {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), "领取失败");
                }

            }

            @Override
            public void onError(int code, ThorException exception) {
                loadingLayout.showNormal();
                // An error only toasts the exception message; the list is not reloaded.
                ToastManager.appDefaultToast(AppUtil.getAppContext(), exception.getMessage());
            }
        }, String.valueOf(coupon != null ? coupon.getCouponId() : ""), String.valueOf(coupon != null ? coupon.getShopId() : ""));
    }

}
