/*
 * Renders a coupon card for use inside a goods page and lets the user claim it. setData renders a
 * DescriptionCouponBean and sets colours, the status area background and clickability from its
 * status. setOnClickBySelf installs a claim handler that calls CouponApi and re-renders through
 * updateCoupon when the returned state is valid. Compared with DescriptionCouponView, it inflates
 * a different layout, colours statusLayout, sets no look-commodity link and has no Refreshable
 * hook. A logged-out click only sets pendingLogin.
 */
package com.fenvolin.qualator.buyer.view.commodity.detailchild;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionCouponBean;
import com.fenvolin.qualator.buyer.model.ReceiveCouponInfo;
import com.fenvolin.qualator.buyer.network.CouponApi;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.vap.android.Status;

import java.text.SimpleDateFormat;

public class DescriptionCouponViewInGood extends LinearLayout {

    public TextView moneyView;
    public TextView countView;
    public TextView currencySignView;
    public TextView fullAmountView;
    public TextView deadlineView;
    public TextView getButton;
    public TextView rankView;
    public TextView lookCommodityView;
    public LinearLayout statusLayout;
    private DescriptionCouponBean couponBean;
    /**
     * Indexed directly by the bean's status, so every status value must be a valid index into the
     * coupon_status array.
     */
    private String[] statusNames;
    private Context context;
    private boolean pendingLogin = false;
    public DescriptionCouponViewInGood(Context context) {
        super(context);
        initView(context);
    }

    public DescriptionCouponViewInGood(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        statusNames = context.getResources().getStringArray(R.array.coupon_status);
        // Inflates with attachToRoot true, so the lookups below search this card's own children.
        LayoutInflater.from(this.context).inflate(R.layout.wdb_courtesy_item_in_good, this, true);
        // setData dereferences every view found here except lookCommodityView, so those ids must
        // exist in the inflated layout.
        moneyView = findViewById(R.id.courtesy_card_money);
        countView = findViewById(R.id.courtesy_card_count);
        currencySignView = findViewById(R.id.courtesy_card_currency_sign);
        fullAmountView = findViewById(R.id.courtesy_card_full_amount);
        deadlineView = findViewById(R.id.courtesy_card_deadline);
        getButton = findViewById(R.id.courtesy_card_get);
        rankView = findViewById(R.id.courtesy_card_rank);
        statusLayout= findViewById(R.id.ll_coupon_state);
        lookCommodityView=findViewById(R.id.tv_look_commodity);
    }

    public void setData(final DescriptionCouponBean bean){
        // reduce and full are divided by 100 for display; with integer fields 2000 shows as 20 and
        // any remainder is dropped.
        couponBean= bean;
        // 金额数字
        moneyView.setText(String.valueOf(couponBean.reduce / 100));
        // 满减
        fullAmountView.setText(context.getString(R.string.wdb_coupon_full_amount, String.valueOf(couponBean.full / 100)));
        // 有效期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // A new formatter per call renders endTime as year/month/day hour:minute in the default
        // time zone.
        String expirationDate = simpleDateFormat.format(couponBean.endTime);
        deadlineView.setText(context.getString(R.string.wdb_coupon_expirationDate, expirationDate));
        // 领取状态
        getButton.setText(statusNames[couponBean.status]);
        // The count line is hidden in every state, though its colour is still switched below.
        countView.setVisibility(GONE);

        int grayColor = getResources().getColor(R.color.wdb_gray23);
        int redColor = getResources().getColor(R.color.wdb_red00);
        int greenColor = getResources().getColor(R.color.wdb_gray18);

        // Only status 0 gets the red amount, the usable status background and clicking turned on;
        // any other status greys the card and turns off both clickable and enabled.
        if (couponBean.status != 0) {
            moneyView.setTextColor(grayColor);
            currencySignView.setTextColor(grayColor);
            getButton.setTextColor(grayColor);
            countView.setTextColor(grayColor);
            statusLayout.setBackgroundResource(R.drawable.wdb_mine_coupon_useless_right_bg);
            setClickable(false);
            setEnabled(false);
        } else {
            moneyView.setTextColor(redColor);
            currencySignView.setTextColor(redColor);
            getButton.setTextColor(greenColor);
            countView.setTextColor(greenColor);
            statusLayout.setBackgroundResource(R.drawable.wdb_mine_coupon_userful_right_bg);
            setClickable(true);
            setEnabled(true);
        }
    }

    /**
     * source is forwarded unchanged to receiveCoupon; calling this again replaces the earlier
     * listener.
     */
    public void setOnClickBySelf(final String source) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reported before the bean and login checks, so it counts every tap that reaches
                // the listener, including ones that claim nothing.
                WDUT.commitClickEvent("item_coupon");
                if (couponBean != null) {
                    // A logged-out tap sends no request.
                    if (!AppUtil.checkLogin(context, null)) {
                        pendingLogin = true;
                    } else {
                        CouponApi.getInstance().receiveCoupon(String.valueOf(couponBean.id), source, couponBean.type, couponBean.supplyShopId, new CouponApi.CouponReceiveListener() {
                            @Override
                            public void onSuccess(ReceiveCouponInfo receiveCouponInfo) {
                                // Only a state accepted by isValidCouponState is written back into
                                // the bean.
                                if (CouponApi.getInstance().isValidCouponState(receiveCouponInfo.getCouponState())) {
                                    updateCoupon(receiveCouponInfo);
                                }

                            }
                            @Override
                            public void onFailure(Status status) {

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Mutates the current bean in place and re-renders it, so couponBean must already be set and
     * the new state must index into statusNames.
     */
    public void updateCoupon(ReceiveCouponInfo receiveCouponInfo) {
        this.couponBean.status = receiveCouponInfo.getCouponState();
        this.couponBean.fetchCount = receiveCouponInfo.fetchCount;
        setData(this.couponBean);
    }
}
