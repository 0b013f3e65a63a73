/*
 * Screen that hosts BankCardDetailFragment, built from this activity's intent extras, under a
 * fixed tag. After recreation, the fragment the manager restored under that tag is reused instead
 * of creating a second one.
 */
package com.fenvolin.payment.activity;

import android.os.Bundle;

import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.BankCardDetailFragment;

public class BankCardDetailActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "pay_fragment_bank_detail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_bank_card_detail);
        setOnBackListener(R.id.pay_btn_back);
        loadFragment();
    }

    BankCardDetailFragment fragment;

    void loadFragment(){
        fragment = (BankCardDetailFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);

        if(fragment == null){
            fragment = BankCardDetailFragment.newInstance(this.getIntent().getExtras());
        }

        // The replace runs whether the fragment was found or newly made, so the found instance is
        // committed again into the container under the same tag.
        getSupportFragmentManager().beginTransaction().replace(R.id.bank_detail_fragment_container, fragment, FRAGMENT_TAG).commit();
    }
}
