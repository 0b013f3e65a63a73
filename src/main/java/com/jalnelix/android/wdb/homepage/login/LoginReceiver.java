/*
 * Handles the login-or-register broadcast. It keeps the web callback info sent with the broadcast.
 * When the user is logged in and the request code matches, it sends one Message with what set to
 * LOGIN_REQUEST_CODE to the static replyMessenger, then drops that messenger.
 */
package com.jalnelix.android.wdb.homepage.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;

import com.fenvolin.qualator.buyer.hybrid.bean.WebLoginCallbackInfo;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.login.constants.LoginConstants;

public class LoginReceiver extends BroadcastReceiver {

    public final static int LOGIN_REQUEST_CODE = 1024;
    public final static int NO_REQUEST_CODE = -1;

    public static Messenger replyMessenger;
    /**
     * Replaced only when the intent carries a non-null "param" extra; otherwise the earlier value
     * stays.
     */
    public static WebLoginCallbackInfo mCallbackInfo;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(LoginConstants.ACTION_LOGIN_OR_REGISTER)) {
            if (intent.getSerializableExtra("param") != null) {
                mCallbackInfo = (WebLoginCallbackInfo) intent.getSerializableExtra("param");
            }
            // req_code is read as a long. A missing extra gives NO_REQUEST_CODE (-1), which never
            // equals 1024.
            if (AuthorityManager.isLogin(context) && intent.getLongExtra("req_code", NO_REQUEST_CODE) == LOGIN_REQUEST_CODE) {
                if (replyMessenger != null) {
                    try {
                        // 通知调用方登录成功
                        Message msg = new Message();
                        msg.what = LOGIN_REQUEST_CODE;
                        replyMessenger.send(msg);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
            // Cleared on every matching broadcast, whether logged in or not, so a messenger gets
            // at most one reply and must be set again before the next request.
            replyMessenger = null;
        }
    }

}
