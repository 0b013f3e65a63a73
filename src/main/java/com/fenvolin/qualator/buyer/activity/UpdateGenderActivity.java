/*
 * Lets the user switch their gender between 1 and 2 and sends the choice to the account service
 * through WdLogin. The starting value comes from the "sexy" extra, defaulting to 2. A tap on the
 * other option updates the field, the ticks and the cached login profile at once, then starts the
 * update. The listener posts the outcome to resultHandler as message 0 or 1: 0 returns the new
 * value under "sexy" with RESULT_OK and finishes, while 1 restores the previous value and shows a
 * toast.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.model.response.LoginResponse;

public class UpdateGenderActivity extends DefaultActivity implements View.OnClickListener {
	private ImageView maleIcon;
	private ImageView femaleIcon;
	private TextView genderManText; // 男
	private TextView genderWomanText; // 女
	/**
	 * The value shown and returned; 1 and 2 each tick one option, and any other value ticks
	 * neither.
	 */
	private int gender;
	private Handler resultHandler;
	private int pendingGender  = 0;
	/**
	 * Saved by saveGender so that a failed update can restore the field.
	 */
	private int previousGender;
	
	/**
	 * 当第一次创建时回调，做初始化用，
	 * 第一次初始化时,savedInstanceState=null，
	 * 非第一次初始化时savedInstanceState != null
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdb_edit_sexy_activity);
		maleIcon = (ImageView) findViewById(R.id.male);
		femaleIcon = (ImageView) findViewById(R.id.female);
		genderManText = (TextView) findViewById(R.id.genderman);
		genderWomanText = (TextView) findViewById(R.id.genderwoman);

		gender = getIntent().getIntExtra("sexy", 2);
		updateGenderViews(gender);
		findViewById(R.id.male_pannel).setOnClickListener(this);
		findViewById(R.id.female_pannel).setOnClickListener(this);

		// Created in onCreate on the main thread, so messages sent from the update listener are
		// handled on that thread, where views may be changed.
		resultHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				if(message.what == 0) {
					Intent intent = new Intent();
					intent.putExtra("sexy", gender);
					setResult(RESULT_OK, intent);
					finish();
				}else{
					// Reverts to the value saved before the request and redraws the ticks.
					pendingGender = 0;
					gender = previousGender;
					updateGenderViews(gender);
					ToastManager.appDefaultToast(UpdateGenderActivity.this,"修改性别失败，请稍后再试!");
				}
				return  false;
			}
		});
	}
	
	/**
	 * For a value other than 1 or 2 both icons are hidden and the text colors are left as they
	 * were.
	 */
	private void updateGenderViews(int gender){
		if( 2 == gender ){
			maleIcon.setVisibility(View.INVISIBLE);
			femaleIcon.setVisibility(View.VISIBLE);
			genderWomanText.setTextColor(getResources().getColor(R.color.wdb_red00));
			genderManText.setTextColor(getResources().getColor(R.color.wdb_gray23));
			
		}else if(1 == gender){
			maleIcon.setVisibility(View.VISIBLE);
			femaleIcon.setVisibility(View.INVISIBLE);
			genderManText.setTextColor(getResources().getColor(R.color.wdb_red00));
			genderWomanText.setTextColor(getResources().getColor(R.color.wdb_gray23));
		} 
		else{
			maleIcon.setVisibility(View.INVISIBLE);
			femaleIcon.setVisibility(View.INVISIBLE);
		}
	}

	private int getGender() {
		return gender;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.male_pannel:
			// Tapping the option already chosen sends nothing.
			if(getGender() != 1) {
				pendingGender = 1;
				saveGender();
			}
			break;
		case R.id.female_pannel:
			if(getGender() != 2) {
				pendingGender = 2;
				saveGender();
			}
			break;
		}
	}

	private void saveGender(){
		// The field and the ticks change before the server replies, and go back if it fails.
		previousGender = gender;
		gender = pendingGender;
		AuthorityManager.FenvolinUserInfo fenvolinUserInfo = AuthorityManager.getFenvolinUserInfo(this);
		// Captured before the profile is changed so the failure listener can put the cached
		// profile back.
		final String previousProfileGender = fenvolinUserInfo != null && fenvolinUserInfo.loginResponse != null ? fenvolinUserInfo.loginResponse.info.gender : null;
		
		if (fenvolinUserInfo != null && fenvolinUserInfo.loginResponse != null) {
			fenvolinUserInfo.loginResponse.info.gender = ""+gender;
			updateGenderViews(TextUtils.isEmpty(fenvolinUserInfo.loginResponse.info.gender)? 0 :Integer.parseInt(fenvolinUserInfo.loginResponse.info.gender));
		}
		// The update request is sent only when cached user info exists.
		if (fenvolinUserInfo != null) {
			final LoginResponse loginResponse = fenvolinUserInfo.loginResponse;
			if (loginResponse != null) {
				loginResponse.info.gender = String.valueOf(gender);
			}
			WdLogin.getInstance().updateUserGender("" + gender).doUpdate(new WdLogin.OnUpdateUserInfoListener() {

				@Override
				public void onUpdateFinish(boolean b) {
					if (loginResponse != null) {
						// On success the changed profile is saved through WdLogin before message 0
						// finishes the activity.
						WdLogin.getInstance().saveUserInfo(loginResponse);
					}
					resultHandler.sendEmptyMessage(0);
				}

				@Override
				public void onUpdateFail(ACException e) {
					if (loginResponse != null) {
						loginResponse.info.gender = previousProfileGender;
					}
					resultHandler.sendEmptyMessage(1);
				}
			});
		}
	}
}
