package com.fenvolin.lib.link.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.fenvolin.lib.link.LinkConstants;
import com.fenvolin.lib.link.LinkConstants.IPCCommand;
import com.fenvolin.lib.link.api.ILinkConnectListener;
import com.fenvolin.lib.link.api.ILinkDataListener;
import com.fenvolin.lib.link.api.LinkHelper;
import com.fenvolin.lib.link.message.BindMessage;
import com.fenvolin.lib.link.message.CommonMessage;
import com.fenvolin.lib.link.message.ISendCallback;
import com.fenvolin.lib.link.message.LinkMessage;
import com.fenvolin.lib.link.message.SubscribeMessage;

import melrelor.linkutil.LinkLog;
import melrelor.linkutil.LinkUtils;

/**
 * Creates the app process's communicator. It listens for the link process's reports (the
 * broadcast LinkConstants.getReportAction), keeps the link state and hands each report on: state
 * changes to the connect listeners, acknowledgements to the sent message's callback, pushed data
 * to the data listener of its business name and to the data broadcast.
 */
public final class CommunicatorFactory {

    private CommunicatorFactory() {
    }

    public static Communicator create(Context context) {
        return new ReportCommunicator(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class ReportCommunicator extends BroadcastReceiver implements Communicator {

        private final Context context;
        private volatile boolean registered;
        private volatile boolean connected;

        ReportCommunicator(Context context) {
            this.context = context;
        }

        @Override
        public synchronized void connect() {
            if (registered) {
                return;
            }
            IntentFilter filter = new IntentFilter(LinkConstants.getReportAction(context));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(this, filter);
            }
            registered = true;
        }

        @Override
        public synchronized void disconnect() {
            connected = false;
            if (!registered) {
                return;
            }
            registered = false;
            try {
                context.unregisterReceiver(this);
            } catch (Exception e) {
                LinkLog.warn("unregister link report receiver: " + e.getMessage());
            }
        }

        @Override
        public boolean isConnected() {
            return registered && connected;
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            IPCCommand command = IPCCommand.fromValue(intent.getIntExtra(LinkConstants.KEY_IPC_COMMAND, 0));
            LinkLog.debug("收到长链接进程的消息: " + command);
            if (command == IPCCommand.SEND_COMMON_DATA) {
                Object message = intent.getSerializableExtra(LinkConstants.KEY_IPC_MSG);
                if (message instanceof LinkMessage) {
                    if (intent.hasExtra(IpcClient.KEY_IPC_ERROR)) {
                        onFailure((LinkMessage) message, intent.getIntExtra(IpcClient.KEY_IPC_ERROR, 0));
                    } else {
                        onMessage((LinkMessage) message);
                    }
                }
                return;
            }
            switch (command) {
                case START_CONNECT:
                    connected = false;
                    break;
                case CONNECT_SUCCESS:
                    connected = true;
                    break;
                case CONNECT_CLOSED:
                case CONNECT_ERROR_WITH_RECONNECT:
                case CONNECT_FAIL:
                    connected = false;
                    break;
                default:
                    return;
            }
            for (ILinkConnectListener listener : LinkHelper.getInstance().getConnectListeners()) {
                switch (command) {
                    case START_CONNECT:
                        listener.connectStart();
                        break;
                    case CONNECT_SUCCESS:
                        listener.connectSuccess();
                        break;
                    case CONNECT_CLOSED:
                        listener.connectClosed();
                        break;
                    case CONNECT_ERROR_WITH_RECONNECT:
                        listener.connectErrorWithReconnect();
                        break;
                    default:
                        listener.connectFail();
                        break;
                }
            }
            // A new connection carries no binding: the user is bound again, then the groups.
            if (command == IPCCommand.CONNECT_SUCCESS) {
                LinkHelper.getInstance().autoBind();
            }
        }

        private ISendCallback callbackOf(LinkMessage message) {
            ISendCallback callback = message.getSendCallback();
            return callback != null ? callback : new LinkHelper.SendCallback();
        }

        private void onFailure(LinkMessage message, int errorCode) {
            callbackOf(message).onFailed(message, errorCode, "link closed before the message was answered");
        }

        private void onMessage(LinkMessage message) {
            if (message instanceof CommonMessage) {
                CommonMessage common = (CommonMessage) message;
                ILinkDataListener listener = common.getBName() == null ? null
                        : LinkHelper.getInstance().getMessageListeners().get(common.getBName());
                if (listener != null) {
                    listener.onData(common.getByteContent());
                }
                Intent data = new Intent(LinkHelper.getInstance().getDataBroadcastAction(context));
                data.putExtra(LinkHelper.getInstance().getDataBroadcastBNameKey(), common.getBName());
                data.putExtra(LinkHelper.getInstance().getDataBroadcastContentKey(), common.getByteContent());
                LinkUtils.sendBroadcastSafely(context, data);
                return;
            }
            ISendCallback callback = callbackOf(message);
            int status = 0;
            if (message instanceof BindMessage) {
                status = ((BindMessage) message).getStatus();
            } else if (message instanceof SubscribeMessage) {
                status = ((SubscribeMessage) message).getStatus();
            }
            if (status == 0) {
                callback.onSuccess(message);
            } else {
                callback.onFailed(message, status, "link status " + status);
            }
        }
    }
}
