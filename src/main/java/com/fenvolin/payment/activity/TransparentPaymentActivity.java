/*
 * Hosts an H5 payment fragment in a transparent layout with transitions turned off. Activity
 * results go through a fixed order: the shared ActivityResultDispatcher, then the fragment's
 * handleH5ActivityResult, then onJsBridgeResult for request codes 1000 to 2000. A handler that
 * returns true stops the rest, including the superclass call.
 */
package com.fenvolin.payment.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.H5PayFragment;
import com.fenvolin.payment.util.ActivityResultDispatcher;

public class TransparentPaymentActivity extends BaseActivity {

	private static final String H5_TAG = "h5";
	H5PayFragment h5PayFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity_pay_h5_transparent);
		initFragment();
	}

	void initFragment(){
		h5PayFragment = (H5PayFragment) getSupportFragmentManager().findFragmentByTag(H5_TAG);
		if(h5PayFragment == null){
			// The fragment is built with no arguments; the launch extras are not passed to it
			// here.
			h5PayFragment = new H5PayFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.h5_fragment_container, h5PayFragment, H5_TAG).commit();
	}

	@Override
	public void overridePendingTransition(int enterAnim, int exitAnim) {
		super.overridePendingTransition(0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(ActivityResultDispatcher.getInstance().dispatchActivityResult(requestCode, resultCode, data)){
			return;
		}

		//优先给h5Fragment
		if(h5PayFragment != null && h5PayFragment.handleH5ActivityResult(requestCode, resultCode, data)){
			return;
		}

		//JsBridge的请求码区间
		if(requestCode >= 1000 && requestCode <= 2000){
			h5PayFragment.onJsBridgeResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
