/*
 * Shows the pay-result-processing fragment and offers two ways out: the back button handled by the
 * base class, and a close button that asks the fragment to finish with its result.
 */
package com.fenvolin.payment.activity;

import android.os.Bundle;
import android.view.View;

import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.PayResultProcessingFragment;

public class PayResultProcessingActivity extends BaseActivity {

	private static final String PAY_RESULT_TAG = "payResult";
	PayResultProcessingFragment resultProcessingFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity_pay_result_processing);
		setOnBackListener(R.id.pay_btn_back);
		findViewById(R.id.pay_btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The close tap is ignored when the fragment is missing or not attached to this
				// activity.
				if (resultProcessingFragment != null && resultProcessingFragment.isAdded()) {
					resultProcessingFragment.finishWithResult();
				}
			}
		});
		// The listener reads the field only when tapped, so setting it before initFragment fills
		// the field is harmless.
		initFragment();
	}

	void initFragment(){
		// A fragment restored under the tag is reused; otherwise a new one is made from the launch
		// extras.
		resultProcessingFragment = (PayResultProcessingFragment) getSupportFragmentManager().findFragmentByTag(PAY_RESULT_TAG);
		if(resultProcessingFragment == null){
			resultProcessingFragment = PayResultProcessingFragment.newInstance(getIntent().getExtras());
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.pay_result_fragment_container, resultProcessingFragment, PAY_RESULT_TAG).commit();
	}

}
