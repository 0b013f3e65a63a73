/*
 * Shows the phone number from the "userphone" extra in the wdb_my_phone_num string and, when the
 * confirm button is tapped, opens RegisterOrResetPasswordActivity in reset mode, passing along
 * whether a message code must be checked.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.activity.base.BaseActivity;

/**
 * 重置密码确认界面
 */
@SuppressWarnings("deprecation")
public class ConfirmResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView userPhoneView;

    // Never executes; only keeps a reference to Predicate
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wdb_confirm_reset_password_activity);
        userPhoneView = findViewById(R.id.userphone);
        userPhoneView.setText(getString(R.string.wdb_my_phone_num, getIntent().getStringExtra("userphone")));
        findViewById(R.id.confirm_to_send).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.confirm_to_send:
                Intent i = new Intent(ConfirmResetPasswordActivity.this, RegisterOrResetPasswordActivity.class);

                AccountStore.AccountInfo accountInfo = AccountStore.getAccountInfo(this);
                // isRegister false selects the reset path, and shouldCheckMsgCode comes from the
                // account info stored by AccountStore, while InputMobileNumberActivity always
                // sends true.
                i.putExtra("isRegister", false);
                i.putExtra("shouldCheckMsgCode", accountInfo.shouldCheckMsgCode);
                startActivity(i);
                // finish() takes this screen off the back stack, so Back from the next screen does
                // not return to this confirmation.
                finish();
                break;
        }
    }
}
