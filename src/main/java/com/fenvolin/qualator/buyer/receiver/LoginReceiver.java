/*
 * Relays a login result to whatever Messenger was parked in the static field. On each login
 * broadcast it keeps the supplied callback info, sends what=1024 when the user is logged in and
 * req_code is 1024, then drops the Messenger, so each parked one fires at most once.
 */
package com.fenvolin.qualator.buyer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;

import com.fenvolin.qualator.buyer.hybrid.callback.WebLoginCallbackInfo;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.login.broadcast.LoginActions;

public class LoginReceiver extends BroadcastReceiver {
	public static Messenger messenger;
	public static WebLoginCallbackInfo loginCallbackInfo;
	@Override
	public void onReceive(final Context context, Intent intent) {
		if(intent.getAction().equals(LoginActions.ACTION_LOGIN)){
			if(intent.getSerializableExtra("param") != null){
				loginCallbackInfo = (WebLoginCallbackInfo) intent.getSerializableExtra("param");
			}
			if(AuthorityManager.isLogin(context) && intent.getLongExtra("req_code", -1) == 1024){
				if(messenger!=null){
					try {
						Message msg = new Message();
						msg.what = 1024;
						messenger.send(msg);
					} catch (Exception e) {
					}
				}
			}
			messenger = null;
		}
	}
}
