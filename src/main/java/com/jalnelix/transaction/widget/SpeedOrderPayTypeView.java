/*
 * Renders the checkout's payment section: a row for choosing between cash on delivery and online
 * payment, and a list of pay options, each drawn as an installment view or a plain pay-type view.
 * setPayData rebuilds both from the order response and the shop info, records an exposure for each
 * option and joins the option names into payModeBuilder. A pre-draw listener, added on attach and
 * removed on detach, sends one event with that joined string the first time the list is on screen;
 * setExposed(false) lets it send again. The whole view hides when both parts are hidden.
 */
package com.jalnelix.transaction.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.dialog.PayMethodDialogActivity;
import com.jalnelix.transaction.order.installment.InstallmentView;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.OrderType;
import com.jalnelix.transaction.vap.buy.model.PayOption;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedOrderPayTypeView extends FrameLayout {
    private static final String TAG = "SpeedOrderPayTypeView";
    private InstallmentView installmentView;
    private LinearLayout payTypeLayout;
    // 其他支付方式（线下支付等）
    private LinearLayout payMethodTypeLayout;
    private TextView payMethodTypeText;
    /**
     * Order type of the default entry in the shop's order type list, or -1 until one is found or
     * setOrderType is called; it is passed to the pay method dialog.
     */
    private int orderType = -1;
    /**
     * Stops the pre-draw event from firing again until it is reset through setExposed.
     */
    private boolean exposed = false;
    /**
     * Underscore-joined option names, built by setPayData and read by the pre-draw listener; it is
     * null until setPayData runs.
     */
    private StringBuilder payModeBuilder;

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // Every branch returns true, so each draw goes ahead and the listener only watches.
            if (exposed) {
                return true;
            }
            Rect globalVisibleRect = new Rect();
            // Needs part of this view on screen and the option list shown; with no pay options the
            // list is gone and nothing is sent.
            if (getLocalVisibleRect(globalVisibleRect) && payTypeLayout.getVisibility() == View.VISIBLE) {
                UTEventInfo.Builder builder = UTEventInfo.newBuilder();
                builder.setEventId(2201);
                builder.setArg1("OrderPayMode");
                Map<String, Object> ext = new HashMap<>();
                ext.put("mode", payModeBuilder.toString());
                builder.setArgs(ext);
                WDUT.trackEvent(builder.build());
                exposed = true;
            }

            return true;
        }
    };


    public SpeedOrderPayTypeView(Context context) {
        super(context);
        initView(context);
    }

    public SpeedOrderPayTypeView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.lib_transaction_speed_order_pay_type_view, this);
        payTypeLayout = findViewById(R.id.ll_pay_type);
        payMethodTypeLayout = findViewById(R.id.ll_pay_method_type);
        payMethodTypeText = findViewById(R.id.tv_pay_method_type);
        VIcon addressArrow = findViewById(R.id.address_arrow_vIcon);
        addressArrow.setIconData("&#xe739;");
    }

    public void setPayData(final ConfirmOrderRespProxyDTO data, ShopInfo shopInfo, boolean hasTransport) {
        HashMap<String, String> exposureMaps = new HashMap<>();
        boolean showPayMethod = false;
        // 清空支付方式及支持的付款方式
        payTypeLayout.removeAllViews();
        List<OrderType> orderTypeList = shopInfo.getShopBase().getOrderTypeList();
        // Any entry with order type 1 turns on the chooser row. If several entries are marked
        // default, the last one sets orderType and the label: 1 shows cash on delivery, any other
        // value shows online payment. With no default, orderType keeps its earlier value.
        if (orderTypeList != null && orderTypeList.size() > 0) {
            for (OrderType myOrderType : orderTypeList) {
                if (myOrderType.getOrderType() == 1) {
                    showPayMethod = true;
                }

                if (myOrderType.getIsDefault() == 1) {
                    orderType = myOrderType.getOrderType();
                    if (myOrderType.getOrderType() == 1) {
                        payMethodTypeText.setText("货到付款");
                    } else {
                        payMethodTypeText.setText("在线支付");
                    }
                }
            }
        }

        if (showPayMethod) {
            payMethodTypeLayout.setVisibility(VISIBLE);
            // The dialog gets the order response and the orderType current at the time of the tap;
            // its result goes to the host activity under request code 111. The cast needs the
            // view's context to be an Activity.
            payMethodTypeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), PayMethodDialogActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order_data", data);
                    bundle.putInt("order_type", orderType);
                    intent.putExtras(bundle);
                    ((Activity) view.getContext()).startActivityForResult(intent, 111);
                }
            });
        } else {
            payMethodTypeLayout.setVisibility(GONE);
        }

        List<PayOption> payOptionList = data.pay_options;
        payModeBuilder = new StringBuilder();
        if (payOptionList != null && payOptionList.size() > 0) {
            payTypeLayout.setVisibility(VISIBLE);
            payTypeLayout.removeAllViews();
            int size = payOptionList.size();
            for (int i = 0; i < size; i++) {
                PayOption payOption = payOptionList.get(i);
                // installmentView keeps only the view of the last installment option.
                if (isInstallmentPayType(payOption.pay_type)) {
                    installmentView = new InstallmentView(getContext());
                    installmentView.setData(payOption, data, 1, hasTransport);
                    payTypeLayout.addView(installmentView);
                } else {
                    PayTypeView payTypeView = new PayTypeView(getContext());
                    payTypeView.bind(payOption, 1);
                    payTypeLayout.addView(payTypeView);
                }

                // The same map is reused for every option, so it is cleared first to drop the
                // previous option's "word".
                exposureMaps.clear();
                exposureMaps.put("type", String.valueOf(payOption.pay_type));
                if (!TextUtils.isEmpty(payOption.resource_tips)) {
                    exposureMaps.put("word", payOption.resource_tips);
                }
                WDUT.trackExposure(exposureMaps, WDUT.getCurrentPage(), "pay_select");

                // Builds "A_B_C" for options named A, B and C; the first name gets no separator
                // because the builder is still empty.
                if (TextUtils.isEmpty(payModeBuilder)) {
                    payModeBuilder.append(payOption.name);
                } else {
                    payModeBuilder.append("_").append(payOption.name);
                }
            }
        } else {
            payTypeLayout.setVisibility(GONE);
        }

        // Hidden only when neither the chooser row nor the option list has anything to show.
        if (payTypeLayout.getVisibility() == GONE && payMethodTypeLayout.getVisibility() == GONE) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setExposed(boolean exposed) {
        this.exposed = exposed;
    }

    /**
     * Pay types 2, 6, 9 and 10 are drawn with InstallmentView; every other type uses PayTypeView.
     */
    private boolean isInstallmentPayType(int payType) {
        if (payType == 2
                || payType == 6
                || payType == 10
                || payType == 9) {
            return true;
        }
        return false;
    }
}
