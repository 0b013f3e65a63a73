/*
 * Hosts an SMS-code verification fragment, chosen by a factory from the launch extras, in the wrap
 * layout. The top-bar back button does not close the screen itself; it asks the fragment to show
 * its exit confirmation dialog.
 */
package com.fenvolin.payment.activity;

import android.os.Bundle;
import android.view.View;

import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.BaseSmsCodeFragment;

public class SmsCodeVerifyActivity extends BaseActivity {

	private static final String SMS_CODE_VERIFY_TAG = "TAG_SMS_CODE_VERIFY";
	BaseSmsCodeFragment smsCodeFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity_wrap_layout);

		findViewById(R.id.btn_top_bar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap does nothing if the fragment is missing or not attached, so the screen
				// cannot be left through this button.
				if (smsCodeFragment != null && smsCodeFragment.isAdded()) {
					smsCodeFragment.showExitConfirmDialog();
				}
			}
		});
		
		setTitle(R.id.text_top_bar_title, R.string.pay_sms_code_verify_title);

		initFragment();
	}
	
	void initFragment(){
		smsCodeFragment = (BaseSmsCodeFragment) getSupportFragmentManager().findFragmentByTag(SMS_CODE_VERIFY_TAG);
		if(smsCodeFragment == null){
			smsCodeFragment = BaseSmsCodeFragment.createFragment(getIntent().getExtras());
			// The replace runs only for a newly made, non-null fragment; a restored one stays
			// where the FragmentManager put it.
			if (smsCodeFragment != null) {
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_container, smsCodeFragment, SMS_CODE_VERIFY_TAG).commit();
			}
		}
	}
}
