/*
 * Drives an SMS-verified card payment screen with two modes, chosen by whether the arguments
 * contain "token": pay with a known card, or bind a new card from the details passed in. The send
 * button calls submitBindCard, which binds the card to get a token if none is held and then calls
 * submitPay. The next button calls submitSmsCode, which either verifies the code against the token
 * or verifies the mobile number, keeps the token it gets back and re-enters submitBindCard. Every
 * successful response goes to handlePayResult, which finishes the host, opens a follow-up screen,
 * shows a toast or schedules a RetryTask poll.
 */
package com.fenvolin.payment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.lib.analysis.Analytics;
import com.fenvolin.payment.R;
import com.fenvolin.payment.activity.PayResultProcessingActivity;
import com.fenvolin.payment.activity.PaymentPasswordSetActivity;
import com.fenvolin.payment.api.WDPayResult;
import com.fenvolin.payment.dialog.PayAlertDialog;
import com.fenvolin.payment.model.BindCardInfo;
import com.fenvolin.payment.model.PayResultInfo;
import com.fenvolin.payment.net.BdError;
import com.fenvolin.payment.net.NetRequest;
import com.fenvolin.payment.net.RequestCallback;
import com.fenvolin.payment.request.BindCardResponse;
import com.fenvolin.payment.request.GetPaymentStateRequest;
import com.fenvolin.payment.request.NotifyResponse;
import com.fenvolin.payment.request.PayResponse;
import com.fenvolin.payment.request.RetryResponse;
import com.fenvolin.payment.request.SmsVerifyResponse;
import com.fenvolin.payment.util.BundleUtils;
import com.fenvolin.payment.util.IntentUtils;
import com.fenvolin.payment.util.ReportUtils;
import com.fenvolin.payment.util.ToastUtils;

public class SmsCodeVerifyFragment extends BaseFragment{

	private TextView tipsText;
	EditText smsCodeInput;
	Button sendSmsButton;
	Button nextStepButton;

	String uid;
	String buyerId;
	String uss;
	String token;
	private String ct;
	private BindCardInfo bindCardInfo;
	String notifyToken;
	boolean payByBindCard;
	boolean firstPayByBindCard;
	String promotion;
	String promotionCode;

	private String bankCardId;
	private String idName;
	private String idCard;
	private String cardDate;
	private String mobile;
	int actionType;

	NetRequest bindCardRequest;
	NetRequest notifyRequest;
	NetRequest payRequest;
	NetRequest retryRequest;
	private NetRequest smsVerifyRequest;

	CountDownTimer countDownTimer;
	boolean counting;
	boolean smsCodeError;//验证码验证时出现1004错误

