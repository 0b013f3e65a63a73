/*
 * Screen for editing the password-free setting. It sets the top-bar title and back view, then adds
 * EditPasswordFreeFragment, built from the intent extras, under a fixed tag. The fragment is only
 * created and committed when none is found under that tag, so a restored instance is left as the
 * manager placed it.
 */
package com.fenvolin.payment.activity;

import android.os.Bundle;

import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.EditPasswordFreeFragment;

public class EditPasswordFreeActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "TAG_EDIT_PASSWORD_FREE";

    EditPasswordFreeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_wrap_layout);
        setOnBackListener(R.id.btn_top_bar_back);
        setTitle(R.id.text_top_bar_title, R.string.pay_edit_password_free);
        loadFragment();
    }

    void loadFragment(){
        fragment = (EditPasswordFreeFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if(fragment == null){
            fragment = EditPasswordFreeFragment.newInstance(this.getIntent().getExtras());

            // A null fragment from newInstance leaves the container empty.
            if(fragment != null){
                getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_container, fragment, FRAGMENT_TAG).commit();
            }
        }
    }
}
