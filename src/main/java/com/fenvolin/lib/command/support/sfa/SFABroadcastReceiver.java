/*
 * Turns system wake-up events into an outgoing "active" broadcast and hands cross-app call
 * broadcasts to the subclass. onReceive branches on the intent action, and onCrossAppCall is the
 * only hook; it receives the url and the sender's id when a call is addressed to this app.
 */
package com.fenvolin.lib.command.support.sfa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.fenvolin.lib.log.LogConfig;
import com.fenvolin.lib.log.LoggerFactory;

public abstract class SFABroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        if (LogConfig.isDebugEnabled()) {
            LoggerFactory.getLogger("command-support-sfa").debug("on receive sfa action:" + action);
        }
        if (Intent.ACTION_BOOT_COMPLETED.equals(action) || ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            Intent activeIntent = new Intent("com.fenvolin.action.ACTIVE");
            activeIntent.putExtra("from_appid", context.getPackageName());
            // The ACTIVE broadcast carries this app's package name as from_appid.
            SFASender.send(context, activeIntent);
        } else if ("com.fenvolin.action.CROSS_APP_CALL".equals(action)) {
            String url = intent.getStringExtra("url");
            String appid = intent.getStringExtra("appid");
            String fromAppId = intent.getStringExtra("from_appid");

            // An empty appid addresses every receiver. Otherwise only the app whose package name
            // equals appid handles the call: appid "a.b" is dropped by package "c.d".
            if (TextUtils.isEmpty(appid) || TextUtils.equals(appid, context.getPackageName())) {
                onCrossAppCall(context, url, fromAppId);
                if (LogConfig.isDebugEnabled()) {
                    LoggerFactory.getLogger("command-support-sfa").debug("on receive cross app call,url:" + url + "appid:" + appid + ",fromAppId:" + fromAppId);
                }
            }
        } else if ("com.fenvolin.action.ACTIVE".equals(action)) {
            // the active broadcast needs no handling here
        }
    }

    protected abstract void onCrossAppCall(Context context, String url, String fromAppId);
}
