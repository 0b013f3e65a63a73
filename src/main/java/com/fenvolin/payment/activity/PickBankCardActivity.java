/*
 * Shows the bank-card picker fragment in the shared wrap layout, under a top bar with a title and
 * a back button.
 */
package com.fenvolin.payment.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.PickBankCardFragment;

public class PickBankCardActivity extends BaseActivity {
    private static final String PICK_BANKCARD_TAG = "TAG_PICK_BANKCARD";

    /**
     * Declared as a plain Fragment, so the tag lookup needs no cast.
     */
    Fragment pickBankCardFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_activity_wrap_layout);

        setOnBackListener(R.id.btn_top_bar_back);
        setTitle(R.id.text_top_bar_title, R.string.pay_pick_bankcard_title);

        initFragment();
    }

    void initFragment(){
        pickBankCardFragment = getSupportFragmentManager().findFragmentByTag(PICK_BANKCARD_TAG);
        // The transaction runs only when no fragment exists under the tag. A fragment the
        // FragmentManager restored is left in place, and a null from newInstance leaves the
        // container empty.
        if(pickBankCardFragment == null){
            pickBankCardFragment = PickBankCardFragment.newInstance(getIntent().getExtras());
            if (pickBankCardFragment != null){
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_container, pickBankCardFragment, PICK_BANKCARD_TAG).commit();
            }
        }
    }
}
