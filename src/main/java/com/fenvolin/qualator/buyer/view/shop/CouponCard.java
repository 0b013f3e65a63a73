/*
 * Draws a small coupon card showing the discount amount, the spending threshold and whether the
 * coupon applies to all goods or only some. initViews sets the background and inflates the layout
 * once per construction. setCoupon then fills the three texts and sets the enabled state from the
 * coupon's status.
 */
package com.fenvolin.qualator.buyer.view.shop;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.CouponInfo;

/**
 * 优惠券小卡片示意图，用于商品促销
 */
public class CouponCard extends RelativeLayout {

    private TextView priceView;  //优惠券具体金额
    private TextView limitView; //优惠券使用门槛
    private TextView statusView; //优惠券状态，是否可以使用
    /**
     * Holds the last non-null coupon passed to setCoupon, returned as is by getCoupon.
     */
    private CouponInfo coupon; //优惠券实体类

    public CouponCard(Context context) {
        super(context);
        initViews(context);
    }

    public CouponCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    //初始化view结构
    public void initViews(Context context) {
        setBackgroundResource(R.drawable.wdb_little_coupon_bg);
        inflate(context, R.layout.wdb_coupon_card_layout, this);
        priceView = findViewById(R.id.wdb_coupon_price);
        limitView = findViewById(R.id.wdb_coupon_limit);
        statusView = findViewById(R.id.wdb_coupon_status);
    }

    //设置优惠券数据
    public void setCoupon(CouponInfo coupon) {
        try {
            if (coupon != null) {
                this.coupon = coupon;
                SpannableString price = new SpannableString(getContext().getString(R.string.wdb_rmb)
                    + coupon.getReduce());
                // The text is the wdb_rmb string followed by getReduce, so only the first
                // character gets the money-sign style and the rest gets an amount style.
                price.setSpan(new TextAppearanceSpan(getContext(), R.style.ShopCouponMoneySign), 0, 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                //长度超过4时使用ShopCouponMoneyTextHigh样式，否则使用ShopCouponMoneyTextLow样式
                if (price.length() > 4) {
                    // The length counts the prefix too: with a one-character prefix, a reduce of
                    // "1000" gives length 5 and this style, while "10" gives length 3 and the Low
                    // style.
                    price.setSpan(new TextAppearanceSpan(getContext(), R.style.ShopCouponMoneyTextHigh), 1,
                        price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    price.setSpan(new TextAppearanceSpan(getContext(), R.style.ShopCouponMoneyTextLow), 1,
                        price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                priceView.setText(price, TextView.BufferType.SPANNABLE);
                // 满100减10
                limitView.setText(getResources().getString(R.string.wdb_shop_coupon_full_amount, coupon.getFull()));

                //当前优惠券的状态
                String[] status = getResources().getStringArray(R.array.wdb_wei_shop_coupon_status);

                // The status array is used only as a range check here: 0 enables the card, any
                // other in-range value disables it, and an out-of-range status leaves the enabled
                // state as it was.
                if (coupon.status < status.length && coupon.status >= 0) {
                    setEnabled(coupon.status == 0);
                }
                //如果填了优惠券的跳转url，则为部分商品适用
                if (!TextUtils.isEmpty(coupon.availableItemH5Url)) {
                    statusView.setText("限定商品");
                } else {
                    statusView.setText("全部商品");
                }
            }
        } catch (Resources.NotFoundException e) {
            // A failure part way through, such as a missing resource, is only printed, so texts
            // already set stay and the others keep their old values.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //获得优惠券实体类
    public CouponInfo getCoupon() {
        return coupon;
    }
}
