/*
 * Shows a new-user login page whose main action is WeChat login, with routes to phone login and
 * registration through the account library's router. ConfigCenter values can replace the title and
 * tag texts. Each tap is reported to WDUT as a click event, and each resume tags the page with
 * redPacket=1. The start-activity and finish overrides report navigation to ActivityStore.
 */
package com.fenvolin.qualator.buyer.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.LoginStateUtils;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.android.lib.wdaccount.ui.activity.ACBaseActivity;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.configcenter.ConfigCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 新用户红包登录
 */

public class NewUserRedPacketLoginActivity extends ACBaseActivity {

	/**
	 * ConfigCenter keys whose non-empty values replace the layout's title and tag texts.
	 */
	private static final String CONFIG_NEW_USER_LOGIN_TITLE = "new_user_login_page_title";
	private static final String CONFIG_NEW_USER_LOGIN_TAG = "new_user_login_page_tag";
	private ImageView cancel;
	private TextView wxLogin;
	private View bgWxLogin;
	private TextView title, tag;
	private TextView phoneLogin;
	private TextView register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede super.onCreate, since Android rejects window feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// initView runs first because initEvent and initConfig dereference the views it looks up.
		initView();
		initEvent();
		initConfig();
	}

	private void initConfig() {
		try {
			// Read synchronously during onCreate; a missing or empty value keeps the layout text,
			// and any error is only printed.
			String titleContent = ConfigCenter.getInstance().getConfigSync(this, CONFIG_NEW_USER_LOGIN_TITLE,
					String.class);
			String tagContent = ConfigCenter.getInstance().getConfigSync(this, CONFIG_NEW_USER_LOGIN_TAG, String.class);
			if (!TextUtils.isEmpty(titleContent)) {
				title.setText(titleContent);
			}
			if (!TextUtils.isEmpty(tagContent)) {
				tag.setText(tagContent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void appendUTParmas() {
		Map<String, String> pageProperties = new HashMap<String, String>();
		pageProperties.put("redPacket", "1");
		WDUT.updatePageProperties(pageProperties);
	}

	@Override protected void onResume() {
		super.onResume();
		//在onResume方法中,调用已有的wdaccount方法
		LoginStateUtils.onPageResume(this);
		// Runs after onPageResume on every resume, so the redPacket property is reapplied each
		// time the page returns to the front.
		appendUTParmas();
	}

	@Override public void onWxAuthFail(ACException e) {
		//微信认证失败回调
		dismissLoading();
		// Code -2000000 gets an extra toast; every failure, that one included, then falls back to
		// the login home.
		if (e.getCode() == -2000000 /*是否安装微信*/) {
			ACToastUtils.show(this, "你还没有安装微信");
		}
		ACHelper.getACRouter(getApplicationContext()).routeToLoginHome();
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// attachToRoot is false, so the view is returned for the base class to place.
		return inflater.inflate(R.layout.activity_new_user_login, parent, false);
	}

	private void initEvent() {

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitClick("login-back");
				finish();
			}
		});
		// The label and its background are separate views with the same event key and action, so a
		// tap on either starts WeChat login.
		wxLogin.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				commitClick("login-WxLogin");
				sendWxLoginRequest();
			}
		});
		bgWxLogin.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				commitClick("login-WxLogin");
				sendWxLoginRequest();
			}
		});
		phoneLogin.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				commitClick("PwLogin-login");
				ACHelper.getACRouter(getApplicationContext()).routeToLoginHome();
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				commitClick("login-register");
				ACHelper.getACRouter(getApplicationContext()).routeToRegister();
			}
		});
	}

	private void initView() {
		cancel = findViewById(R.id.ic_new_user_login_cancel);
		wxLogin = findViewById(R.id.tv_new_user_login_btn);
		bgWxLogin = findViewById(R.id.bg_new_user_login_btn);
		phoneLogin = findViewById(R.id.tv_new_user_login_phone_login);
		register = findViewById(R.id.tv_new_user_login_register);
		title = (TextView) findViewById(R.id.tv_new_user_login_title);
		tag = (TextView) findViewById(R.id.tv_new_user_login_tag);
	}

	private void commitClick(String key){
		// Analytics failures are printed and never block the click's action, which runs after this
		// call.
		try {
			WDUT.commitClickEvent(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean isNeedAppbar() {
		return false;
	}

	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		super.startActivities(intents, options);
		// Each start path records the transition with ActivityStore: here after the start, but in
		// startActivityIfNeeded before it.
		ActivityStore.recordStartNext(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		super.startActivityForResult(intent, requestCode, options);
		ActivityStore.recordStartNext(this);
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
		ActivityStore.recordStartNext(this);
		return super.startActivityIfNeeded(intent, requestCode, options);
	}

	@Override
	public void finish() {
		// ActivityStore inspects the task before the activity is actually finished.
		ActivityStore.detectAppTask(this);
		super.finish();
	}
}
