/*
 * Offers a two-row choice between online payment and order type 1, shown as the delivery row.
 * setOrderTypes sets the starting checkbox states and visibility. Row taps go through onClick to
 * switchPayType, which flips the checkboxes, tells the listener and logs a click event. The shared
 * payType field steers all of this: 0 means no explicit choice yet, so defaults apply; 1 means
 * delivery; any other value is an online type.
 */
package com.jalnelix.transaction.order;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.jalnelix.transaction.R;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.ui.CommonDialog;
import com.jalnelix.transaction.vap.buy.model.OrderType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayMethodView extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout onlinePayLayout;
    private AppCompatCheckBox onlineCheckBox;
    private RelativeLayout deliveryPayLayout;
    private AppCompatCheckBox deliveryCheckBox;
    private TextView deliveryTextView;
    /**
     * Starts empty and is replaced by setOrderTypes; switchPayType needs at least two entries to
     * do anything.
     */
    private List<OrderType> orderTypes = new ArrayList<>();

    private PayTypeListener listener;

    private int payType;
    /**
     * When non-empty, choosing delivery first asks for confirmation in a dialog.
     */
    private String switchHint;

    public interface PayTypeListener {
        //切换支付类型
        void onPayTypeChanged(int type);
    }

    public PayMethodView(Context context) {
        this(context, null);
    }

    public PayMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.lib_transaction_view_pay_method, this, true);
        initViews();
    }

    private void initViews() {
        onlinePayLayout = findViewById(R.id.pay_online);
        onlineCheckBox = findViewById(R.id.online_select);
        deliveryPayLayout = findViewById(R.id.pay_on_delivery);
        deliveryCheckBox = findViewById(R.id.delivery_select);
        deliveryTextView = findViewById(R.id.delivery_txt);
        onlinePayLayout.setOnClickListener(this);
        deliveryPayLayout.setOnClickListener(this);
    }

    /**
     * The listener, payType and hint are stored before the empty check, so they are set even when
     * the view ends up hidden. The view is shown only when orderTypeVersion is 1 and some type
     * equals 1. For example, types [0 (default), 1] with payTypeVersion 0 check online, uncheck
     * delivery and show the view.
     */
    public void setOrderTypes(List<OrderType> orderTypes, PayTypeListener listener, int payTypeVersion, int orderTypeVersion, String switchhint) {
        this.listener = listener;
        this.payType = payTypeVersion;
        this.switchHint = switchhint;
        if (orderTypes == null || orderTypes.size() <= 0) {
            setVisibility(GONE);
            return;
        }
        this.orderTypes = orderTypes;
        boolean display = false;
        boolean online = false;
        if (orderTypeVersion == 1) {
            for (OrderType type : orderTypes) {
                if (type.getOrderType() == 1) {
                    display = true;
                    // A non-zero payType is an explicit choice and overrides each type's isDefault
                    // flag.
                    if (payType != 0) {
                        if (type.getOrderType() == payType) {
                            setCheckedState(deliveryCheckBox, true);
                        } else {
                            setCheckedState(deliveryCheckBox, false);
                        }
                    } else {
                        if (type.getIsDefault() == 1) {
                            setCheckedState(deliveryCheckBox, true);
                        } else {
                            setCheckedState(deliveryCheckBox, false);
                        }
                    }
                    // A fee suffix holding the service pay value is added to the delivery label
                    // only when that value is non-empty.
                    if (!TextUtils.isEmpty(type.getServicePay())) {
                        deliveryTextView.setText(getResources().getString(R.string.lib_transaction_pay_on_delivery)
                                + "(\u52a0\u6536\u670d\u52a1\u8d39\uffe5" + type.getServicePay() + ")");
                    }
                } else {
                    // Because online stays true once set, a later non-matching online type cannot
                    // uncheck a box an earlier match has checked.
                    if (payType != 0) {
                        if (type.getOrderType() == payType) {
                            setCheckedState(onlineCheckBox, online = true);
                        } else {
                            setCheckedState(onlineCheckBox, online);
                        }
                    } else {
                        if (type.getIsDefault() == 1) {
                            setCheckedState(onlineCheckBox, online = true);
                        } else {
                            setCheckedState(onlineCheckBox, online);
                        }
                    }
                }
            }
        }
        if (display) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Treats payType 0 with delivery checked as 1, so the switch moves to online. Tapping
        // online while already online does nothing.
        if (id == R.id.pay_online) {
            if (payType == 0 && deliveryCheckBox.isChecked()) {
                payType = 1;
            }
            if (payType == 1) {
                switchPayType();
            }
        } else if (id == R.id.pay_on_delivery) {
            // Only reacts when delivery is not already chosen. With a hint, only the dialog's
            // confirm button performs the switch.
            if (payType != 1) {
                if (!TextUtils.isEmpty(switchHint)) {
                    CommonDialog.newInstance()
                            .setBodyText("\u8d27\u5230\u4ed8\u6b3e\u6682\u4e0d\u652f\u6301\u79ef\u5206\u62b5\u6263\uff0c\u662f\u5426\u5207\u6362\uff1f")
                            .setCommonButtonText("\u786e\u8ba4").setLeftButtonText("\u53d6\u6d88")
                            .setCommonListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    switchPayType();
                                }
                            })
                            .showDialog(getContext());
                } else {
                    switchPayType();
                }
            }
        }
    }

    /**
     * Does nothing, and logs nothing, with fewer than two types. From delivery, payType becomes
     * the first type that is not 1; for example, types [3, 1] give 3. Otherwise it becomes 1,
     * provided a type 1 exists.
     */
    private void switchPayType() {
        if (orderTypes.size() < 2) {
            return;
        }
        if (payType == 1) {
            boolean needChange = false;
            for (OrderType type : orderTypes) {
                if (type.getOrderType() != 1) {
                    needChange = true;
                    payType = type.getOrderType();
                    break;
                }
            }
            if (needChange) {
                setCheckedState(onlineCheckBox, true);
                setCheckedState(deliveryCheckBox, false);
                listener.onPayTypeChanged(payType);
            }
        } else {
            boolean needChange = false;
            for (OrderType type : orderTypes) {
                if (type.getOrderType() == 1) {
                    needChange = true;
                    break;
                }
            }
            if (needChange) {
                payType = 1;
                setCheckedState(deliveryCheckBox, true);
                setCheckedState(onlineCheckBox, false);
                listener.onPayTypeChanged(payType);
            }
        }
        // The event is logged with the current payType even when no change was made.
        Map<String, String> properties = new HashMap<>();
        properties.put("paytype_id", payType+"");
        TransactionUtil.commitClickEvent("trade_paytype", properties);
    }

    /**
     * A checked box is also disabled so it cannot be unticked directly; switching happens only
     * through the row click handlers.
     */
    private void setCheckedState(AppCompatCheckBox checkBox, boolean isChecked) {
        checkBox.setChecked(isChecked);
        checkBox.setEnabled(!isChecked);
    }
}
