/*
 * Screen for entering bank card details. It marks its window FLAG_SECURE before the content is
 * set, so the screen is blocked from screenshots and non-secure displays. It then adds
 * InputBankCardInfoFragment, built from the intent extras, under a fixed tag. The fragment is only
 * created when none is found under that tag.
 */
package com.fenvolin.payment.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.InputBankCardInfoFragment;

public class InputBankcardInfoActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "TAG_ENTER_BANKCARD_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.pay_activity_wrap_layout);
        setOnBackListener(R.id.btn_top_bar_back);
        loadFragment();
    }

    Fragment fragment;

    void loadFragment() {
        fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = InputBankCardInfoFragment.newInstance(this.getIntent().getExtras());

            // A null fragment from newInstance leaves the container empty.
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_container, fragment, FRAGMENT_TAG).commit();
            }
        }
    }
}
