/*
 * Screen for entering a bank card number. It sets the top-bar title and back view, then adds
 * InputCardNumberFragment, built from the intent extras, under a fixed tag. A fragment already
 * found under that tag, such as one restored after recreation, is kept and not committed again.
 */
package com.fenvolin.payment.activity;

import android.os.Bundle;

import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.InputCardNumberFragment;

/**
 * 输入银行卡号页面
 *
 * @see InputCardNumberFragment
 */
public class InputBankcardNumberActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "TAG_ENTER_BANKCARD_NUMBER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_wrap_layout);
        setOnBackListener(R.id.btn_top_bar_back);
        setTitle(R.id.text_top_bar_title, R.string.pay_input_bankcard_info_title);
        loadFragment();
    }

    InputCardNumberFragment fragment;

    void loadFragment() {
        fragment = (InputCardNumberFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = InputCardNumberFragment.newInstance(this.getIntent().getExtras());

            // A null fragment from newInstance leaves the container empty.
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_container, fragment, FRAGMENT_TAG).commit();
            }
        }
    }
}
