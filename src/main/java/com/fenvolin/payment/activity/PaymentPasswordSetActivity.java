/*
 * Hosts the payment-password-set fragment in a secure window and listens to it through
 * OnPasswordSetListener. A skip button closes the screen; it is hidden once the fragment reports
 * that a payment password is already set up.
 */
package com.fenvolin.payment.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.PaymentPasswordSetFragment;

public class PaymentPasswordSetActivity extends BaseActivity implements PaymentPasswordSetFragment.OnPasswordSetListener{

	private static final String PASSWORD_SET_TAG = "password_set";
	PaymentPasswordSetFragment passwordSetFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps the password entry out of screenshots and the recent-apps preview.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.pay_activity_payment_password_set);
		setOnBackListener(R.id.pay_btn_back);
		findViewById(R.id.password_set_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Skipping only closes the activity; no result is set here.
				finish();
			}
		});
		initFragment();
	}

	private void initFragment() {
		passwordSetFragment = (PaymentPasswordSetFragment) getSupportFragmentManager().findFragmentByTag(PASSWORD_SET_TAG);
		if(passwordSetFragment == null){
			passwordSetFragment = PaymentPasswordSetFragment.newInstance(getIntent().getExtras());
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.password_set_fragment_container, passwordSetFragment, PASSWORD_SET_TAG).commit();
	}

	@Override
	public void onSetupModeChanged(boolean hasSetupPaymentPassword) {
		if(hasSetupPaymentPassword){
			findViewById(R.id.password_set_skip).setVisibility(View.GONE);
		}
	}


}
