/*
 * Lets a logged-in user enter an amount and a note and create a payment collection request. On
 * success it returns the result to the caller and closes. The amount field accepts only digits and
 * a dot, and an input filter keeps it to one dot and at most two decimals. Tapping the submit view
 * checks that an amount is set; submitPayGather then sends note, price and the address flag. The
 * reply's shop fields and the entered values are packed into an IMPay set as the RESULT_OK extra,
 * which callers read under KEY_PAY_GATHER_SUCCESS_RESULT.
 */
package com.jalnelix.android.wdb.im.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.im.R;
import com.jalnelix.android.wdb.im.extent.IMPay;
import com.jalnelix.android.wdb.im.thor.AresService;
import com.jalnelix.android.wdb.im.thor.model.CreatePayGatherResponse;
import com.vidan.android.navtomain.ActivityStore;

import java.util.HashMap;

public class PayGatherActivity extends DefaultActivity {

    private EditText moneyEdit;
    private EditText noteEdit;

    /**
     * Its state is sent as the request's type field: 1 when checked, 0 otherwise.
     */
    private CheckBox addressCheckBox;

    private TextView gatheringView;

    /**
     * Action set on the result intent, and the extra key under which the IMPay is stored.
     */
    public static final String ACTION_PAY_GATHER_SUCCESS = "pay_gather_success";
    public static final String KEY_PAY_GATHER_SUCCESS_RESULT = "key_pay_gather_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a login the activity closes before any layout is inflated, so no views or
        // listeners are set up.
        if (!AuthorityManager.isLogin(this)) {
            finish();
            return;
        }

        setContentView(R.layout.wdb_im_activity_pay_gather);

        findViews();

        setupListeners();

    }

    private void findViews() {
        moneyEdit = findViewById(R.id.edt_money);
        noteEdit = findViewById(R.id.edt_note);
        addressCheckBox = findViewById(R.id.cbx_address);
        gatheringView = findViewById(R.id.tv_gathering);
    }

    private void setupListeners() {
        // Limits typed characters to digits and a dot, and asks for a numeric decimal keyboard.
        moneyEdit.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '.'};
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
        });

        // Limits the amount to one dot and two decimals. A dot typed into an empty field becomes
        // "0.", and a second dot is dropped. The text as it would be after the edit is checked, so
        // digits may still be added before the dot while at most two follow it. Returning null
        // keeps the input unchanged.
        moneyEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // "0." is returned directly, so this case skips the decimal-length check below.
                if (source.equals(".")) {
                    if (dest.toString().length() == 0) {
                        return "0.";
                    }
                    if (dest.toString().contains(".")) {
                        return "";
                    }
                }
                // Builds the text as it would be after the edit. Example: dest "12.3" with the
                // cursor at the end and source "4" gives "12.34", whose part from the dot ".34"
                // has length 3 and is accepted. A further "5" gives ".345", length 4, and is
                // rejected.
                String result = dest.toString().substring(0, dstart)
                        + source.subSequence(start, end)
                        + dest.toString().substring(dend);
                if (result.contains(".")) {
                    int index = result.indexOf(".");
                    int len = result.substring(index).length();
                    if (len > 3) {
                        return "";
                    }
                }
                return null;
            }
        }});

        gatheringView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; a value such as "0." is sent exactly as typed.
                if (TextUtils.isEmpty(moneyEdit.getText().toString())) {
                    ToastManager.appDefaultToast(PayGatherActivity.this, "请设置金额~");
                    return;
                }

                submitPayGather();
            }
        });
    }

    private void submitPayGather() {
        // Read once at submit, so the returned IMPay carries these values even if the fields are
        // edited before the reply arrives.
        final String note = noteEdit.getText().toString();
        final String price = moneyEdit.getText().toString();
        AresService service = ThorManager.getInstance().getService(AresService.class);
        ThorCallback<CreatePayGatherResponse> callback = new ThorCallback<CreatePayGatherResponse>() {
            @Override
            public void onSuccess(ThorStatus status, CreatePayGatherResponse data) {
                handleCreateResult(status, data);
            }

            public void handleCreateResult(ThorStatus status, CreatePayGatherResponse response) {
                // A null response shows the status message and leaves the page open for another
                // try.
                if (response == null) {
                    ToastManager.appDefaultToast(Globals.getApplication(), status.getMessage());
                    return;
                }

                // A non-empty errMsg from the server is shown, and the page stays open.
                if (!TextUtils.isEmpty(response.errMsg)) {
                    ToastManager.appDefaultToast(Globals.getApplication(), response.errMsg);
                    return;
                }

                Intent intent = new Intent();
                intent.setAction(ACTION_PAY_GATHER_SUCCESS);
                IMPay pay = new IMPay();
                pay.name = response.shopName;
                pay.remark = note;
                pay.count = price;
                pay.shopLogo = response.shopLogo;
                pay.url = response.url;
                // The IMPay travels in the intent extra, so it must be a type that putExtra
                // accepts.
                intent.putExtra(KEY_PAY_GATHER_SUCCESS_RESULT, pay);
                setResult(Activity.RESULT_OK, intent);
                finish();

            }

            @Override
            public void onFailure(ThorException exception) {
                // A failure without a message closes nothing and shows no toast.
                if (!TextUtils.isEmpty(exception.getMessage())) {
                    ToastManager.appDefaultToast(Globals.getApplication(), exception.getMessage());
                }

            }
        };

        HashMap<String, Object> requestParam = new HashMap<>();
        requestParam.put("note", note);
        requestParam.put("price", price);
        requestParam.put("type", addressCheckBox.isChecked() ? 1 : 0);
        service.createWeiPayInfo(requestParam, callback);
    }

    @Override
    public void finish() {
        // The finish and start overrides report to ActivityStore around the framework calls.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }
}
