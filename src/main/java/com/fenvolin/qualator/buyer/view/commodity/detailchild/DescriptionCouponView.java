/*
 * Renders one coupon card in a goods description section and lets the user claim it. setData fills
 * the inflated card from a DescriptionCouponBean and sets colours, background and clickability
 * from the coupon status. setOnClickBySelf installs the claim handler. That handler calls
 * CouponApi and, when the returned state is valid, writes it back into the same bean through
 * updateCoupon and renders the card again. A click made while logged out only sets pendingLogin;
 * because the view is its own Refreshable, a later refresh call replays that click. The handler
 * does nothing until setData has stored a bean.
 */
package com.fenvolin.qualator.buyer.view.commodity.detailchild;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.GoodsDetailActivity;
import com.fenvolin.qualator.buyer.goodsdetail.GoodsDetailActivity.Refreshable;
import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionCouponBean;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.ReceiveCouponInfo;
import com.fenvolin.qualator.buyer.network.CouponApi;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.vap.android.Status;

import java.text.SimpleDateFormat;

/**
 * Implements Refreshable so that a click deferred for login can be replayed through refresh.
 */
public class DescriptionCouponView extends LinearLayout implements GoodsDetailActivity.Refreshable {

    public TextView moneyView;
    public TextView countView;
    private TextView lookCommodityView;
    public TextView currencySignView;
    public TextView fullAmountView;
    public TextView deadlineView;
    public TextView getButton;
    public TextView rankView;
    private LinearLayout rightLayout;

    private DescriptionCouponBean couponBean;
    /**
     * Loaded from the coupon_status string array and indexed directly by the bean's status, so
     * every status value must be a valid index into it.
     */
    private String[] statusNames;
    private Context context;
    /**
     * Set when a click arrives while checkLogin reports no login; cleared and consumed by refresh.
     */
    private boolean pendingLogin = false;
    /**
     * Always this view, assigned in initView and returned by getmLoginListener.
     */
    private Refreshable loginListener;
    public DescriptionCouponView(Context context) {
        super(context);
        initView(context);
    }

    public DescriptionCouponView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        statusNames = context.getResources().getStringArray(R.array.coupon_status);
        // Inflates with attachToRoot true, so the findViewById calls below search this card's own
        // children.
        LayoutInflater.from(this.context).inflate(R.layout.wdb_courtesy_item, this, true);
        moneyView = (TextView) findViewById(R.id.courtesy_card_money);
        countView = (TextView) findViewById(R.id.courtesy_card_count);
        currencySignView = (TextView) findViewById(R.id.courtesy_card_currency_sign);
        fullAmountView = (TextView) findViewById(R.id.courtesy_card_full_amount);
        deadlineView = (TextView) findViewById(R.id.courtesy_card_deadline);
        getButton = (TextView) findViewById(R.id.courtesy_card_get);
        rankView = (TextView) findViewById(R.id.courtesy_card_rank);
        lookCommodityView = (TextView) findViewById(R.id.tv_look_commodity);
        rightLayout = (LinearLayout) findViewById(R.id.coupon_right_ll);
        loginListener = this;
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.dialog_coupon_in_good_bg);
    }

    public void setData(final DescriptionCouponBean bean){
        // Keeps the bean for the click handler and updateCoupon. The reduce and full amounts below
        // are divided by 100 for display; with integer fields 1550 shows as 15 and the remainder
        // is dropped.
        this.couponBean = bean;
        // 金额数字
        this.moneyView.setText(String.valueOf(couponBean.reduce / 100));
        // 满减
        this.fullAmountView.setText(context.getString(R.string.wdb_coupon_full_amount, String.valueOf(couponBean.full / 100)));
        // 有效期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // A new formatter is built on each call; endTime is rendered as year/month/day hour:minute
        // in the device's default time zone.
        String expirationDate = simpleDateFormat.format(couponBean.endTime);
        deadlineView.setText(context.getString(R.string.wdb_coupon_expirationDate, expirationDate));
        // 领取状态
        getButton.setText(statusNames[this.couponBean.status]);
        // The count line is hidden in every state, though its colour is still switched below.
        countView.setVisibility(GONE);

        int grayColor = getResources().getColor(R.color.wdb_gray23);
        int redColor = getResources().getColor(R.color.wdb_red00);
        int greenColor = getResources().getColor(R.color.wdb_gray18);

        // Status 0 is the only state that shows the red amount, uses the usable background and
        // turns clicking on; any other status greys the card and turns off both clickable and
        // enabled.
        if (couponBean.status != 0) {
            rightLayout.setBackgroundResource(R.drawable.wdb_mine_coupon_useless_right_bg);
            moneyView.setTextColor(grayColor);
            currencySignView.setTextColor(grayColor);
            getButton.setTextColor(grayColor);
            countView.setTextColor(grayColor);
            setClickable(false);
            setEnabled(false);
        } else {
            rightLayout.setBackgroundResource(R.drawable.wdb_mine_coupon_userful_right_bg);
            moneyView.setTextColor(redColor);
            currencySignView.setTextColor(redColor);
            getButton.setTextColor(greenColor);
            countView.setTextColor(greenColor);
            setClickable(true);
            setEnabled(true);
        }

        // The look-commodity link is shown only when the bean has an H5 URL; its listener captures
        // the bean passed to this call.
        rankView.setText(bean.getTypeName());
        if(TextUtils.isEmpty(couponBean.getAvailableItemH5Url())){
            lookCommodityView.setVisibility(View.GONE);
        }else{
            lookCommodityView.setVisibility(View.VISIBLE);
            lookCommodityView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HybridRouter.openUrl(AppUtil.getAppContext(),bean.getAvailableItemH5Url());
                    WDUT.commitClickEvent("item_coupon_item");
                }
            });
        }
    }

    /**
     * source is passed unchanged to receiveCoupon; calling this again replaces the previous
     * listener.
     */
    public void setOnClickBySelf(final String source) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (couponBean != null) {
                    // When not logged in, nothing is requested; pendingLogin lets refresh repeat
                    // the click after login.
                    if (!AppUtil.checkLogin(context, null)) {
                        pendingLogin = true;
                    } else {
                        // The coupon id is sent as a string, along with the bean's type and
                        // supplyShopId.
                        CouponApi.getInstance().receiveCoupon(String.valueOf(couponBean.id), source, couponBean.type, couponBean.supplyShopId, new CouponApi.CouponReceiveListener() {
                            @Override
                            public void onSuccess(ReceiveCouponInfo receiveCouponInfo) {
                                // Only a state accepted by isValidCouponState is written back,
                                // while the click event is reported on every success.
                                if (CouponApi.getInstance().isValidCouponState(receiveCouponInfo.getCouponState())) {
                                    updateCoupon(receiveCouponInfo);
                                }
                                WDUT.commitClickEvent("item_coupon_lingqu");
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
     * the new state must be a valid index into statusNames.
     */
    public void updateCoupon(ReceiveCouponInfo receiveCouponInfo) {
        this.couponBean.status = receiveCouponInfo.getCouponState();
        this.couponBean.fetchCount = receiveCouponInfo.fetchCount;
        setData(this.couponBean);
    }

    public Refreshable getmLoginListener(){
        return loginListener;
    }

    /**
     * The flag is cleared before performClick, so if the login check still fails, the click sets
     * it again rather than repeating here.
     */
    @Override
    public void refresh() {
        if(pendingLogin){
            pendingLogin = false;
            performClick();
        }
    }
}
