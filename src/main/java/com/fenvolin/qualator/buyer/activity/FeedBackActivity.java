/*
 * Collects complaint text and a contact, checks that both are present, shows a loading dialog, and
 * sends them in a FeedbackRequest. The base class reports the outcome through onRequestSuccess or
 * onRequestFail. Both dismiss the dialog and then either close the screen or keep it open for
 * another attempt.
 */
package com.fenvolin.qualator.buyer.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.activity.base.BaseActivity;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.request.FeedbackRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{

	EditText emailEdit;
	EditText contentEdit;
	Button sendButton;
	private LoadingDialog loadingDialog;

	// Never executes; only keeps a reference to Predicate
	static {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdb_feedback);
		sendButton = findViewById(R.id.send);
		emailEdit = findViewById(R.id.feedBackEmail);
		contentEdit = findViewById(R.id.feedBackContent);
		contentEdit.addTextChangedListener(new ContentWatcher(this));
		emailEdit.addTextChangedListener(new EmailWatcher(this));
		findViewById(R.id.send).setOnClickListener(this);
	}

	private void submitFeedback(){
		String content =  contentEdit.getText().toString().trim();
		String email = emailEdit.getText().toString().trim();
		// Content is checked before the contact, so when both are empty only the content toast
		// appears.
		if (TextUtils.isEmpty(content)) {
			AppUtil.makeToast(this, "投诉举报内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(email)) {
			AppUtil.makeToast(this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// Shows the loading dialog before sending, creating it on first use.
		applyIntentParams();

		// The request carries a Message with what 0, taken from the activity's handler.
		Message message = handler.obtainMessage(0);
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("email", email);
		paramsMap.put("content", content);
		FeedbackRequest request = new FeedbackRequest(this, paramsMap, message);
		executeRequest(request);
	}
	private void applyIntentParams(){

		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setMessage("发送中...");
		}
		loadingDialog.show();
	}

	/**
	 * Dismisses the dialog and drops the reference, so the next submit builds a fresh one. Does
	 * nothing when no dialog exists.
	 */
	private void shouldBackToHome(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onRequestSuccess(int requestCode, Object obj) {
		shouldBackToHome();
	
		// Only the exact result "success" closes the screen. Any other result leaves the entered
		// text in place so it can be edited and sent again.
		if ("success".equals(obj)) {
			AppUtil.makeToast(this, "投诉举报成功", Toast.LENGTH_SHORT).show();
			finish();
		}else {
			AppUtil.makeToast(this, "投诉举报失败，请检查是否包含了特殊符号", Toast.LENGTH_SHORT).show();
		}
		
	
	}

	@Override
	protected void onRequestFail(int requestCode, NetError error) {
		shouldBackToHome();
		AppUtil.makeToast(this, "投诉举报失败，请稍后再试", Toast.LENGTH_SHORT).show();
		// Unlike an unsuccessful result, a request failure closes the screen.
		finish();
		
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.send:
			submitFeedback();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a still-showing dialog from outliving the activity's window.
		shouldBackToHome();
	}
	
}
