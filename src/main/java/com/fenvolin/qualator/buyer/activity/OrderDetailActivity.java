/*
 * Shows one order passed in the launching intent and lets the user pay for it or cancel it.
 * bindOrder maps the order's state and sp values onto the status text, tips, buttons, provider
 * line and price rows, and runs again whenever the state changes. Paying opens a web page for a
 * result, and RESULT_OK sets the state to 1. Cancelling sends a request whose reply returns
 * through onRequestSuccess or onRequestFail; success sets state 4. After these changes, a local
 * ORDER_STATE_CHANGED broadcast carries the order id and new state.
 */
package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.ConfirmDialog;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.model.order.Order;
import com.fenvolin.qualator.buyer.request.CancelOrderRequest;
import com.fenvolin.qualator.buyer.request.CancelOrderResponse;
import com.fenvolin.qualator.buyer.user.UserInfo;
import com.fenvolin.qualator.buyer.user.UserManager;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.DateUtil;
import com.fenvolin.qualator.buyer.util.PriceFormatter;
import com.jalnelix.android.wdb.webview.WebViewActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends BaseActivity {
    @InjectView(R.id.scrollview)
    ScrollView scrollView;
    @InjectView(R.id.text_order_state)
    TextView textOrderState;
    @InjectView(R.id.text_order_state_tip)
    TextView textOrderStateTips;
    @InjectView(R.id.text_order_id)
    TextView textOrderId;
    @InjectView(R.id.text_service_provider)
    TextView textServiceProvider;
    @InjectView(R.id.text_service_name)
    TextView textServiceName;
    @InjectView(R.id.text_service_time)
    TextView textServiceTime;
    @InjectView(R.id.text_service_address)
    TextView textAddress;
    @InjectView(R.id.text_order_price)
    TextView textOrderPrice;
    @InjectView(R.id.text_coupon)
    TextView textOrderCoupon;
    @InjectView(R.id.text_total)
    TextView textTotalCost;
    @InjectView(R.id.btn_pay)
    Button btnPay;
    @InjectView(R.id.btn_cancel)
    Button btnCancel;
    @InjectView(R.id.wave_line)
    View waveLineView;

    /**
     * Local copy of the order. Its state is changed here after paying or cancelling, and the
     * screen is then rebound.
     */
    private Order order;

    /**
     * Created on first use and reused for later requests.
     */
    private LoadingDialog loadingDialog;

    /**
     * Views are injected before the order is read. A missing order finishes the activity and skips
     * bindOrder.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ButterKnife.inject(this);

        order = (Order) getIntent().getSerializableExtra("order");
        if(order == null) {
            finish();
            return;
        }
        scrollView.smoothScrollTo(0, 0);
        bindOrder();
    }

    @OnClick(R.id.base_left)
    void onBack() {
        finish();
    }

    /**
     * State 0 (unpaid) shows pay and cancel; state 1 (paid) shows only cancel; states 2, 4 and 5
     * show neither button. Any other state, such as 3, only hides the status text and leaves the
     * tip and buttons as the layout or an earlier bind left them.
     */
    private void bindOrder() {
        switch (order.getState()) {
            case 0:
                textOrderState.setText(R.string.order_state_non_payment);
                textOrderStateTips.setVisibility(View.GONE);
                btnPay.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);
                break;
            case 1:
                textOrderState.setText(R.string.order_state_paid);
                // sp 2 has its own paid tip; all other sp values share the general one.
                if (order.getSp() == 2) {
                    textOrderStateTips.setText(R.string.srmz_order_state_paid_tips);
                } else {
                    textOrderStateTips.setText(R.string.order_state_paid_tips);
                }
                textOrderStateTips.setVisibility(View.VISIBLE);
                btnPay.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
                break;
            case 2:
                textOrderState.setText(R.string.order_state_successful);
                if (order.getSp() == 2) {
                    textOrderStateTips.setVisibility(View.GONE);
                } else {
                    textOrderStateTips.setText(R.string.order_state_successful_tips);
                    textOrderStateTips.setVisibility(View.VISIBLE);
                }
                btnPay.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                break;
            case 4:
                textOrderState.setText(R.string.order_state_closed);
                textOrderStateTips.setText(R.string.order_state_closed_tips);
                textOrderStateTips.setVisibility(View.VISIBLE);
                btnPay.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                break;
            case 5:
                textOrderState.setText(R.string.order_state_refunding);
                textOrderStateTips.setVisibility(View.GONE);
                btnPay.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                break;
            default:
                textOrderState.setVisibility(View.GONE);
        }

        // The order id is formatted into the prefix string resource.
        textOrderId.setText(getString(R.string.order_id_prefix, order.getOrderId()));

        // An empty or null service time hides the row instead of showing an empty label.
        if (TextUtils.isEmpty(order.getServiceTime())) {
            textServiceTime.setText("");
            textServiceTime.setVisibility(View.GONE);
        } else {
            textServiceTime.setText(getString(R.string.massage_time, order.getServiceTime()));
        }
        // Called on every bind, so the wave line's background repeat is reapplied each time the
        // state changes.
        AppUtil.fixBackgroundRepeat(waveLineView, Shader.TileMode.REPEAT, null);
        textServiceName.setText(order.getServiceName());
        textAddress.setText(getString(R.string.shop_address_prefix, order.getAddress()));
        textServiceProvider.setText(buildProviderText());
        // With a positive price, the coupon row first uses the order's coupon text. Failing that,
        // it shows the price minus the paid amount (price 100, paid 80 shows 20), and otherwise
        // the zero-coupon text. The total is the paid amount clamped at zero.
        if (order.getPrice() > 0) {
            textOrderPrice.setText(getString(R.string.price, PriceFormatter.format(order.getPrice())));

            if (!TextUtils.isEmpty(order.getCouponDesc())) {
                textOrderCoupon.setText(order.getCouponDesc());
            } else if ((order.getPrice() - order.getPayAmount()) > 0) {
                textOrderCoupon.setText(getString(R.string.price, PriceFormatter.format(order.getPrice() - order.getPayAmount())));
            } else {
                textOrderCoupon.setText(R.string.order_coupon_zero);
            }
            textTotalCost.setText(getString(R.string.price, PriceFormatter.format(Math.max(0, order.getPayAmount()))));
        } else {
            // A zero or negative price shows the zero-price text. Any positive discount appears
            // both as the coupon amount and in the total line, prefixed with 总价减去.
            textOrderPrice.setText(R.string.order_price_zero);
            if (order.getDiscount() > 0) {
                textOrderCoupon.setText(getString(R.string.price, PriceFormatter.format(order.getDiscount())));
            } else {
                textOrderCoupon.setText(R.string.order_coupon_zero);
            }

            if (order.getDiscount() > 0) {
                textTotalCost.setText("总价减去" + getString(R.string.price, PriceFormatter.format(order.getDiscount())));
            } else {
                textTotalCost.setText(R.string.order_price_zero);
            }
        }
    }

    @OnClick(R.id.btn_pay)
    void onPay() {
        // Only an unpaid order with a pay URL opens the payment page. Request code 1001 is the one
        // onActivityResult checks.
        if (order.getState() == 0 && !TextUtils.isEmpty(order.getPayUrl())) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "支付");
            intent.putExtra("url", order.getPayUrl());
            intent.putExtra("sp", order.getSp());
            intent.putExtra("isGetRequesst", true);
            startActivityForResult(intent, 1001);
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancel() {
        // Only unpaid or paid orders can be cancelled; any other state ignores the tap.
        if(order.getState() == 0
                || order.getState() == 1) {

            // For a paid sp 6 order, a service time in the future but less than an hour away asks
            // for confirmation first. Service at 15:00 with the clock at 14:20 leaves 40 minutes
            // and shows the dialog. A service time of 16:30, a past time or a null parse result
            // cancels at once.
            if(order.getSp() == 6 && order.getState() == 1) {
                Date orderDate = DateUtil.parse(order.getServiceTime(), "yyyy-MM-dd kk:mm");
                if(orderDate != null
                        && orderDate.getTime() > System.currentTimeMillis()
                        && (orderDate.getTime() - System.currentTimeMillis()) < (long)60*60*1000) {
                    showCancelConfirm(order);
                    return;
                }
            }
            cancelOrder();
        }
    }

    /**
     * Maps sp 6, 3 and 2 to their provider name and support phone; any other sp gives an empty
     * string.
     */
    private String buildProviderText() {
        String buildText = "";
        switch (order.getSp()) {
            case 6:
                buildText = getString(R.string.order_service_provider_format,
                        getString(R.string.massage_service_provider),
                        getString(R.string.massage_support_tel));
                break;
            case 3:
                buildText = getString(R.string.order_service_provider_format,
                        getString(R.string.youzan_service_provider),
                        getString(R.string.youzan_support_tel));
                break;
            case 2:
                buildText = getString(R.string.order_service_provider_format,
                        getString(R.string.srmz_service_provider),
                        getString(R.string.srmz_order_support_tel));
                break;
            default:
                break;
        }
        return buildText;
    }

    /**
     * The positive button runs cancelOrder and closes the dialog; the negative button only closes
     * it.
     */
    private void showCancelConfirm(final Order order) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(R.string.cancel_order_confirm_tip);
        confirmDialog.setPositiveButton(R.string.action_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setNegativeButton(R.string.action_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * 取消订单
     */
    final void cancelOrder() {
        UserInfo user = UserManager.getUserInfo(this);
        if(user != null) {
            Map<String, String> params = new HashMap<>();
            showLoading("正在取消订单");
            params.put("buyer_telephone", user.telephone);
            params.put("sp", String.valueOf(order.getSp()));
            params.put("order_id", order.getOrderId());
            Message message = handler.obtainMessage(1002);
            CancelOrderRequest headRequest = new CancelOrderRequest(this, params, message);
            headRequest.execute();
        }
    }

    /**
     * Code 1002 is the cancel request; 1003 reports an order-state load failure. The loading
     * dialog is dismissed for every code.
     */
    @Override
    protected void onRequestFail(int msg, NetError error) {
        super.onRequestFail(msg, error);
        dismissLoading();
        if (msg == 1002) {
            AppUtil.makeToast(this, R.string.cancel_order_fail, Toast.LENGTH_SHORT).show();
        } else if (msg == 1003) {
            AppUtil.makeToast(this, R.string.load_order_state_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dismisses loading before handling the reply. A successful cancel sets state 4 and rebinds. A
     * refused cancel toasts the server message, or a default text when that is empty.
     */
    @Override
    protected void onRequestSuccess(int msg, Object result) {
        super.onRequestSuccess(msg, result);
        dismissLoading();
        if (msg == 1002) {
            CancelOrderResponse response = (CancelOrderResponse) result;
            if (response.isSuccess()) {
                order.setState(4);
                bindOrder();
            } else {
                if(TextUtils.isEmpty(response.getMessage())) {
                    AppUtil.makeToast(this, R.string.cancel_order_fail, Toast.LENGTH_SHORT).show();
                } else {
                    AppUtil.makeToast(this, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (msg == 1003) {
            // A 1003 reply also marks the order closed and rebinds.
            order.setState(4);
            bindOrder();
        }
        // The broadcast goes out for every success reply, including a refused cancel, and carries
        // whatever state the order now holds.
        Intent intent = new Intent("com.fenvolin.wdbuyer.action.ORDER_STATE_CHANGED");
        intent.putExtra("order_id", order.getOrderId());
        intent.putExtra("order_state", order.getState());
        LocalBroadcastManager.getInstance(OrderDetailActivity.this).sendBroadcast(intent);
    }

    /**
     * Reuses one dialog and only changes its message.
     */
    private void showLoading(String tip) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.showMessage(tip);
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Only RESULT_OK from the payment page counts as paid. The state is set to 1, the screen
     * rebinds so that only cancel remains, and the same state-changed broadcast is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            order.setState(1);
            bindOrder();
            Intent intent = new Intent("com.fenvolin.wdbuyer.action.ORDER_STATE_CHANGED");
            intent.putExtra("order_id", order.getOrderId());
            intent.putExtra("order_state", order.getState());
            LocalBroadcastManager.getInstance(OrderDetailActivity.this).sendBroadcast(intent);
        }
    }

    /**
     * The order goes in as a serializable extra under the key that onCreate reads.
     */
    public static void launch(Activity activity, Order order) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("order", order);
        activity.startActivity(intent);
    }

}
