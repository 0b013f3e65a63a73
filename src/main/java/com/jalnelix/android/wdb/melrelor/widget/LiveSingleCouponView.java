/*
 * Shows one shop coupon as a card and lets the user claim it. bindCoupon stores the coupon, fills
 * the amount and description texts and sets the card's selected state. fetchCoupon needs a bound
 * coupon, checks login and sends the claim request; the reply updates that state and the stored
 * coupon's status. LoginHelper.checkLogin is given loginHandler, and any message that handler
 * receives calls fetchCoupon again.
 */
package com.jalnelix.android.wdb.melrelor.widget;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.helper.LoginHelper;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.request.FetchShopCouponReqDTO;
import com.jalnelix.android.wdb.melrelor.bean.result.FetchShopCouponRespDTO;
import com.jalnelix.android.wdb.melrelor.bean.result.LiveCouponBean;

import melrelor.api4.LiveApiFactory;

public class LiveSingleCouponView extends FrameLayout {

    private TextView couponNumText;
    private TextView couponDescText;
    private View rootLayout;
    /**
     * The coupon last passed to bindCoupon. fetchCoupon does nothing while it is null, and a claim
     * reply writes its new status into this object.
     */
    private LiveCouponBean coupon;

    public LiveSingleCouponView(Context context) {
        super(context);
        initViews();
    }

    public LiveSingleCouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveSingleCouponView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    
    /**
     * Every constructor ends here, so the child views exist before bindCoupon or fetchCoupon can
     * use them.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_live_list_single_coupon_layout, this);
        couponNumText = findViewById(R.id.coupon_num);
        couponDescText = findViewById(R.id.coupon_desc);
        rootLayout = findViewById(R.id.root_layout);

        // On API 21 and later, the shadow outline is copied from the background of the first child
        // at 25% alpha. That child must have a background for getOutline to work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    Drawable drawable = ((ViewGroup) view).getChildAt(0).getBackground();
                    drawable.getOutline(outline);
                    outline.setAlpha(0.25f);
                }
            });

        }
    }

    /**
     * A null coupon is ignored and leaves the current texts and state unchanged. The description
     * is the wdb_live_coupon_desc string, formatted with the type name first and the full-amount
     * text second.
     */
    public void bindCoupon(LiveCouponBean coupon) {
        if (coupon == null) {
            return;
        }

        this.coupon = coupon;

        if (coupon.couldFetch()) {
            setBgEnable(true);
        } else {
            setBgEnable(false);
        }

        couponNumText.setText(coupon.getReduceFormat());
        couponDescText.setText(String.format(getResources().getString(R.string.wdb_live_coupon_desc), coupon.getTypeName(), coupon.getFullFormat()));
    }

    /**
     * Only toggles the root layout's selected state. It is true when couldFetch reports the coupon
     * as claimable.
     */
    public void setBgEnable(boolean enable) {
        rootLayout.setSelected(enable);
    }

    public void fetchCoupon() {
        if (coupon == null) {
            return;
        }
        if (!LoginHelper.checkLogin(getContext(), loginHandler)) {
            return;
        }

        // Both ids are sent as their String.valueOf text.
        FetchShopCouponReqDTO fetchShopCouponReqDTO = new FetchShopCouponReqDTO();
        fetchShopCouponReqDTO.setCouponId(String.valueOf(coupon.getCouponId()));
        fetchShopCouponReqDTO.setShopId(String.valueOf(coupon.getShopId()));

        ThorCallback<FetchShopCouponRespDTO> thorCallback = new ThorCallback<FetchShopCouponRespDTO>() {
            @Override
            public void onSuccess(ThorStatus status, FetchShopCouponRespDTO response) {
                handleCouponResponse(status, response);
            }

            public void handleCouponResponse(ThorStatus status, final FetchShopCouponRespDTO response) {
                // The card is turned off only when the reply forbids further claims and the status
                // is 1 or 2. Nothing here turns it back on. The status is stored and the toast is
                // shown whatever the reply says.
                if (!response.isCouldContinueFetch()) {
                    if (response.getBuyerCouponStatus() == 1
                            || response.getBuyerCouponStatus() == 2) {
                        // 不能继续领取，disable
                        setBgEnable(false);
                    }
                }
                coupon.setStatus(response.getBuyerCouponStatus());

                ToastManager.appDefaultToast(AppUtil.getAppContext(), "已领取");
            }

            @Override
            public void onFailure(final ThorException e) {
                ToastManager.appDefaultToast(AppUtil.getAppContext(), e.getMessage());
            }

        };
        LiveApiFactory.getLiveApi().fetchShopCoupon(fetchShopCouponReqDTO, thorCallback);
    }

    /**
     * Created together with the view, so it uses the looper of the thread that built the view.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fetchCoupon();
        }
    };

}
