/*
 * Broadcast receiver that answers any broadcast it gets by making sure ConnectService is running.
 * It checks for the service by class name and asks ConnectUtils to start it only when the check
 * reports it is not running.
 */
package com.qualator.lib.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.connect.utils.ConnectUtils;
import com.qualator.lib.connect.ipc.ConnectService;

/**
 * 接收连接通知，并在 ConnectService 未运行时将其拉起
 *
 */
public class ConnectNotifyReceiver extends BroadcastReceiver {

    private Logger logger = ConnectUtils.getLogger();

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.d("connect notify receiverd a broadcast");
        // The start is requested only on a negative check, so repeated broadcasts while the
        // service is up only log.
        if (!ConnectUtils.isServiceRunning(context, ConnectService.class.getName())) {
            logger.i("connect notify receiver will start connect service");
            Intent action = new Intent(context, ConnectService.class);
            ConnectUtils.startService(context, action);
        }
    }
}
