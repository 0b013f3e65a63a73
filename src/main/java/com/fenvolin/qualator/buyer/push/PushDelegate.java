/*
 * Keeps the app's notification switch in step with the logged-in user's remote push setting.
 * Start-up opens the push channel and then, for a logged-in user, turns the switch off and
 * requests the settings asynchronously. A successful reply is parsed, stamped with the current
 * token, applied and cached to a file, while a failed request falls back to the cached copy. The
 * switch is turned back on only by an entry with status 0 that belongs to the current token, and
 * the JS bridge feeds the same save path.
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
import com.jalnelix.android.lib.sugar.api.MethodTrace;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.push.PushAdapter4Jalnelix;

import java.util.ArrayList;

public class PushDelegate {
    private PushDelegate() {
    }

    public static void initPush(Application application) {
        MethodTrace.instance.enter(5, 10, 1, "com.fenvolin.qualator.buyer.push.PushDelegate", "initPush", "(Landroid/app/Application;)V");
        // The channel is opened whether or not a user is logged in; only the fetch that follows is
        // skipped for logged-out users.
        PushAdapter4Jalnelix.openPushChannel();
        fetchRemotePushState(application);
        MethodTrace.instance.exit(10, 1, "com.fenvolin.qualator.buyer.push.PushDelegate", "initPush", "(Landroid/app/Application;)V");
    }

    /** Start-up task entry: the same as {@link #initPush}. */
    public static void init(Application application) {
        initPush(application);
    }

    /** After a login: syncs the new user's remote push setting. */
    public static void handlePush(Context context) {
        fetchRemotePushState(context);
    }

    public static void fetchRemotePushState(final Context context) {
        MethodTrace.instance.enter(5, 10, 2, "com.fenvolin.qualator.buyer.push.PushDelegate", "fetchRemotePushState",
                "(Landroid/content/Context;)V");
        if (AuthorityManager.isLogin(context)) {
            //禁用掉IM模块的推送
            IMChatConfig.mNotificationSwitch = false;
            // The callback runs off the UI thread, which is why saveRemotePushState is
            // synchronized.
            ThorBuilder builder = ThorBuilder.newThorBuilder().setScope("gmspush").setName("setting.getUserSetings").
                    setVersion("1.0").setCallbackOnUI(false);
            ThorCallback<String> callback = new ThorCallback<String>() {
                @Override
                public void onSuccess(ThorStatus thorStatus, String s) {
                    handleResponse(thorStatus, s);
                }

                public void handleResponse(ThorStatus thorStatus, String s) {
                    saveRemotePushState(s, context);
                }

                @Override
                public void onFailure(ThorException e) {
                    Log.w("setting.getUserSetings", e.getMessage(), e);
                    // The cache holds the single object written by saveRemotePushState through
                    // toString. applyUserSwitch ignores it when it is null or was stored under
                    // another token.
                    RemotePushState remotePushState = FastJsonUtil.fromJson(FileUtil.loadString(context, "jalnelix_push", "remote_setting"), RemotePushState.class);
                    applyUserSwitch(remotePushState, context);
                }
            };
            ThorManager.getInstance().executeAPIAsync(builder, callback);
        }
        MethodTrace.instance.exit(10, 2, "com.fenvolin.qualator.buyer.push.PushDelegate", "fetchRemotePushState",
                "(Landroid/content/Context;)V");
    }

    /**
     * Expects a JSON array of settings and returns false for empty text, an unparsable or empty
     * array, or an array with no category-0 entry. Only the first category-0 entry is used. For
     * [{category:1},{category:0,statues:0}], the second entry is stamped with the current token,
     * turns notifications on, is cached, and true is returned. The method is synchronized because
     * both the network callback and the JS bridge call it.
     */
    public static synchronized boolean saveRemotePushState(String s, Context context) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        ArrayList<RemotePushState> remoteSettings = FastJsonUtil.fromJson(s, new TypeReference<ArrayList<RemotePushState>>() {
        });
        if (remoteSettings == null || remoteSettings.isEmpty()) {
            return false;
        }
        for (RemotePushState remotePushState : remoteSettings) {
            if (remotePushState.category == 0) {
                remotePushState.userId = AuthorityManager.getFenvolinToken(context);
                applyUserSwitch(remotePushState, context);
                FileUtil.saveString(context, "jalnelix_push", "remote_setting", remotePushState.toString());
                return true;
            }
        }
        return false;
    }

    private static void applyUserSwitch(RemotePushState remotePushState, Context context) {
        if (remotePushState == null) {
            return;
        }
        // Matching on the token stops one user's cached setting from applying after another user
        // logs in. Status 0 means enabled, and any other value disables notifications.
        if (TextUtils.equals(remotePushState.userId, AuthorityManager.getFenvolinToken(context))) {
            IMChatConfig.mNotificationSwitch = remotePushState.statues==0;
        }
    }
}
