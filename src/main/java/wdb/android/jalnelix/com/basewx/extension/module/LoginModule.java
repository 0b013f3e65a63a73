/*
 * Gives script access to login state and to the login screen. login opens the login page and
 * registers a one-shot LoginReceiver, which turns the login broadcast's result code into a "1" or
 * "0" callback. switchAccount logs out first and then does the same as login. The receiver is
 * registered on the Application and stays there until a final result code arrives or the starting
 * activity is destroyed. Each script-facing method prints and swallows exceptions, so isLogin
 * returns false on failure.
 */
package wdb.android.jalnelix.com.basewx.extension.module;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fenvolin.Globals;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.constants.LoginConstants;

public class LoginModule extends WXModule {

    /**
     * The strings passed to the callback: 1 means success and 0 means failure.
     */
    private static String LOGIN_SUCCESS = "1";
    private static String LOGIN_FALSE = "0";

	 @JSMethod(uiThread = true)
	public void switchAccount(JSCallback jsCallback) {
		try {
			WdLogin.getInstance().logout();
			login(jsCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Runs off the UI thread and returns its result to script directly.
     */
    @JSMethod(uiThread = false)
    public boolean isLogin() {
        boolean loged = false;
        try {
            loged = WdLogin.getInstance().isLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loged;
    }

    @JSMethod(uiThread = true)
    public void login(JSCallback jsCallback) {
        try {
            Context context = null;
            // Prefers the instance context, so the receiver can watch that activity's destruction.
            // It falls back to the application otherwise.
            if ((mWXSDKInstance != null) && (mWXSDKInstance.getContext() != null)) {
                context = mWXSDKInstance.getContext();
            } else {
                context = Globals.getApplication();
            }

            // The receiver is registered before the jump to the login page so that the result
            // broadcast is not missed.
            LoginReceiver receiver = new LoginReceiver(jsCallback, context);
            receiver.register();
            WdLogin.getInstance().jumpToLoginPage(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens both for login results and for activity lifecycle events, so it can unregister
     * itself in either case.
     */
    private static class LoginReceiver extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {

        private Context context;
        private JSCallback callback;

        public LoginReceiver(JSCallback callback, Context con) {
            this.callback = callback;
            this.context = con;
        }

        public void register() {
            setRegistered(true, this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(LoginConstants.ACTION_LOGIN_OR_REGISTER) || action.equals(LoginConstants.ACTION_WE_CHAT_LOGIN)) {
                // Code 1 means success and 2 means failure. Any other code, or a missing one read
                // as -1, leaves the receiver registered for a later broadcast.
                int pos = intent.getIntExtra("code", -1);

                if (pos == 1) {
                    if (callback != null) {
                        callback.invoke(LOGIN_SUCCESS);
                    }
                } else if (pos == 2) {
                    if (callback != null) {
                        callback.invoke(LOGIN_FALSE);
                    }
                }
                if (pos == 1 || pos == 2) {
                    setRegistered(false, this);
                }
            }
        }

        /**
         * Registration goes through the application context. If the context is null, or its
         * application context is not an Application, nothing is registered or unregistered.
         */
        private void setRegistered(boolean register, LoginReceiver receiver) {
            Context ctx = context == null ? null : context.getApplicationContext();
            Application application = ctx instanceof Application ? (Application) ctx : null;
            if (application != null) {
                if (register) {
                    application.registerActivityLifecycleCallbacks(this);
                    IntentFilter intentFilter = new IntentFilter(LoginConstants.ACTION_LOGIN_OR_REGISTER);
                    intentFilter.addAction(LoginConstants.ACTION_WE_CHAT_LOGIN);
                    application.registerReceiver(receiver, intentFilter);
                } else {
                    application.unregisterActivityLifecycleCallbacks(this);
                    application.unregisterReceiver(receiver);
                }
            }
        }
		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}

		@Override
		public void onActivityStarted(Activity activity) {

		}

		@Override
		public void onActivityResumed(Activity activity) {

		}

		@Override
		public void onActivityPaused(Activity activity) {

		}

		@Override
		public void onActivityStopped(Activity activity) {

		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// Only the destruction of the context given to the constructor unregisters. When the
			// application is that context, no activity matches, so only a final result code ends
			// the listening.
			if (activity == context) {
				setRegistered(false, this);
			}
		}
	}

}
