package com.fenvolin.lib.link.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvolin.lib.link.LinkConstants;
import com.fenvolin.lib.link.LinkConstants.IPCCommand;
import com.fenvolin.lib.link.message.LinkMessage;

import melrelor.dispatch.MessageRouter;
import melrelor.link.LinkManager;
import melrelor.linkutil.LinkLog;

/**
 * Runs the long link in the link process. A start without a message connects (or re-announces a
 * live connection); a start carrying a message hands it to the router, which sends it.
 */
public class LinkProcessService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LinkManager manager = LinkManager.getInstance(getApplicationContext());
        if (intent == null || IPCCommand.fromValue(intent.getIntExtra(LinkConstants.KEY_IPC_COMMAND, 0)) != IPCCommand.SEND_COMMON_DATA) {
            manager.toggleConnection();
            return START_STICKY;
        }
        Object message = intent.getSerializableExtra(LinkConstants.KEY_IPC_MSG);
        LinkLog.debug("长链接进程收到待发送消息: " + message);
        if (message instanceof LinkMessage) {
            MessageRouter.getInstance(getApplicationContext()).send((LinkMessage) message);
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
