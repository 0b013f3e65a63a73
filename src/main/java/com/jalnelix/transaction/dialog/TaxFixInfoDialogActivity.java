/*
 * Collects the real name and ID-card number used for cross-border bonded orders, prefilled from
 * the NAME and ID intent extras. When both extras are present the identity counts as already
 * bound: the fields are locked, save is hidden and the notice says the binding cannot be changed.
 * Otherwise save checks both fields, opens FixIdTipActivity for confirmation, and only when that
 * returns RESULT_CODE_OK sends an IdentityVerficationRequest through the cart Thor server. The
 * server response decides whether the dialog just closes or returns RESULT_OK with a type extra to
 * the caller. Text watchers on both fields keep the save button's look and clickability in step
 * with the input.
 */
package com.jalnelix.transaction.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.base.BaseDialogActivity;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.cart.model.IdentityVerficationRequest;
import com.jalnelix.transaction.vap.cart.model.IdentityVerificationResponse;
import com.jalnelix.transaction.widget.ContentBoldEditTextView;
import com.vidan.android.navtomain.ActivityStore;

/**
 *  修改保税订单身份信息弹窗
 *
 */
 
public class TaxFixInfoDialogActivity extends BaseDialogActivity implements View.OnClickListener {

    /**
     * FixIdTipActivity must return this code to confirm; onActivityResult ignores every other
     * code, including Activity.RESULT_OK.
     */
    public static final int RESULT_CODE_OK = 1000;

    public static final int REQUEST_TIP = 100;

    /**
     * Intent extra keys read in initData, carrying any name and ID already bound.
     */
    public static final String NAME = "name";
    public static final String ID = "id";

    private ImageView closeBtn;
    private TextView saveBtn;
    private ContentBoldEditTextView nameEdit, idEdit;

    private TextView postIdExplanation;
    private TextView taxExplanation;

