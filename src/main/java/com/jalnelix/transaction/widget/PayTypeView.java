/*
 * Renders one payment option as a row with logo, name, optional tip and a check box, and pushes
 * the user's choice into a ConfirmViewModel. bind stores the option and mode, fills the views and
 * syncs the check state from the option's selected flag. Its click listener then sends a tracking
 * event chosen by mode and calls updateSelected. updateSelected keeps three things in step: the
 * check box, the option's selected flag (1 or 0) and the view model's pay-option live data. bind
 * must run before any click, because updateSelected reads payOption.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.vap.buy.model.PayOption;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

import melrelor.viewmodel.ConfirmViewModel;

/**
 * 支付方式
 **/
public class PayTypeView extends LinearLayout {

    //订单支付方式
    public static final int MODE_ORDER_PAY = 1;
    //支付方式选择
    public static final int MODE_PAY_SELECT = 2;

    /**
     * Set by bind and null until then, so updateSelected must not run before the first bind.
     */
    public PayOption payOption;

    public TextView tipView;
    private WdImageView logoView;
    public TextView titleView;
    /**
     * Holds MODE_ORDER_PAY or MODE_PAY_SELECT and only decides which tracking event a click sends;
     * it defaults to the selection mode until bind overwrites it.
     */
    private int mode = MODE_PAY_SELECT;

    public AppCompatCheckBox checkBox;
    public ConfirmViewModel payViewModel;

    public PayTypeView(Context context) {
        super(context);
        initView();
    }

    public PayTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PayTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_view_pay_type,this,true);
        titleView = findViewById(R.id.tv_title);
        tipView = findViewById(R.id.tv_tip);
        logoView = findViewById(R.id.img_logo);
        checkBox = findViewById(R.id.check_select);
        // The box does not react to its own taps, so its checked state is driven only by
        // updateSelected and the row's click listener.
        checkBox.setClickable(false);

        // Deferred with post so the hit rect is read after the view has been laid out; read
        // earlier, the rect would not yet hold the box's position.
        post(new Runnable() {
            @Override
            public void run() {
                Rect checkRect = new Rect();
                checkBox.getHitRect(checkRect);
                // Grows the touch area by 20dp on every side, e.g. a 24dp box becomes a 64dp
                // square target.
                int space = AppUtil.DensityUtil.dip2px(getContext(),20.0F);
                checkRect.top -= space;
                checkRect.bottom += space;
                checkRect.left -= space;
                checkRect.right += space;
                setTouchDelegate(new TouchDelegate(checkRect, checkBox));
            }
        });

        payViewModel = ConfirmViewModel.obtain(getContext());
    }

    private void updateSelected(boolean selected){
        checkBox.setChecked(selected);
        payOption.selected = selected ? 1 : 0;
        if(selected){
            // Compared by reference, so re-selecting the option the live data already holds fires
            // no update and keeps the protocol data; deselecting never touches the live data.
            if(payViewModel.getPayOptionLiveData().getValue() != payOption) {
                payViewModel.getPayOptionLiveData().setValue(payOption);
                //清除协议数据
                payViewModel.getProtocolExtensionLiveData().setValue(null);
            }
        }
    }

    public void bind(final PayOption option,int mode){
        this.mode = mode;
        this.payOption = option;
        if(option.logo == null || option.logo.isEmpty()){
            logoView.setVisibility(View.GONE);
        }else {
            logoView.showImgWithUri(option.logo);
            logoView.setVisibility(View.VISIBLE);
        }
        titleView.setText(option.name);

        if(!TextUtils.isEmpty(option.resource_tips)) {
            tipView.setVisibility(VISIBLE);
            tipView.setText(option.resource_tips);
        }else {
            tipView.setVisibility(GONE);
        }

        // An option that arrives with selected set to 1 is checked and, if it is not already the
        // live-data value, published to the view model during bind itself.
        updateSelected(payOption.selected == 1);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already selected row stays selected: the click only re-checks the box and
                // sends no tracking event.
                if(option.selected != 1) {
                    // Reads the field rather than the parameter, so it follows the mode of the
                    // latest bind.
                    if(PayTypeView.this.mode == MODE_PAY_SELECT){
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("type", option.pay_type);
                        WDUT.trackClickEvent("pay_select",params);
                    }else if(PayTypeView.this.mode == MODE_ORDER_PAY){
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("mode", option.name);
                        WDUT.trackClickEvent("OrderPayMode",params);
                    }

                    updateSelected(true);
                }else {
                    checkBox.setChecked(true);
                }
            }
        });
    }
}
