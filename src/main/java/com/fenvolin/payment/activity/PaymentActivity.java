/*
 * Keeps a payment fragment that is added without a view container and routes activity results to
 * it. Results whose extras hold "pay_result" go to onUnionPayResult; any other result with extras
 * goes to onJDPayResult along with its request code. The public KEY_ constants are string keys for
 * intent extras.
 */
package com.fenvolin.payment.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.fenvolin.payment.fragment.PaymentFragment;

public class PaymentActivity extends BaseActivity {
	public static final String KEY_CT = "ct";
	public static final String KEY_TOKEN = "token";
	public static final String KEY_USS = "uss";
	public static final String KEY_USER_ID = "userId";
	public static final String KEY_TYPE = "type";
	public static final String KEY_IS_SELLER = "isSeller";
	private static final String PAYMENT_TAG = "fragment_tag_payment";
	PaymentFragment paymentFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// There is no setContentView, because the fragment is added with no container and this
		// activity has no layout of its own.
		initFragment();
	}
	
	void initFragment(){
		Bundle bundle = getIntent().getExtras();
		FragmentManager fm = getSupportFragmentManager();
		paymentFragment = (PaymentFragment) getSupportFragmentManager().findFragmentByTag(PAYMENT_TAG);
		if (paymentFragment == null) {
			paymentFragment = PaymentFragment.newInstance(bundle);
			// add(fragment, tag) attaches it with no container view, so it is found later only by
			// its tag.
			fm.beginTransaction().add(paymentFragment, PAYMENT_TAG).commit();
		} else {
			// A fragment found by tag that is already added is only shown. One found but not added
			// is removed and replaced by a fresh instance built from the current extras.
			if (paymentFragment.isAdded()) {
				fm.beginTransaction().show(paymentFragment).commit();
			} else {
				fm.beginTransaction().remove(paymentFragment).commit();
				paymentFragment = PaymentFragment.newInstance(bundle);
				fm.beginTransaction().add(paymentFragment, PAYMENT_TAG).commit();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (paymentFragment != null && data != null &&
				data.getExtras() != null && data.getExtras().containsKey("pay_result")) {
			paymentFragment.onUnionPayResult(resultCode, data);
		} else if (paymentFragment != null && data != null && data.getExtras() != null ) {
			paymentFragment.onJDPayResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
