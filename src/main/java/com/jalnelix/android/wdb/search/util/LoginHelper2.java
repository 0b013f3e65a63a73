/*
 * Gates actions on login: when logged out it opens the login page, using request code 1024 and a
 * Messenger around the caller's Handler when one is given, or the plain login page otherwise.
 */
package com.jalnelix.android.wdb.search.util;

import android.content.Context;
import android.os.Handler;
import android.os.Messenger;

import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.login.WdLogin;

import java.io.Serializable;

import melrelor.service2.MessengerHolder;

public final class LoginHelper2 {
	/**
	 * Returns the state read before any jump, so a logged-out caller gets false while the login
	 * page opens.
	 */
	public static boolean checkLoginOrJump(Context context,Handler handler) {
		boolean isLogin = AuthorityManager.isLogin(context);
		if (!isLogin) {
			int requestCode = -1;
			if(handler != null){
				// 1024: 登录后通过 Messenger 回传结果
				requestCode = 1024;
				// Replaces any Messenger stored earlier; only the latest Handler is kept.
				MessengerHolder.messenger = new Messenger(handler);
			}
			jumpToLogin(context,requestCode);
		}
		return isLogin;
	}

	public static void jumpToLogin(Context context, int requstCode) {
		jumpToLogin(context, null, requstCode);
	}

	public static void jumpToLogin(Context context, Serializable extra, int requestCode) {
		if (extra != null) {
			WdLogin.getInstance().setParams(extra);
		}
		if(requestCode == 1024){
			WdLogin.getInstance().jumpToLoginPage(context,requestCode);
		}else{
			jumpToLoginPage4(context);
		}
	}

	public static void jumpToLoginPage4(Context context){
		WdLogin.getInstance().jumpToLoginPage(context);
	}

}
