/*
 * Shows the pay-by-password fragment in the shared wrap layout, with its own top-bar title and
 * back button, in a secure window.
 */
package com.fenvolin.payment.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.PayByPasswordFragment;

public class PayByPasswordActivity extends BaseActivity {
	private static final String PAY_BY_PASSWORD_TAG = "pay_fragment_pay_by_password";
	PayByPasswordFragment payByPasswordFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE stops screenshots and screen recording from capturing the password entry.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.pay_activity_wrap_layout);
		setOnBackListener(R.id.btn_top_bar_back);
		// The wrap layout is shared by several screens, so each one sets its own title text here.
		setTitle(R.id.text_top_bar_title, R.string.pay_pay_by_password);
		initFragment();
	}

	private void initFragment(){
		// An instance restored under the tag is reused; otherwise one is built from the launch
		// extras.
		payByPasswordFragment = (PayByPasswordFragment) getSupportFragmentManager().findFragmentByTag(PAY_BY_PASSWORD_TAG);
		if(payByPasswordFragment == null){
			payByPasswordFragment = PayByPasswordFragment.newInstance(getIntent().getExtras());
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_container, payByPasswordFragment, PAY_BY_PASSWORD_TAG).commit();
	}

}
