/*
 * Hosts the payment-center fragment and passes activity results on to it. A result whose extras
 * carry a "pay_result" key reaches the fragment's onActivityPayResult with its result code and
 * intent; any other result goes only to the superclass.
 */
package com.fenvolin.payment.activity;

import android.content.Intent;
import android.os.Bundle;

import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.PaymentCenterFragment;

public class PayCenterActivity extends BaseActivity {
	
	private static final String PAY_CENTER_TAG = "pay_fragment";
	PaymentCenterFragment paymentCenterFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity_wrap_layout);
		setTitle(R.id.text_top_bar_title, R.string.pay_center_title);
		setOnBackListener(R.id.btn_top_bar_back);
		initFragment();
	}
	
	void initFragment(){
		paymentCenterFragment = (PaymentCenterFragment) getSupportFragmentManager().findFragmentByTag(PAY_CENTER_TAG);
		if(paymentCenterFragment == null){
			paymentCenterFragment = PaymentCenterFragment.newInstance(getIntent().getExtras());
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment_container, paymentCenterFragment, PAY_CENTER_TAG).commit();
	}
	
	// 接收银联的支付结果
	public interface ActivityResultListener{
		/**
		 * Receives the activity result code together with the full result intent.
		 */
		void onActivityPayResult(int resultCode, Intent data);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All checks must pass: getExtras can be null even when data is not, and only intents
		// holding a "pay_result" key are forwarded.
		if(paymentCenterFragment != null && data != null && data.getExtras() != null && data.getExtras().containsKey("pay_result")){
			paymentCenterFragment.onActivityPayResult(resultCode, data);
		}
	}
}
