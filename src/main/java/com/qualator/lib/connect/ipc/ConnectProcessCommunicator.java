package com.qualator.lib.connect.ipc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.connect.connection.ConnectionManager;
import com.qualator.lib.connect.utils.ConnectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection service's side of the line to the main process: carries out the app's requests
 * on ConnectionManager and reports received data, IM login answers and connection status back
 * (kept until the app has registered).
 */
public final class ConnectProcessCommunicator {
    private static volatile ConnectProcessCommunicator instance;

    private final Logger logger = ConnectUtils.getDefaultLogger();
    private final Context mContext;
    private final Messenger mMessenger;
    private final List<Message> mPending = new ArrayList<>();
    private Messenger mClient;
    private volatile boolean mImLogin;

    private ConnectProcessCommunicator(Context context) {
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        HandlerThread thread = new HandlerThread("IM-Connect-IPC");
        thread.start();
        this.mMessenger = new Messenger(new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onClientMessage(msg);
            }
        });
    }

    public static ConnectProcessCommunicator getInstance(Context context) {
        if (instance == null) {
            synchronized (ConnectProcessCommunicator.class) {
                if (instance == null) {
                    instance = new ConnectProcessCommunicator(context);
                }
            }
        }
        return instance;
    }

    public IBinder getIBinder() {
        return mMessenger.getBinder();
    }

    private void onClientMessage(Message msg) {
        ConnectionManager manager = ConnectionManager.getInstance(mContext);
        byte[] data = msg.getData() != null ? msg.getData().getByteArray(AbsCommunicator.KEY_DATA) : null;
        switch (msg.what) {
            case AbsCommunicator.MSG_REGISTER_CLIENT:
                List<Message> pending;
                synchronized (mPending) {
                    mClient = msg.replyTo;
                    pending = new ArrayList<>(mPending);
                    mPending.clear();
                }
                for (Message message : pending) {
                    deliver(message);
                }
                manager.onBindSuccess();
                break;
            case AbsCommunicator.MSG_SEND_DATA:
                if (data != null) {
                    manager.sendData(data);
                }
                break;
            case AbsCommunicator.MSG_IM_LOGIN:
                if (data != null) {
                    manager.imLogin(data);
                }
                break;
            case AbsCommunicator.MSG_IM_LOGIN_STATUS:
                mImLogin = msg.arg1 == 1;
                break;
            case AbsCommunicator.MSG_COMMAND:
                onCommand(manager, msg.arg1);
                break;
            default:
                break;
        }
    }

    private void onCommand(ConnectionManager manager, int command) {
        switch (command) {
            case 800:
                manager.startHeartBeat();
                break;
            case 801:
                manager.stopHeartBeat();
                break;
            case 802:
                manager.clientRequestConnect();
                break;
            case 803:
                manager.disconnect();
                break;
            default:
                logger.w("unknown command " + command);
                break;
        }
    }

    private void send(Message message) {
        synchronized (mPending) {
            if (mClient == null) {
                mPending.add(message);
                return;
            }
        }
        deliver(message);
    }

    private void deliver(Message message) {
        Messenger client;
        synchronized (mPending) {
            client = mClient;
        }
        if (client == null) {
            return;
        }
        try {
            client.send(message);
        } catch (RemoteException e) {
            logger.e("send to main process failed", e);
            synchronized (mPending) {
                mClient = null;
            }
        }
    }

    private static Message dataMessage(int what, byte[] data) {
        Message message = Message.obtain(null, what);
        Bundle bundle = new Bundle();
        bundle.putByteArray(AbsCommunicator.KEY_DATA, data);
        message.setData(bundle);
        return message;
    }

    public boolean getImLoginStatus() {
        return mImLogin;
    }

    public void imLoginStatus(boolean isLogin) {
        mImLogin = isLogin;
    }

    /**
     * Data received from the server, for the IM layer.
     */
    public void sendData(byte[] data) {
        send(dataMessage(AbsCommunicator.MSG_DATA_NOTIFY, data));
    }

    /**
     * The server's answer to the IM login.
     */
    public void imLogin(byte[] data) {
        send(dataMessage(AbsCommunicator.MSG_IM_LOGIN_RESULT, data));
    }

    /**
     * A connection status (100, 200, 201, 202, 203) for the main process.
     */
    public void sendCommand(int command) {
        send(Message.obtain(null, AbsCommunicator.MSG_CONNECT_STATUS, command, 0));
    }
}
