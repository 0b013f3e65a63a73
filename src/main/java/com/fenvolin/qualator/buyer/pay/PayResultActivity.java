/*
 * Shows the result screen after a payment. onCreate takes an order id from the "orderId" intent
 * extra or the params map's "tradeNo" and, when one is found, asks the Ares server for its pay
 * info through a PayInfoCallback. showReceiverInfo writes the receiver name, phone and address
 * fields into their views. Each button gets its own listener class. The system back key and the
 * title bar's back button both go through onBackPressed, which first sends a local "pay_success"
 * broadcast.
 */
package com.fenvolin.qualator.buyer.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.lib.utils.LocalBroadcastUitl;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.request.ReqPayInfo;
import com.fenvolin.qualator.buyer.util.LogFactory;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.view.CommonTitlebar;
import com.fenvolin.qualator.buyer.view.SettingEntryItemView;
import com.jalnelix.expcommunity.activity.base.BaseActivity;

/**
 * 支付结果
 */
public class PayResultActivity extends BaseActivity implements CommonTitlebar.OnBackClickListener {
    protected static final Logger logger2 = LogFactory.getLogger();


    /**
     * These fields are package-private, so classes in this package can read and set them;
     * showReceiverInfo reads the three receiver fields, so they must hold values before it runs.
     */
    String orderId;
    String receiverName;
    String receiverPhone;
    String receiverAddress;

    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private SettingEntryItemView viewOrderButton;
    private TextView payCompleteButton;
    private TextView goHomeButton;

    LinearLayout receivingMessageLayout;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the activity is already finishing once super.onCreate returns, the layout, request
        // and listeners are all skipped.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_payresult);

        // 接收外部
        if (getIntent() != null) {
            orderId = getIntent().getStringExtra("orderId");
        }
        // Whenever params is non-null, its tradeNo value replaces the value taken from the extra.
        if (params != null) {
            orderId = params.get("tradeNo");
        }

        if (orderId != null) {
            ReqPayInfo request = new ReqPayInfo();
            request.setEncodeOrderId(orderId);
            // The request's source comes from the extras, or from the link's parameters when it names one.
            String requestId = params != null && params.get("reqID") != null ? params.get("reqID") : getIntent().getStringExtra("reqID");
            String enterFrom = params != null && params.get("enter_from") != null ? params.get("enter_from") : getIntent().getStringExtra("enter_from");
            // Base params are set only with a non-empty request id, so enterFrom is dropped when
            // no id is found.
            if (!TextUtils.isEmpty(requestId)) {
                request.setBaseRequestParams(requestId, enterFrom);
            }
            // Pay info is requested only when an order id was found; otherwise the screen is set
            // up without requesting any.
            VapService.getAresServer().payGetPayInfo(request, new PayInfoCallback(this, this));
        }

        receivingMessageLayout = findViewById(R.id.receiving_message);
        nameView = findViewById(R.id.pay_result_name);
        phoneView = findViewById(R.id.pay_result_phone);
        addressView = findViewById(R.id.pay_result_address);
        viewOrderButton = findViewById(R.id.view_order);
        payCompleteButton = findViewById(R.id.pay_complete);
        goHomeButton = findViewById(R.id.go_home);


        // 查看订单
        viewOrderButton.setOnClickListener(new ViewOrderClickListener(this));

        // 完成按钮
        payCompleteButton.setOnClickListener(new PayCompleteClickListener(this));

        // 继续逛逛
        goHomeButton.setOnClickListener(new GoHomeClickListener(this));

        CommonTitlebar titleBar = this.findViewById(R.id.titlebar);
        titleBar.setOnBackClickListener(this);
    }


    @Override
    public void onBackPressed() {
        // The broadcast goes out before super.onBackPressed finishes the activity, so every back
        // path announces the payment.
        applyIntentParams();
        super.onBackPressed();
    }


    // 发送支付成功广播
    final void applyIntentParams() {

        Intent result = new Intent();
        result.setAction("pay_success");
        // Receivers must listen for the "pay_success" action through the local broadcast helper;
        // the intent carries no extras.
        LocalBroadcastUitl.sendBroadcast(this, result);

    }

    final void showReceiverInfo() {

        String name = getResources().getString(R.string.pay_receive_name);
        // Label strings are prefixed to the name and address; a null field is joined as the text
        // "null".
        nameView.setText(name + receiverName);
        phoneView.setText(receiverPhone);

        String address = getResources().getString(R.string.userinfo_address) + "：";
        addressView.setText(address + receiverAddress);

    }

    @Override
    public void onBackClick(View v) {
        // Routing the title bar's back button through onBackPressed means it also sends the
        // broadcast.
        onBackPressed();
    }
}
