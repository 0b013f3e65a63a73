/*
 * Hosts a quick-check fragment that a factory chooses from the launch extras, and closes itself
 * when no fragment comes back.
 */
package com.fenvolin.payment.activity;

import android.os.Bundle;

import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.BaseQuickCheckFragment;

public class PayPwdFreeQuickCheckActivity extends BaseActivity {

	private static final String QUICK_CHECK_TAG = "TAG_QUICK_CHECK";
	BaseQuickCheckFragment quickCheckFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity_trans);
		initFragment();
	}
	
	void initFragment(){
		quickCheckFragment = (BaseQuickCheckFragment) getSupportFragmentManager().findFragmentByTag(QUICK_CHECK_TAG);
		if(quickCheckFragment == null){
			// The concrete fragment is picked by createFragment from the extras; the null check
			// below covers the case where it returns none.
			quickCheckFragment = BaseQuickCheckFragment.createFragment(getIntent().getExtras());
		}
		
		// With no fragment there is nothing to show, so the activity finishes, and return keeps
		// replace from running with null.
		if(quickCheckFragment == null){
			finish();
			return;
		}
		
		getSupportFragmentManager().beginTransaction().replace(R.id.container_content, quickCheckFragment, QUICK_CHECK_TAG).commit();

	}

}
