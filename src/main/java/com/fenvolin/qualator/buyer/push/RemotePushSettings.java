/*
 * Loads the logged-in user's push settings from the server and turns the category-0 entry into the
 * IM notification switch, caching that entry in a file. When the request fails, the cached entry
 * is applied instead, but only if it belongs to the current user's token. The class has only
 * static members, and applyRemoteSettings is also reached from the JS bridge plugin.
 */
package com.fenvolin.qualator.buyer.push;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.TypeReference;
import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.fenvolin.qualator.buyer.util.FileUtil;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.push.PushAdapter4Jalnelix;

import java.util.ArrayList;

/**
 * 处理和远程推送设置PUSH状态改变的一些函数
 */
public class RemotePushSettings {

    private  RemotePushSettings() {
    }

    public static void start(Application application) {
        // The push channel is opened before the settings request, independent of login state.
        PushAdapter4Jalnelix.openPushChannel();
        fetchRemoteSettings(application);
    }

    public static  void fetchRemoteSettings(final Context context) {

    	// When not logged in nothing happens, and the switch keeps whatever value it had.
    	if (AuthorityManager.isLogin(context)) {
    		// The switch is forced off before the async request and stays off unless a matching
    		// entry with statues 0 is applied later.
    		IMChatConfig.mNotificationSwitch = false;
    		// The callback runs off the UI thread, so applyRemoteSettings may run in the
    		// background; its class lock serializes it with the JS bridge path.
    		ThorBuilder addressReq = ThorBuilder.newThorBuilder().setScope("gmspush").setName("setting.getUserSetings").setVersion("1.0").setCallbackOnUI(false);
    		ThorCallback callback = new ThorCallback<String>() {
    			@Override
    			public void onSuccess(ThorStatus status, String s) {
    				applyRemoteSettings(s, context);
    			}

    			@Override
    			public void onFailure(ThorException exception) {
    				Log.w("setting.getUserSetings", exception.getMessage(), exception);
    				// Falls back to the copy saved by the last successful applyRemoteSettings; a
    				// null or unparsable cache leaves the switch off.
    				String remoteSettingState = FileUtil.loadString(context, "jalnelix_push", "remote_setting");

    				RemotePushState state = FastJsonUtil.fromJson(remoteSettingState, RemotePushState.class);
    				applyNotificationSwitch(state,context);
    			}

    		};
    		ThorManager.getInstance().executeAPIAsync(addressReq, callback);
    	} 
    }

    public static synchronized boolean applyRemoteSettings(String remoteSettings, Context context) {
        if (TextUtils.isEmpty(remoteSettings)) {
            return false;
        }
        ArrayList<RemotePushState> states = FastJsonUtil.fromJson(remoteSettings, new TypeReference<ArrayList<RemotePushState>>() {});
        if (states != null && !states.isEmpty()) {
            for (RemotePushState state : states) {
                // Only the first category-0 entry is applied and cached, which returns true; a
                // list with no such entry returns false without changes.
                if (state.category == 0) {
                    // Stamped with the current token so the cached copy can later be matched to
                    // this user in applyNotificationSwitch.
                    state.userId = AuthorityManager.getFenvolinToken(context);
                    applyNotificationSwitch(state, context);
                    FileUtil.saveString(context, "jalnelix_push", "remote_setting", state.toString());
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    private static void applyNotificationSwitch(RemotePushState state, Context context) {
    	if (state == null) {
    		return;
    	}
    	// A state saved under another token is ignored, so one user's cache never sets another's
    	// switch.
    	if (TextUtils.equals(state.userId, AuthorityManager.getFenvolinToken(context))) {
    		// statues 0 turns notifications on and any other value turns them off; for example, 1
    		// sets the switch to false.
    		IMChatConfig.mNotificationSwitch = (state.statues == 0);
    	}
    }
}
