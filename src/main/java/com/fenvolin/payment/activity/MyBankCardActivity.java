/*
 * Shows the bank-card fragment, built from the launch intent's extras, in this screen's container,
 * and wires the top back button.
 */
package com.fenvolin.payment.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.fenvolin.payment.R;
import com.fenvolin.payment.fragment.MyBankCardFragment;

public class MyBankCardActivity extends BaseActivity{
	
	private static final String FRAGMENT_TAG_MY_BANK = "my_bank";
	MyBankCardFragment myBankCardFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_activity_my_bank_card);
		initFragment();
		setOnBackListener(R.id.pay_btn_back);
	}
	
	void initFragment(){
		// Looking up by tag first lets a fragment that the FragmentManager restored after
		// recreation be reused instead of adding a second instance.
		myBankCardFragment = (MyBankCardFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MY_BANK);
		if(myBankCardFragment == null){
			myBankCardFragment = MyBankCardFragment.newInstance(getIntent().getExtras());
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The replace is skipped when newInstance hands back null, which leaves the container
		// empty.
		if(myBankCardFragment != null){
			fragmentManager.beginTransaction().replace(R.id.my_bank_fragment_container, myBankCardFragment, FRAGMENT_TAG_MY_BANK).commit();;
		}
	}

}
