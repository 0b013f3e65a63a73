/*
 * Login screen offering phone-and-password login, registration, password reset and WeChat login.
 * Password login and the WeChat code exchange both send a request whose Message carries
 * REQUEST_LOGIN or REQUEST_WX_LOGIN, so results come back through handleResult or handleLoginError
 * with that code. WeChat login sends a SendAuth request; the returned code arrives as a local
 * broadcast that WxLoginReceiver turns into a WXLoginRequest, and an unbound account opens the
 * binding page. The register, reset and binding pages get a Messenger for LoginHandler, which
 * checks the stored account when they report back. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.fenvolin.qualator.buyer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.fenvolin.Globals;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.compat.KDApplication;
import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.activity.InputMobileNumberActivity;
import com.fenvolin.qualator.buyer.activity.SelectCountryActivity;
import com.fenvolin.qualator.buyer.appconfig.AppConfigUtil;
import com.fenvolin.qualator.buyer.dialog.CommonDialog;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.fragment.base.BaseFragment;
import com.fenvolin.qualator.buyer.hybrid.HybridNavigator;
import com.fenvolin.qualator.buyer.request.LoginRequest;
import com.fenvolin.qualator.buyer.request.WXLoginRequest;
import com.fenvolin.qualator.buyer.router.ProductUrlUtil;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LogFactory;
import com.fenvolin.qualator.buyer.util.WeakHandler;
import com.fenvolin.qualator.buyer.vap.state.VapStateHolder;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class MainAccountSetFragment extends BaseFragment implements View.OnClickListener {

	private static final Logger log = LogFactory.getLogger();

	private EditText usernameField;
	private EditText passwordField;
	private TextView countryText;
	private TextView codeText;
	View clearView;
	private Button registerButton;
	private Button loginButton;
	private View wxLoginView;
	private View serviceView;// 用户协议
	private View resetPasswordView;

	private Context context;
	private LoadingDialog progressDialog = null;
	/**
	 * Passed as a Messenger to InputMobileNumberActivity; WeakHandler keeps the owner weakly, so
	 * getOwner() can be null later.
	 */
	private LoginHandler loginHandler = new LoginHandler(this);

	/**
	 * True means a tap on the WeChat entry may start a login.
	 */
	boolean wxLoginPending = true;
	private IWXAPI wxApi;
	private String wxState;
	private BroadcastReceiver wxLoginReceiver;
	
	/**
	 * 5 * 1000 = 5000 ms.
	 */
	long timeout = 5 * 1000;

	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	private static class LoginHandler extends WeakHandler<MainAccountSetFragment> {

		static {
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}

		public LoginHandler(MainAccountSetFragment owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			if (getOwner() == null) {
				return;
			}
			// Judges the outcome by the stored account: a non-empty token saves the account with
			// this fragment, otherwise an error toast is shown; the running flag is cleared in
			// both cases.
			AccountStore.AccountInfo account = AccountStore.getAccountInfo(AppUtil.getAppContext());
			if (account != null && !TextUtils.isEmpty(account.token)) {
				AccountStore.saveAccount(4, "default", 0, getOwner());
			} else {
				AppUtil.makeToast(getOwner().context, getOwner().getString(R.string.wdb_login_error), Toast.LENGTH_SHORT).show();
			}
			VapStateHolder.running = false;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Keeps the soft keyboard hidden when the screen opens.
		getActivity()
				.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		IntentFilter filter = new IntentFilter();
		// The WeChat result is expected on this action, with the auth code in the "code" extra.
		filter.addAction("com.fenvolin.wdbuyer.action.WX_AUTH_SUCCESS");
		wxLoginReceiver = new WxLoginReceiver();
		manager.registerReceiver(wxLoginReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.wdb_main_account, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		countryText = view.findViewById(R.id.country);
		codeText = view.findViewById(R.id.code);
		usernameField = view.findViewById(R.id.username);
		passwordField = view.findViewById(R.id.password);
		clearView = view.findViewById(R.id.clear);
		registerButton = view.findViewById(R.id.register);
		loginButton = view.findViewById(R.id.login);
		serviceView = view.findViewById(R.id.service);
		resetPasswordView = view.findViewById(R.id.reset_password);
		wxLoginView = view.findViewById(R.id.view_wx_login);
		
		view.findViewById(R.id.country_and_region).setOnClickListener(this);
		clearView.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		serviceView.setOnClickListener(this);
		resetPasswordView.setOnClickListener(this);
		wxLoginView.setOnClickListener(this);

		// Passwords are cut at 20 characters.
		passwordField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		// The WeChat entry is shown only when the client is installed; this is checked once, when
		// the view is built.
		IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER", false);
		if (!api.isWXAppInstalled()) {
			wxLoginView.setVisibility(View.GONE);
		} else {
			wxLoginView.setVisibility(View.VISIBLE);
		}
		
		passwordField.addTextChangedListener(new PasswordWatcher(this));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.register) {
			startRegister();
		} else if (id == R.id.login) {
			login();
		} else if (id == R.id.reset_password) {
			startResetPassword();
		} else if (id == R.id.clear) {
			passwordField.setText("");
		} else if (id == R.id.service) {
			openUserAgreement();
		} else if (R.id.country_and_region == id) {
			Intent intent = new Intent();
			intent.setClass(context, SelectCountryActivity.class);
			// Request code 200 is matched in onActivityResult together with result code 201.
			startActivityForResult(intent, 200);
		} else if (id == R.id.view_wx_login) {
			// A WxAuthRunnable thread starts on every tap, whether or not a login is started
			// below.
			new Thread(new WxAuthRunnable(MainAccountSetFragment.this)).start();
			// WxAuthRunnable sets wxLoginPending back to true after timeout ms, so taps within that
			// time start no second WeChat login.
			if (wxLoginPending) {
				wxLoginPending = false;
				startWxLogin();
			}
		}
	}

	private void startRegister() {
		Intent intent = new Intent(getActivity(), InputMobileNumberActivity.class);
		// The same activity serves three flows, chosen by "type": 0 here for register, 1 for reset
		// password, 2 for WeChat binding.
		intent.putExtra("type", 0);
		intent.putExtra("handler", new Messenger(loginHandler));
		startActivity(intent);
	}

	private void login() {
		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			String phone = codeText.getText().toString();
			// Drops the first character of the code text and appends a dash, e.g. "+44" and
			// username "7700900123" give "44-7700900123"; an empty code text makes substring(1)
			// throw.
			phone = phone.substring(1) + "-";
			Map<String, String> reqParam = new HashMap<String, String>();
			reqParam.put("phoneNumber", phone + username);
			// The same password is sent in two different encodings.
			reqParam.put("passwd", AppUtil.encodePassword(password));
			reqParam.put("passwd2", AppUtil.encodeQualatorPassword(password));
			// Uses BaseFragment's handler; the what value REQUEST_LOGIN routes the reply to
			// handleResult or handleLoginError.
			android.os.Message msg = handler.obtainMessage(REQUEST_LOGIN);

			LoginRequest request = new LoginRequest(getActivity(), reqParam, msg);
			request.execute();
			showProgress("正在登录……");
		} else {
			AppUtil.makeToast(getActivity(), "帐号和密码不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	private void showProgress(String msg) {
		if (getActivity() == null) {
			return;
		}
		// 有的情况，getActivity可能会为空，导致崩溃
		if (progressDialog == null) {
			if (getActivity() != null) {
				progressDialog = new LoadingDialog(getActivity());
			} else {
				KDApplication app = (KDApplication) Globals.getApplication();
				Activity topAct = app.getTopicActivity();
				if (topAct == null) {
					return;
				}
				progressDialog = new LoadingDialog(topAct);
			}
		}
		// The dialog is made once and reused until handleResult, handleLoginError or onDestroyView
		// dismisses it and sets it to null.
		progressDialog.setMessage(msg);
	}

	private void startResetPassword() {
		Intent intent = new Intent(getActivity(), InputMobileNumberActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("handler", new Messenger(loginHandler));
		startActivity(intent);
	}

	private void startWxLogin() {
		// Created on first use and reused for later WeChat logins.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER", false);
		}

		if (!wxApi.isWXAppInstalled()) {
			AppUtil.makeToast(getActivity(), "您的手机上未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			if (!AppUtil.hasNetWork(getActivity())) {
				AppUtil.makeToast(getActivity(), R.string.wdb_network_disable, Toast.LENGTH_SHORT).show();
				return;
			}
			// A fresh state is made for each request and kept in wxState, so loginWithWxCode can
			// send it back with the returned code.
			wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
			wxState = generateWxState();
			SendAuth.Req request = new SendAuth.Req();
			request.scope = "snsapi_userinfo";
			request.state = wxState;
			wxApi.sendReq(request);
		}
	}

	/**
	 * Reached for a WeChat account that is not bound yet; openId, secret and unionid let the
	 * binding page finish the login.
	 */
	private void openBindPage(WXLoginRequest.WXLoginResult result) {
		Intent intent = new Intent(getActivity(), InputMobileNumberActivity.class);
		intent.putExtra("type", 2);
		intent.putExtra("open_id", result.openId);
		intent.putExtra("secret", result.secret);
		intent.putExtra("unionid", result.unionid);
		intent.putExtra("handler", new Messenger(loginHandler));
		startActivity(intent);
	}

	private void openUserAgreement() {

		// Falls back to a fixed page when the config has no user_agreement URL.
		String url = AppConfigUtil.getConfig("staticUrl", "user_agreement");

		if (TextUtils.isEmpty(url)) {
			url = "https://h5.shop.example/m/agreement/index/index.html";
		}
		HybridNavigator.openPage(context, url, "用户服务协议");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200 && resultCode == 201) {
			// Assumes data is present whenever the result code is 201.
			codeText.setText(data.getStringExtra("code"));
			countryText.setText(data.getStringExtra("country"));
		}
	}

	private static final int REQUEST_LOGIN = 100;
	private static final int REQUEST_WX_LOGIN = 101;

	@Override
	protected void handleResult(int requestCode, Object result) {
		// The progress dialog is closed before any result is handled.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		switch (requestCode) {
		case REQUEST_LOGIN:
			if (result != null) {
				handleLoginResult((LoginRequest.LoginResult) result);
				return;
			}
			break;
		case REQUEST_WX_LOGIN:
			if (result != null) {
				WXLoginRequest.WXLoginResult wxResult = (WXLoginRequest.WXLoginResult) result;
				if (wxResult.isBind) {
					// A bound WeChat account takes the same path as password login, its result
					// being treated as a LoginResult.
					handleLoginResult((LoginRequest.LoginResult) wxResult);
				} else {
					openBindPage(wxResult);
				}
				return;
			}
			break;
		}
		// Reached for a null result of either request and for any other request code.
		AppUtil.makeToast(getActivity(), "登录失败", Toast.LENGTH_SHORT).show();
	}

	private void loginWithWxCode(String code) {
		HashMap<String, String> reqParam = new HashMap<String, String>();
		reqParam.put("code", code);
		reqParam.put("app", "wdBuyer");
		// Sends an empty state if no WeChat request was sent from this instance.
		reqParam.put("state", TextUtils.isEmpty(wxState) ? "" : wxState);
		String visitId = AccountStore.getVisitId(context);
		if (!TextUtils.isEmpty(visitId)) {
			reqParam.put("visit_id", visitId);
		}
		android.os.Message msg = handler.obtainMessage(REQUEST_WX_LOGIN);

		com.fenvolin.qualator.buyer.request.WXLoginRequest req = new WXLoginRequest(context, reqParam, msg);
		req.execute();
		showProgress("正在登录……");
	}

	private class WxLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a code is ignored, so no request or progress dialog starts.
			String code = intent.getStringExtra("code");
			if (!TextUtils.isEmpty(code)) {
				loginWithWxCode(code);
			}
		}

	}

	private String generateWxState() {
		// 当前线程已运行时长
		String timeNow = String.valueOf(SystemClock.currentThreadTimeMillis());
		String seed = com.jalnelix.android.lib.wdaccount.core.utils.AccountUtil.md5Hex("STATE_SALT_PLACEHOLDER" + timeNow);
		// Result is "wdBuyer", then the time digits, then the last six characters of the salted
		// digest, e.g. time "1234" gives "wdBuyer1234" followed by those six.
		return "wdBuyer" + timeNow + seed.substring(seed.length() - 6);
	}

	@Override
	protected void handleLoginError(int requestCode, NetError error) {
		// Only the two login codes are handled; errors for any other code leave the dialog open.
		switch (requestCode) {
		case REQUEST_LOGIN:
		case REQUEST_WX_LOGIN:
			handleNetworkError(error);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	private void handleLoginResult(LoginRequest.LoginResult result) {
		// Status 0 saves the account and then opens the product link carried by the host
		// activity's intent, if there is one.
		if (result.status == 0) {
			AccountStore.saveAccount(4, "default", 0, this);
			Activity activity = getActivity();
			if (activity != null) {
				ProductUrlUtil.openFromIntent(activity, activity.getIntent());
			}
		} else {
			// Status 1 (unknown user) and 2 (wrong account or password) get a dialog, 11 gets a
			// network toast, and any other status gets a generic failure dialog.
			switch (result.status) {
			case 1:
				showErrorDialog("用户名不存在，请重新输入，或注册后登录 ");
				break;
			case 2:
				showErrorDialog("您输入的账号或者密码不正确，请重新输入 ");
				break;
			case 11:
				AppUtil.makeToast(getActivity(), "登录失败，网络异常，请检查网络后再试", Toast.LENGTH_SHORT).show();
				break;
			default:
				showErrorDialog("登录失败，请稍候重试 ");
			}
		}
	}

	private void handleNetworkError(NetError error) {
		// Error code 11 gets a "cannot connect" toast, and every other code gets the generic
		// failure dialog.
		if (error.getCode() == 11) {
			AppUtil.makeToast(getActivity(), "无法连接到网络，请检查后再试", Toast.LENGTH_SHORT).show();
		} else {
			showErrorDialog("登录失败，请稍候重试 ");
		}
	}

	private void showErrorDialog(String msg) {
		// A one-button dialog with no title; ErrorDialogListener handles the button.
		CommonDialog.newInstance().setShowTitle(false).setShowLeftButton(false).setBodyText(msg).setRightButtonText("确定")
				.setOnClickListener(new ErrorDialogListener(this)).show2(getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Closes the dialog with the view, so it does not stay on screen after the layout is gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (wxLoginReceiver != null) {
			// Unregisters from the same manager and context used in onCreate.
			LocalBroadcastManager.getInstance(context).unregisterReceiver(wxLoginReceiver);
		}
	}

}