    /**
     * Set from the extras, then overwritten with the field text when save is tapped;
     * onActivityResult reads the fields again instead of these.
     */
    private String userName, userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lib_transaction_dialog_tax_fix_info);

        // initViews must run before bindListeners and initData, because both use the view fields
        // it assigns.
        initViews();
        bindListeners();

        initData();
    }

    private void initViews() {
        nameEdit = findViewById(R.id.name_edt);
        idEdit = findViewById(R.id.id_edt);

        taxExplanation = findViewById(R.id.tax_explanation_tv);
        closeBtn = findViewById(R.id.close_btn);
        saveBtn = findViewById(R.id.save_btn);
        postIdExplanation = findViewById(R.id.post_id_explanation_tv);

        // Only afterTextChanged does work, re-evaluating the save button after each edit.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }
        });

        idEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }
        });
    }

    /**
     * The button is disabled only when both fields are empty; with either one filled it is
     * clickable and onClick reports whichever is still empty, e.g. name filled, ID empty ->
     * tapping shows the ID toast.
     */
    private void updateSaveButton() {
        if (TextUtils.isEmpty(nameEdit.getText()) && TextUtils.isEmpty(idEdit.getText())) {
            saveBtn.setBackgroundResource(R.drawable.lib_transaction_fix_id_unsave_btn_bg);
            saveBtn.setClickable(false);
        } else {
            saveBtn.setBackgroundResource(R.drawable.lib_transaction_fix_id_save_btn_bg);
            saveBtn.setClickable(true);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        userName = intent.getStringExtra(NAME);
        userId = intent.getStringExtra(ID);

        // setText fires the watchers; the explicit updateSaveButton at the end still covers the
        // case where neither extra is set and no watcher runs.
        if (!TextUtils.isEmpty(userName)) {
            nameEdit.setText(userName);
        }

        if (!TextUtils.isEmpty(userId)) {
            idEdit.setText(userId);
        }

        // Both values present means an ID is already bound, so the fields are shown in grey, made
        // non-focusable and the save button is removed; if either is missing they stay editable.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userId)) {
            taxExplanation.setText("根据海关最新要求，每个用户仅能绑定一个身份证号用于购买跨境商品，且绑定后不可换绑，请谨慎填写。");
        } else {
            saveBtn.setVisibility(View.GONE);
            nameEdit.setTextColor(Color.parseColor("#999999"));
            nameEdit.setFocusable(false);
            idEdit.setTextColor(Color.parseColor("#999999"));
            idEdit.setFocusable(false);
            taxExplanation.setText("据海关要求，每个用户仅能绑定一个身份证号用于购买跨境商品，且绑定后不可换绑。您已完成绑定，无法操作换绑，如有疑问请联系商家。");
        }

        updateSaveButton();
    }

    private void bindListeners() {
        closeBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        postIdExplanation.setOnClickListener(this);
        // A tap that reaches the root content view closes the dialog the same way as the close
        // button.
        findViewById(android.R.id.content).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == android.R.id.content || id == R.id.close_btn) {
            finish();
        } else if (id == R.id.save_btn) {
            // Read at tap time so validation sees the current edits; the name is checked first, so
            // only the first empty field is reported.
            userId = idEdit.getText().toString();
            userName = nameEdit.getText().toString();

            if (TextUtils.isEmpty(userName)) {
                ToastManager.appDefaultToast(this, "请填写真实姓名");
                return;
            }

            if (TextUtils.isEmpty(userId)) {
                ToastManager.appDefaultToast(this, "请填写正确的身份证号");
                return;
            }
            // Submission waits for the tip screen's confirmation, handled in onActivityResult.
            openFixIdTip();
        } else if (id == R.id.post_id_explanation_tv) {
            startActivity(new Intent(this, FixIdExplanationActivity.class));
        }

    }

    private void openFixIdTip() {
        Intent intent = new Intent(this, FixIdTipActivity.class);
        startActivityForResult(intent, REQUEST_TIP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TIP && resultCode == RESULT_CODE_OK) {
            // Built from the current field text and final because the callback copies its values
            // into the result intent.
            final IdentityVerficationRequest request = new IdentityVerficationRequest();
            request.idCardCode = idEdit.getText().toString();
            request.idCardName = nameEdit.getText().toString();
            ThorService.getCartThorServer().getPayList(request, new ThorLifecycleCallback(this) {
                @Override
                public void onSuccessWithLifecycle(ThorStatus thorStatus, Object o) {
                    handleResponse(thorStatus, (IdentityVerificationResponse) o);
                }

                public void handleResponse(ThorStatus status, IdentityVerificationResponse data) {
                    // Status 0 shows the server message and finishes with no result set; otherwise
                    // type 2 returns the name and code from the response plus the submitted values
                    // under the *All keys, and any other type returns only type 1. Extras are
                    // added to the launching intent, so the caller also gets back its NAME and ID
                    // extras.
                    if (data.status == 0) {
                        ToastManager.appDefaultToast(TaxFixInfoDialogActivity.this, data.message);
                        TaxFixInfoDialogActivity.this.finish();
                    } else if (data.type == 2){
                        Intent rs = TaxFixInfoDialogActivity.this.getIntent();
                        rs.putExtra("type", 2);
                        rs.putExtra("idCardName", data.idCardName);
                        rs.putExtra("idCardNameAll", request.idCardName);
                        rs.putExtra("idCardCode", data.idCardCode);
                        rs.putExtra("idCardCodeAll", request.idCardCode);
                        TaxFixInfoDialogActivity.this.setResult(Activity.RESULT_OK, rs);
                        TaxFixInfoDialogActivity.this.finish();
                    } else {
                        Intent rs = TaxFixInfoDialogActivity.this.getIntent();
                        rs.putExtra("type", 1);
                        TaxFixInfoDialogActivity.this.setResult(Activity.RESULT_OK, rs);
                        TaxFixInfoDialogActivity.this.finish();
                    }
                }

                @Override
                public void onFailureWithLifecycle(ThorException e) {
                }
            });
        }
    }

    @Override
    public void finish() {
        // ActivityStore is notified before the superclass finishes the activity.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Recorded after the superclass starts the activities; startActivityIfNeeded records first
        // and then returns the superclass result.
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
