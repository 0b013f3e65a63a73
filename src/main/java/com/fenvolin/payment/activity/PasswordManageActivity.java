/*
 * Hosts the password-management fragment, created from the launch intent's extras, in this
 * screen's container under a back button.
 */
package com.fenvolin.payment.activity;

import android.os.Bundle;

import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.PasswordManageFragment;

public class PasswordManageActivity extends BaseActivity{

	private static final String PWD_MANAGE_TAG = "pwd_manage";
	PasswordManageFragment passwordManageFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity_password_manage);
		setOnBackListener(R.id.pay_btn_back);
		initFragment();
	}

	void initFragment(){
		// A fragment found under the tag is reused after recreation, so none is stacked on top;
		// replace then binds it to the container again each time.
		passwordManageFragment = (PasswordManageFragment) getSupportFragmentManager().findFragmentByTag(PWD_MANAGE_TAG);
		if(passwordManageFragment == null){
			passwordManageFragment = PasswordManageFragment.newInstance(getIntent().getExtras());
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.pwd_manage_fragment_container, passwordManageFragment, PWD_MANAGE_TAG).commit();
	}
}
