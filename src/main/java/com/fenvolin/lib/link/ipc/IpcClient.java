package com.fenvolin.lib.link.ipc;

import android.content.Context;
import android.content.Intent;

import com.fenvolin.lib.link.LinkConstants;
import com.fenvolin.lib.link.LinkConstants.IPCCommand;
import com.fenvolin.lib.link.message.LinkMessage;

import melrelor.linkutil.LinkUtils;

/**
 * The link process's end of the channel: reports the link state and hands messages to the app
 * process through the report broadcast, which the app's communicator receives.
 */
public final class IpcClient {

    /** Extra carrying the error code of a message that could not be sent. */
    public static final String KEY_IPC_ERROR = "key_ipc_error";

    private static volatile IpcClient instance;

    private final Context context;

    private IpcClient(Context context) {
        this.context = context;
    }

    public static IpcClient getInstance(Context context) {
        if (instance == null) {
            synchronized (IpcClient.class) {
                if (instance == null) {
                    instance = new IpcClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return instance;
    }

    public void sendCommand(IPCCommand command) {
        Intent intent = new Intent(LinkConstants.getReportAction(context));
        intent.putExtra(LinkConstants.KEY_IPC_COMMAND, command.getValue());
        LinkUtils.sendBroadcastSafely(context, intent);
    }

    public void sendMessage(LinkMessage message) {
        LinkUtils.sendBroadcastSafely(context, messageIntent(message));
    }

    /**
     * Tells the app process that the message could not be sent.
     */
    public void sendFailure(LinkMessage message, int errorCode) {
        Intent intent = messageIntent(message);
        intent.putExtra(KEY_IPC_ERROR, errorCode);
        LinkUtils.sendBroadcastSafely(context, intent);
    }

    private Intent messageIntent(LinkMessage message) {
        Intent intent = new Intent(LinkConstants.getReportAction(context));
        intent.putExtra(LinkConstants.KEY_IPC_COMMAND, IPCCommand.SEND_COMMON_DATA.getValue());
        intent.putExtra(LinkConstants.KEY_IPC_MSG, message);
        return intent;
    }
}