	/**
	 * Created with no Looper argument, so it posts to the thread that constructed the fragment;
	 * RetryTask polls are queued on it.
	 */
	Handler handler = new Handler();
	/**
	 * Holds the single pending poll; each 10002 result removes the old posting before replacing
	 * it.
	 */
	private RetryTask retryTask;

	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	public static SmsCodeVerifyFragment newInstance(Bundle args) {
		SmsCodeVerifyFragment fragment = new SmsCodeVerifyFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the host activity is finished and every field keeps its default value.
		Bundle bundle = getArguments();
		if(bundle == null){
		    getActivity().finish();
		    return;
		}
		uid=BundleUtils.getString(bundle, "uid");
		buyerId=BundleUtils.getString(bundle, "buyerId");
		uss=BundleUtils.getString(bundle, "uss");
		actionType = BundleUtils.getInt(bundle, "actionType");
		// The presence of the key alone selects the mode, even if its value is null; the else
		// branch never sets token, so in that mode submitBindCard binds first.
		if(bundle.containsKey("token")){
			token=BundleUtils.getString(bundle, "token");
			ct=BundleUtils.getString(bundle, "ct");
			mobile=BundleUtils.getString(bundle, "mobile");
			bindCardInfo = bundle.getParcelable("bindCardInfo");
			notifyToken=BundleUtils.getString(bundle, "notifyToken");
			payByBindCard = bundle.getBoolean("payByBindCard");
			firstPayByBindCard = bundle.getBoolean("firstPayByBindCard");
			promotionCode = bundle.getString("promotionCode");
			// promotion starts out equal to promotionCode, and promotion is the value sent with
			// the pay and verify requests.
			promotion = promotionCode;
		}else{
			bankCardId = BundleUtils.getString(bundle, "bankCardId");
			idName = BundleUtils.getString(bundle, "idName");
			idCard = BundleUtils.getString(bundle, "idCard");
			cardDate = BundleUtils.getString(bundle, "cardDate");
			mobile = BundleUtils.getString(bundle, "mobile");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pay_fragment_sms_code_verify, container, false);
		tipsText = (TextView) view.findViewById(R.id.text_send_sms_code_tips);
		smsCodeInput = (EditText) view.findViewById(R.id.edit_sms_code);
		sendSmsButton = (Button) view.findViewById(R.id.btn_send_sms_code);
		nextStepButton = (Button) view.findViewById(R.id.btn_next_step);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only bind-card payments are reported as a page; onPause picks the end key from
		// firstPayByBindCard.
		if(payByBindCard){
			Analytics.onPageStart(getActivity(), "p794lkbggwx1eazb6f");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(payByBindCard){
			if(firstPayByBindCard){
				Analytics.onPageEnd(getActivity(),"a68b3f.n13pihgc.0.0");
			}else{
				Analytics.onPageEnd(getActivity(),"a68b3f.riyuz7l0.0.0");
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tipsText.setText(getString(R.string.pay_sms_code_send_tips,mobile));
		// Stays disabled until the TextWatcher sees at least one character in the code input.
		nextStepButton.setEnabled(false);
		sendSmsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// counting is true for the whole 60-second countdown, so taps during it are
				// ignored even though the button is also disabled.
				if(counting){
					return;
				}
				startCountDown();
				submitBindCard();
			}
		});
		nextStepButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submitSmsCode(smsCodeInput.getText().toString());
			}
		});
		smsCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nextStepButton.setEnabled(s.length()>0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The countdown starts when the view is created without a request being made, so the send
		// button stays disabled for the first 60 seconds.
		startCountDown();
	}

	final void startCountDown(){
		sendSmsButton.setEnabled(false);
		// Cancelling the old timer keeps two timers from both rewriting the button text and
		// resetting counting.
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
		counting = true;
		// Runs 60,000 ms with a tick every 1,000 ms; the label shows whole seconds left, so at
		// 42,500 ms remaining it reads "(42)".
		countDownTimer = new CountDownTimer(60*1000, 1000) {

            public void onTick(long millisUntilFinished) {
                sendSmsButton.setText(getString(R.string.pay_get_sms_verify_code)+"("+millisUntilFinished/1000+")");
            }

            public void onFinish() {
            	// counting is cleared before the button is re-enabled, so the click guard lets the
            	// next tap through.
            	counting = false;
            	sendSmsButton.setText(R.string.pay_get_sms_verify_code);
            	sendSmsButton.setEnabled(true);
            }
        };
        countDownTimer.start();
	}

	/**
	 * Also reached from submitWithMobile after the mobile has been verified; by then token is set,
	 * so the call goes straight to submitPay.
	 */
	final void submitBindCard(){
		if(TextUtils.isEmpty(token)){
			bindCardRequest = payApi.bindCard(uid, buyerId, uss, bankCardId,
					idName, idCard, cardDate, mobile, new RequestCallback<BindCardResponse>() {

				@Override
				public void onPreRequest() {
					showLoading();
				}

				@Override
				public void onPostRequest() {
					hideLoading();
				}

				@Override
				public void onErrorResponse(BdError error, int requestId) {
					handleError(error.errorNo, error.errorMsg);
				}

				@Override
				public void onResponse(BindCardResponse response) {
					// Keeping the token makes a later tap skip binding, and it is reused by
					// submitSmsCode, RetryTask and startPayProcessing.
					token = response.token;
					submitPay();
				}
			});
		}else{
			submitPay();
		}
	
	}

	final void submitPay(){
		// payRequest's requestId is the one reported for 10001 results when notifyRequest was
		// never created.
		payRequest = payApi.pay(uid, buyerId, uss, token, ct,
				bindCardInfo, promotion, new RequestCallback<PayResponse>() {

			@Override
			public void onPreRequest() {
				showLoading();
			}

			@Override
			public void onPostRequest() {
				hideLoading();
			}

			@Override
			public void onErrorResponse(BdError error, int requestId) {
				handleError(error.errorNo, error.errorMsg);
			}

			@Override
			public void onResponse(PayResponse response) {
				handlePayResult(response.payResult, response.ticket,response.nextFlow);
			}
		});
	}

	private void submitSmsCode(String smsCode){
		// An empty token means no card has been bound or verified yet, so the code is checked
		// against the mobile number.
		if(TextUtils.isEmpty(token)){
			submitWithMobile(smsCode);
		}else{
			submitWithToken(smsCode);
		}
	}

	private void submitWithToken(String smsCode){
		// Loading is shown at once, again in onPreRequest, and hidden in onPostRequest.
		showLoading();
		notifyRequest = payApi.verifyPaySmsCode(uid, buyerId, uss, token,
				ct, notifyToken, smsCode,promotion, new RequestCallback<NotifyResponse>() {

			@Override
			public void onPreRequest() {
				showLoading();
			}

			@Override
			public void onPostRequest() {
				hideLoading();
			}

			@Override
			public void onErrorResponse(BdError error, int requestId) {
				handleError(error.errorNo, error.errorMsg);
			}

			@Override
			public void onResponse(NotifyResponse response) {
				handlePayResult(response.payResult, response.ticket,response.nextFlow);
			}
		});
	}

	private void submitWithMobile(String smsCode){
		showLoading();
		smsVerifyRequest = payApi.verifySmsCode(uid, buyerId, uss, mobile, smsCode, new RequestCallback<SmsVerifyResponse>() {

			@Override
			public void onPreRequest() {
				showLoading();
			}

			@Override
			public void onPostRequest() {
				hideLoading();
			}

			@Override
			public void onErrorResponse(BdError error, int requestId) {
				handleError(error.errorNo, error.errorMsg);
			}

			@Override
			public void onResponse(SmsVerifyResponse response) {
				// With the token stored, submitBindCard skips binding and goes straight to paying.
				token = response.token;
				submitBindCard();
			}
		});
	}

	/**
	 * 支付结果处理
	 * @param responseResult 支付结果，按结果码10000、10001、10002分别处理
	 * @param ticket 不为空时跳转到设置支付密码页
	 * @param nextFlow 轮询支付结果时使用
	 */
	private void handlePayResult(PayResultInfo responseResult, String ticket, String nextFlow){
		// Results that arrive after the fragment has detached are dropped.
		Activity activity = getActivity();
		if(activity == null){
			return;
		}
		switch(responseResult.resultCode){
		case 10000:
			// A non-empty ticket opens the password-setup screen, and the host is still given its
			// result and finished below in the same case.
			if(!TextUtils.isEmpty(ticket)){
				//跳转到设置支付密码页
				Intent intent = IntentUtils.createIntent(activity, "com.fenvolin.payment.ACTION_SET_PASSWORD", PaymentPasswordSetActivity.class);
				intent.putExtra("ticket", ticket);
				intent.putExtra("uid", uid);
				intent.putExtra("buyerId", buyerId);
				intent.putExtra("uss", uss);
				if(payByBindCard){
					intent.putExtra("payByBindCard", true);
					if(firstPayByBindCard){
						intent.putExtra("firstPayByBindCard", true);
					}
				}
				startActivity(intent);
			}
			// Bind-card mode returns action_result 1 together with the result info; the other mode
			// returns a bare RESULT_OK.
			if(payByBindCard){
				Intent intent = new Intent();
				intent.putExtra("action_result", 1);
				intent.putExtra("data", responseResult);
				activity.setResult(Activity.RESULT_OK, intent);
			}else{
				activity.setResult(Activity.RESULT_OK);
			}
			activity.finish();
			break;
		// Bind-card mode opens the processing screen, whose result comes back as request 1001,
		// while the other mode only shows a toast. Both report notifyRequest's id if the code was
		// verified through the token, otherwise payRequest's id.
		case 10001:
			if(payByBindCard){
				startPayProcessing(responseResult.notifyToken, responseResult.nextFlow);
				Analytics.reportEvent(getActivity(), 0, ReportUtils.buildReport(10008, 2, 8, notifyRequest != null ? notifyRequest.requestId : payRequest.requestId,responseResult.notifyToken, responseResult.nextFlow));
			}else{
				ToastUtils.show(activity, R.string.pay_bind_card_error);
				Analytics.reportEvent(getActivity(), 0, ReportUtils.buildReport(10019, 6, 10, notifyRequest != null ? notifyRequest.requestId : payRequest.requestId,responseResult.notifyToken, responseResult.nextFlow));
			}
			break;
		// Loading stays visible until the poll's onPostRequest. The poll takes its ticket from the
		// result object but its nextFlow from the parameter, so a call from onActivityResult polls
		// with a null nextFlow.
		case 10002:
			if(retryTask!=null){
				handler.removeCallbacks(retryTask);
			}
			showLoading();
			retryTask = new RetryTask(responseResult.ticket,nextFlow);
			handler.postDelayed(retryTask, 3000L);
			break;
		// Any other code leaves the host open and shows a toast chosen by mode.
		default:
			if(payByBindCard){
				ToastUtils.show(activity, R.string.pay_status_unknown);
			}else{
				ToastUtils.show(activity, R.string.pay_bind_card_error);
			}
			break;
		}
	}

	/**
	 * Finishes the host with the raw result code 10001 instead of RESULT_OK, and with no data
	 * intent.
	 */
	final void returnPending(){
		Activity activity = getActivity();
		if(activity == null){
			return;
		}
		activity.setResult(10001);
		activity.finish();
	}

	/**
	 * 1002 in bind-card mode opens a dialog that can close the host; 1004 sets smsCodeError and
	 * falls back to a built-in message when msg is empty; every other code shows msg as a toast.
	 */
	public void handleError(int errorCode, String msg){
		switch(errorCode){
		case 1002:
			if(payByBindCard){
				showErrorDialog(msg);
			}else{
				ToastUtils.show(getActivity(), msg);			
			}
			break;
		case 1004://验证码错误
			smsCodeError = true;
			ToastUtils.show(getActivity(), TextUtils.isEmpty(msg)?getString(R.string.pay_sms_code_verify_error):msg);
			break;
		default:
			ToastUtils.show(getActivity(), msg);
			break;
		}
	}

	/**
	 * 显示出现错误的Dialog
	 * @param text 错误信息
	 */
	public void showErrorDialog(String text){	
		// No dialog is shown on an activity that is detached or already finishing.
		if(getActivity() == null || getActivity().isFinishing()){
			return;
		}
		PayAlertDialog dialog = PayAlertDialog.create(getActivity());
		dialog.setMessage(text);
		dialog.setNegativeButton(R.string.pay_cancel, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel returns action_result 2, and the change-payment button below returns 4.
				finishWithResult(2);
			}
		});
		dialog.setPositiveButton(R.string.pay_change_pay_type, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishWithResult(4);
			}
		});
		dialog.show();
	}

	/**
	 * The caller reads the "action_result" extra from RESULT_OK data to decide what happens next.
	 */
	private void finishWithResult(int actionResult){
		Activity activity = getActivity();
		if(activity == null){
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("action_result", actionResult);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK result with data that isResultHandled accepts stops here, and the super call
		// at the end is skipped as well.
		if(resultCode == Activity.RESULT_OK && null != data && isResultHandled(data)) {
			return;
		}
		Activity activity = getActivity();
		if(activity != null){
			// Request 1001 comes from startPayProcessing; "action" defaults to 1, and that value
			// feeds the polled payment state back through handlePayResult.
			if(requestCode == 1001 && resultCode == Activity.RESULT_OK){
				int action = data.getIntExtra("action", 1);
				if(action == 1){
					GetPaymentStateRequest.GetPaymentStateBean paymentState = (GetPaymentStateRequest.GetPaymentStateBean) data.getParcelableExtra("paymentState");
					handlePayResult(paymentState.payResult, paymentState.ticket, null);
				}else {
					// Any other action closes the host with action_result 3 and a WDPayResult
					// built with code 99999.
					Intent intent = new Intent();
					intent.putExtra("action_result", 3);	
					intent.putExtra("result", new WDPayResult(activity,99999));			
			        activity.setResult(Activity.RESULT_OK,intent);
			        activity.finish();
				}
			}else if(requestCode == 1002 && resultCode == Activity.RESULT_OK){
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown, each outstanding request and the queued poll when the fragment is
		// destroyed.
		if(countDownTimer!=null){
			countDownTimer.cancel();
		}
		if(retryRequest != null){
			retryRequest.cancel();
		}
		if(smsVerifyRequest != null){
			smsVerifyRequest.cancel();
		}
		if(notifyRequest != null){
			notifyRequest.cancel();
		}
		if(bindCardRequest != null){
			bindCardRequest.cancel();
		}
		if(payRequest != null){
			payRequest.cancel();
		}
		if(retryTask!=null&&handler!=null){
			handler.removeCallbacks(retryTask);
		}
	}

	/**
	 * Passes the current credentials and payType 5; the outcome returns to onActivityResult as
	 * request 1001.
	 */
	private void startPayProcessing(String notifyToken, String nextFlow){
		Intent intent = IntentUtils.createIntent(getActivity(), "com.fenvolin.payment.ACTION_PAY_PROCESSING", PayResultProcessingActivity.class);
		intent.putExtra("notifyToken",notifyToken);
		intent.putExtra("buyerId",buyerId);
		intent.putExtra("uss",uss);
		intent.putExtra("token",token);
		intent.putExtra("ct",ct);
		intent.putExtra("uid",uid);
		intent.putExtra("nextFlow",nextFlow);
		intent.putExtra("payType", 5);
		startActivityForResult(intent, 1001);
	}

	/**
	 * Each instance runs one query. A 10002 response goes back through handlePayResult, which
	 * posts a new task, so polling repeats every 3 seconds until another code or an error arrives.
	 */
	public class RetryTask implements Runnable{
		int attempt = 1;
		String ticket;
		String nextFlow;

		public RetryTask(String ticket, String nextFlow){
			this.ticket = ticket;
			this.nextFlow = nextFlow;
		}

		@Override
		public void run() {
			requestRetry();
		}

		public void requestRetry(){
			// Cancelling the previous query keeps only one poll request in flight at a time.
			if(retryRequest != null){
				retryRequest.cancel();
			}
			retryRequest = payApi.queryPayResult(uid, buyerId, uss, token,ct, ticket, nextFlow, new RequestCallback<RetryResponse>() {

				// Nothing is shown here because handlePayResult already showed loading before
				// posting the task.
				@Override
				public void onPreRequest() {
				}

				@Override
				public void onPostRequest() {
					hideLoading();
				}

				@Override
				public void onErrorResponse(BdError error, int requestId) {
					handleError(error.errorNo, error.errorMsg);
				}

				@Override
				public void onResponse(RetryResponse response) {
					handlePayResult(response.payResult, response.ticket,response.nextFlow);
				}
			});
		}
	}
}
