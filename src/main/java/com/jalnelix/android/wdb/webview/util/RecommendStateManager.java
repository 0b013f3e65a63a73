/*
 * Process-wide singleton that keeps a recommendation state (1 or 2) cached in memory and saved
 * through FileUtil under "recommend_state". Creating the instance registers a receiver for the
 * login-or-register broadcast. Each such broadcast posts a report to the main looper, which, for a
 * logged-in user, calls the visible-flag service with flag 5: cancel for state 1, set for state 2.
 * updateRecommendState only stores the value; it is sent at the next login broadcast, and the
 * service results are only logged.
 */
package com.jalnelix.android.wdb.webview.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.webview.BoolResult;
import com.jalnelix.android.wdb.webview.bean.RecommendVisibleRequest;
import com.jalnelix.login.WdLogin;
import com.jalnelix.login.constants.LoginConstants;
import melrelor.thor.VisibleFlagThorApi;

public class RecommendStateManager {
	/**
	 * volatile makes the double-checked creation in getInstance publish a fully built instance.
	 */
	private static volatile RecommendStateManager instance;
	/**
	 * Null until the first read or update; after that, reads come from this cache instead of
	 * storage.
	 */
	private Integer state; // 1关闭  2开启
    /**
     * This initializer runs before the constructor body, so the receiver exists when it is
     * registered.
     */
    private LoginReceiver2 mLoginReceiver = new LoginReceiver2();
    private Handler mHandler;
    private static String TAG = "RecommendStateManager";

	private RecommendStateManager() {
        // Only one registration happens, because the constructor runs once through getInstance.
        registerLoginCallBack();
	}

	public static RecommendStateManager getInstance() {
		if (instance == null) {
			synchronized (RecommendStateManager.class) {
				if (instance == null) {
					instance = new RecommendStateManager();
				}
				return instance;
			}
		}
		return instance;
	}

	public void updateRecommendState(int state) {
	    log("updateRecommendState state = "+state);
		this.state = state;
		// Any int is accepted, but report acts only on 1 and 2.
		FileUtil.saveInt(AppUtil.getAppContext(), "recommend_state", state);
	}

	public int readRecommendState() {
		if (state != null) {
			return state;
		}

		// 默认值为1
		state = FileUtil.loadInt(AppUtil.getAppContext(), "recommend_state", 1);
        log("readRecommendState state = "+state);
		return state;
	}

    /**
     * One shared Runnable is posted for every login broadcast.
     */
    private Runnable reportRunnable = new Runnable() {

        @Override
        public void run() {
            report();
        }
    };

    private void registerLoginCallBack() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LoginConstants.ACTION_LOGIN_OR_REGISTER);
        AppUtil.getAppContext().getApplicationContext()
                .registerReceiver(mLoginReceiver, filter);
        // Reports run on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    private class LoginReceiver2 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action; the check guards against other intents reaching
            // the receiver.
            if (intent.getAction().equals(LoginConstants.ACTION_LOGIN_OR_REGISTER)) {
                mHandler.post(reportRunnable);
            }
        }
    }

    private void report() {
        // Without a logged-in user nothing is sent, and no retry is scheduled.
        if(!WdLogin.getInstance().isLogin()){
            return;
        }

        // States other than 1 or 2 fall through both branches and send nothing.
        int state = readRecommendState();
        log("readRecommendState state = "+state);
        if (state == 1) {
            close();
        } else if (state == 2) {
            open();
        }
    }

    private void open() {
        log("call open");
        RecommendVisibleRequest request = new RecommendVisibleRequest();
        // Both calls send flag 5; only the service method chosen differs between open and close.
        request.flag = 5;

        ThorManager.getInstance().getService(VisibleFlagThorApi.class)
                .setVisibleFlag(request, new ThorCallback<BoolResult>(){

                    @Override
                    public void onSuccess(ThorStatus thorStatus, BoolResult boolResult) {
                        log("call open onSuccess，result is "+boolResult);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        log("call open onFailure，result is "+e.toString());
                    }
                });
    }

    private void close() {
        log("call close");
        RecommendVisibleRequest request = new RecommendVisibleRequest();
        request.flag = 5;

        ThorManager.getInstance().getService(VisibleFlagThorApi.class)
                .cancelVisibleFlag(request, new ThorCallback<BoolResult>(){

                    @Override
                    public void onSuccess(ThorStatus thorStatus, BoolResult boolResult) {
                        log("call close onSuccess，result is "+boolResult);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        log("call close onFailure，result is "+e.toString());
                    }
                });
    }

    private void log(String msg){
        // Messages are written only when the debug check passes.
        if(BPluginDebugUtil.isDebug()){
            android.util.Log.i(TAG,msg);
        }
    }
}
