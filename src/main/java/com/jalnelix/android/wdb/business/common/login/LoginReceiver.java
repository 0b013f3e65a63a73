/*
 * Listens for the login-or-register broadcast. It keeps any "param" extra in the static info
 * field. When the user is now logged in and the broadcast's req_code equals
 * LOGIN_CALLBACK_RECEIVER_TYPE_YES, it sends a message with that code to the Messenger that
 * LoginHelper.checkLogin stored. The Messenger is cleared after every such broadcast, so a handler
 * is notified at most once.
 */
package com.jalnelix.android.wdb.business.common.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.login.constants.LoginConstants;
import com.fenvolin.qualator.buyer.hybrid.bean.WebLoginCallbackInfo;

public class LoginReceiver extends BroadcastReceiver {

    public static Messenger messager;

    public static WebLoginCallbackInfo info;

    public static final int LOGIN_CALLBACK_RECEIVER_TYPE_YES = 1024;

    public static final int LOGIN_CALLBACK_RECEIVER_TYPE_NO = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(LoginConstants.ACTION_LOGIN_OR_REGISTER)) {

            // info is overwritten only when the extra is present, so an earlier value survives
            // broadcasts without one.
            if (null != intent.getSerializableExtra("param")) {
                info = (WebLoginCallbackInfo) intent.getSerializableExtra("param");
            }

            if (AuthorityManager.isLogin(context)) {

                // The default of -1 means a broadcast without req_code never triggers the
                // callback. The long is compared with the int constant by widening.
                long reqCode = intent.getLongExtra("req_code", LOGIN_CALLBACK_RECEIVER_TYPE_NO);

                if (reqCode == LOGIN_CALLBACK_RECEIVER_TYPE_YES && null != messager) {
                    try {
                        Message msg = new Message();
                        msg.what = LOGIN_CALLBACK_RECEIVER_TYPE_YES;
                        messager.send(msg);
                    } catch (Exception e) {
                        // Ignore event
                    }
                }
            }

            // Cleared even when login did not succeed, so the caller must call checkLogin again to
            // register a new handler.
            messager = null;
        }
    }
}
