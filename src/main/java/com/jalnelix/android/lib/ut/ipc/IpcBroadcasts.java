/*
 * Sets up broadcast messaging within the app. registerReceivers subscribes an IPCTransformReceiver
 * to all the IpcActions strings on the given Context. sendBroadcast2 posts a Bundle under one of
 * those actions, limited to this app's package and sent through WDUT.getApplication().
 * Registration therefore has to happen in the process that is meant to handle the events.
 */
package com.jalnelix.android.lib.ut.ipc;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;

public class IpcBroadcasts {

    /**
     * Does nothing for a null context. Each call registers a new receiver instance, so calling it
     * twice in one process leaves two receivers handling every matching broadcast.
     */
    public static void registerReceivers(Context context) {
        if (context == null) {
            return;
        }

        IntentFilter iF = new IntentFilter();
        iF.addAction(IpcActions.actionCommitClickEvent);
        iF.addAction(IpcActions.actionCommitEvent);
        iF.addAction(IpcActions.actionFastCommitEvent);
        iF.addAction(IpcActions.actionCommitCrash);
        iF.addAction(IpcActions.actionCommitExposure);
        iF.addAction(IpcActions.actionCommitPushArrive);
        iF.addAction(IpcActions.actionCommitPushDisplay);
        iF.addAction(IpcActions.actionCommitPushOpen);
        iF.addAction(IpcActions.actionCommitUserLogin);
        iF.addAction(IpcActions.actionCommitUserLogout);
        iF.addAction(IpcActions.actionCommitUserRegister);
        iF.addAction(IpcActions.actionOnPageShow);
        iF.addAction(IpcActions.actionOnPageHide);
        iF.addAction(IpcActions.actionTrackEvent);
        iF.addAction(IpcActions.actionTrackClickEvent);
        iF.addAction(IpcActions.actionTrackExposure);
        // From Android 13 the receiver is registered as not exported; before that it takes the
        // app's signature permission. Either way broadcasts from other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(new IPCTransformReceiver(), iF, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(new IPCTransformReceiver(), iF,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

    }

    /**
     * Silently skips a null bundle or an empty action. setPackage limits delivery to receivers in
     * this app, and any exception from sending is swallowed, so callers never see a failure.
     */
    public static void sendBroadcast2(Bundle bundle, String action) {
        if (bundle == null || TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtras(bundle);
        intent.setPackage(WDUT.getApplication().getPackageName());
        try {
            WDUT.getApplication().sendBroadcast(intent);
        } catch (Exception e) {

        }
    }

}
