/*
 * Hosts the password-modify fragment in a secure window, passing on the launch intent's extras.
 */
package com.fenvolin.payment.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.PasswordModifyFragment;

public class PasswordModifyActivity extends BaseActivity{

	private static final String MODIFY_PWD_TAG = "modify_pwd";
	PasswordModifyFragment passwordModifyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps screenshots, screen recording and the recent-apps preview from showing
		// the window's content; it is set before the layout is inflated.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.pay_activity_modify_password);
		setOnBackListener(R.id.pay_btn_back);
		initFragment();
	}

	void initFragment(){
		// Tag lookup reuses a restored fragment after recreation; only when none exists is a new
		// one built from the extras.
		passwordModifyFragment = (PasswordModifyFragment) getSupportFragmentManager().findFragmentByTag(MODIFY_PWD_TAG);
		if(passwordModifyFragment == null){
			passwordModifyFragment = PasswordModifyFragment.newInstance(getIntent().getExtras());
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.modify_pwd_fragment_container, passwordModifyFragment, MODIFY_PWD_TAG).commit();
	}
}
