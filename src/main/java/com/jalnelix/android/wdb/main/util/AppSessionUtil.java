/*
 * Gathers app-wide session helpers: a signature check that ends the process on mismatch, a login
 * gate that sends logged-out users to the WdLogin page, a two-press back-to-exit flow that ends in
 * a local exit broadcast, a safe-mode config read and a foreground check. The back-press flow
 * shares the static backPressCount between calls and a delayed reset task, so it expects calls on
 * one thread that has a Looper.
 */
package com.jalnelix.android.wdb.main.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.geili.fenvolin.util.SafeUtil;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.follow.util.FollowLoginUtil;
import com.jalnelix.login.WdLogin;
import com.qualator.configcenter.ConfigCenter;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.Serializable;
import java.util.List;

/**
 * APP 层处理逻辑
 */
public class AppSessionUtil {

	/**
	 * Action of the local broadcast sent by sendExitBroadcast; receivers must register for this
	 * exact string with LocalBroadcastManager.
	 */
	public static final String EXIT_APP_ACTION = "com.fenvolin.qualator.buyer.exit_app";

	/**
	 * Presses seen in the current 2000 ms window: 0 means the next press only warns, any other
	 * value means the next press exits.
	 */
	public static int backPressCount = 0;

	/**
	 * 校验签名是否合法
	 *
	 * @param context
	 */
	public static void verifySignature(Context context) {
		try {
			// A false result kills the process at once; an exception from the check is only
			// printed, and the app keeps running.
			if (!SafeUtil.checkSignature(context)) {
				AppSessionUtil.killProcess();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void killProcess() {
		try {
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		} catch (Throwable ignore) {
		}
	}

	public static boolean checkLogin(Context context, Handler handler) {
		// Returns false after opening the login page, so callers should stop their action; the
		// handler argument is not used.
		if (!AuthorityManager.isLogin(context)) {
			AppSessionUtil.openLoginPage(context);
			return false;
		}
		return true;
	}

	public static void openLoginPage(Context context) {
		openLoginPageWithParams(context, null);
	}

	public static void openLoginPageWithParams(Context context, Serializable params) {
		// Null params leave any params WdLogin already holds untouched.
		if (params != null) {
			WdLogin.getInstance().setParams(params);
		}
		jumpToLoginPage3(context);
	}

	public static void jumpToLoginPage3(Context context) {
		WdLogin.getInstance().jumpToLoginPage(context);
	}

	public static void handleBackPressExit(final Context context) {
		if (backPressCount == 0) {
			ToastManager.appDefaultToast(context, "再按一次退出应用");
			backPressCount++;
			// Handler() binds to the calling thread's Looper; for example, a press at 0 ms shows
			// the toast, a press at 1500 ms exits, but after the reset at 2000 ms a press at 2500
			// ms only shows the toast again.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressCount = 0;
				}
			}, 2000);
		} else {
			// Second press inside the window: notify the follow logic, reset the count so a later
			// return starts fresh, then broadcast.
			FollowLoginUtil.getInstance().onAppToBackstage();
			System.gc();

			backPressCount = 0;
			sendExitBroadcast();
		}
	}

	/**
	 * 发送退出广播
	 */
	public static void sendExitBroadcast() {
		Intent intent = new Intent();
		intent.setAction(EXIT_APP_ACTION);
		intent.addCategory("android.intent.category.DEFAULT");
		// Uses the application context, so only receivers registered in this process through
		// LocalBroadcastManager get the intent.
		LocalBroadcastManager.getInstance(AppUtil.getAppContext()).sendBroadcast(intent);
	}

	public static String getSafeModeConfig(Application application) {
		if (application == null) {
			// A null application gives an empty string without querying the config center.
			return "";
		}
		return ConfigCenter.getInstance().getConfigSync(application, "safe_mode_config", String.class);
	}

	@Deprecated
	public static boolean isAppForeground(Context context) {

		// Below Lollipop it compares the top task's package; an empty list or a missing top
		// activity throws, is caught, and the method returns false.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			try {
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

				List<ActivityManager.RunningTaskInfo> tasks = PrivacyProxyCall.Proxy.getRunningTasks(am, 1);
				ActivityManager.RunningTaskInfo topActivity = tasks.get(0);
				if (topActivity.topActivity.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

			// From Lollipop on, a process named like the package with foreground importance counts
			// as foreground; a null list gives false.
			List<ActivityManager.RunningAppProcessInfo> processes = PrivacyProxyCall.Proxy.getRunningAppProcesses(am);
			for (int i = 0; processes != null && i < processes.size(); i++) {
				ActivityManager.RunningAppProcessInfo process = processes.get(i);
				if (context.getPackageName().equals(process.processName) && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}
}
