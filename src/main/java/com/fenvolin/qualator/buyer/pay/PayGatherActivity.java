/*
 * Screen where the user enters an amount, an optional note and an address choice, then asks to
 * create a payment collection. onCreate binds the views before installing the listeners, because
 * the listeners use the fields set in initViews. A key listener and an input filter restrict the
 * amount field, and the button checks only that the amount is not empty. On success the response,
 * note and price are packed into an IMPay extra, sent as a local broadcast with
 * ACTION_PAY_GATHER_SUCCESS, and the screen closes. On error at most a toast is shown.
 */
package com.fenvolin.qualator.buyer.pay;

import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelix.android.wdb.im.extent.IMPay;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.CreatePayGatherResponse;
import com.fenvolin.qualator.buyer.model.ReqCreatePayGatherBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.vap.android.Status;
import com.qualator.network.vap.core.VapCallback;

/**
 * 发起收款界面
 */
public class PayGatherActivity extends DefaultActivity {

    public static final String KEY_PAY_GATHER_SUCCESS_RESULT = "key_pay_gather_result";// 收款成功后的result key
    public static final String ACTION_PAY_GATHER_SUCCESS = "pay_gather_success";// 收款成功后的发出的广播

    private EditText amountEdit;
    private EditText noteEdit;
    private CheckBox addressCheckBox;
    private TextView gatherButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_activity_pay_gather);

        initViews();
        initListeners();
    }

    private void initViews() {
        amountEdit = findViewById(R.id.edt_money);
        noteEdit = findViewById(R.id.edt_note);
        addressCheckBox = findViewById(R.id.cbx_address);
        gatherButton = findViewById(R.id.tv_gathering);
    }

    private void initListeners() {
        /**
         * 输入框输入规则处理：只允许输入数字和小数点，小数最多两位
         */
        amountEdit.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                // Only digits and the dot are accepted from the keyboard, so a minus sign, comma
                // or space typed there is rejected.
                return new char[]{'1', '2', '3', '4', '5', '6', '7',
                        '8', '9', '0', '.'};
            }

            @Override
            public int getInputType() {
                // Requests a decimal number keyboard without the signed flag.
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
        });

        // setFilters replaces any filters set earlier, such as from the layout, so this is the
        // only filter on the field.
        amountEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int start, int end, Spanned spanned, int dstart, int dend) {
                // In this filter, returning a CharSequence replaces the inserted text, returning
                // "" rejects it, and returning null accepts it unchanged.
                if (charSequence.equals(".")) {
                    if (spanned.toString().length() == 0) {
                        // A lone dot typed into an empty field becomes "0." instead of a leading
                        // dot.
                        return "0.";
                    }
                    // A second dot is dropped when the field already holds one.
                    if (spanned.toString().contains(".")) {
                        return "";
                    }
                }
                // Worked example: with "12.3" in the field, typing 4 at the end gives "12.34",
                // which passes. Typing 5 next gives "12.345", which has three decimals, so the 5
                // is rejected.
                String result = spanned.toString().substring(0, dstart)
                        + charSequence.subSequence(start, end)
                        + spanned.toString().substring(dend);
                if (result.contains(".")) {
                    int index = result.indexOf(".");
                    // This checks the text as it would be after the edit, so digits may still
                    // be added before the dot while the part after it stays at two at most.
                    if (result.length() - index - 1 > 2) {
                        return "";
                    }
                }
                return null;
            }
        }});

        // 点击发起收单
        gatherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, so an amount such as "0" or "0." is still sent as
                // typed.
                if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                    Toast.makeText(PayGatherActivity.this, "请设置金额~", Toast.LENGTH_SHORT).show();
                } else {
                    submitPayGather();
                }
            }
        });
    }

    private void submitPayGather() {
        // Declared final so the callback below can copy its note and price into the success
        // result.
        final ReqCreatePayGatherBean request = new ReqCreatePayGatherBean();
        request.note = noteEdit.getText().toString();
        // The price is sent as the raw typed string, with no number parsing or formatting.
        request.price = amountEdit.getText().toString();
        // A checked address box sends type 1 and an unchecked one sends 0.
        request.type = addressCheckBox.isChecked() ? 1 : 0;

        VapClient.getInstance().createPayGather(request, new VapCallback<CreatePayGatherResponse>() {
            @Override
            public void onResponse(CreatePayGatherResponse response) {
                onPayGatherCreated(response);
            }

            @Override
            public void onError(Status status) {
                // 错误提示
                if (!TextUtils.isEmpty(status.getMessage())) {
                    ToastManager.appDefaultToast(AppUtil.getAppContext(), status.getMessage());
                }
            }

            /**
             * 收款创建成功处理逻辑
             * @param response 收款创建返回response
             */
            private void onPayGatherCreated(CreatePayGatherResponse response) {
                Intent intent = new Intent();
                intent.setAction(ACTION_PAY_GATHER_SUCCESS);

                IMPay pay = new IMPay();
                pay.name = response.shop_name;
                pay.remark = request.note;
                pay.count = request.price;
                pay.shopLogo = response.shop_logo;
                pay.url = response.url;
                intent.putExtra(KEY_PAY_GATHER_SUCCESS_RESULT, pay);

                // The broadcast stays inside this app process and reaches only receivers
                // registered with LocalBroadcastManager. finish() sets no activity result, so the
                // result travels only through this broadcast.
                LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
                finish();
            }

        });

    }
}
