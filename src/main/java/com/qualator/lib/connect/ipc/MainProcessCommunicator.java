package com.qualator.lib.connect.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.connect.ConnectHelper;
import com.qualator.lib.connect.utils.ConnectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to ConnectService through Messengers: sends the app's data and commands (queued until
 * the service is bound) and hands the service's data and status reports to ConnectHelper on the
 * main thread. Status codes: 100 connecting, 200 connected, 201 closed, 202 broken (reconnecting),
 * 203 failed.
 */
public final class MainProcessCommunicator extends AbsCommunicator {
    private static volatile MainProcessCommunicator instance;

    private final Logger logger = ConnectUtils.getDefaultLogger();
    private final ConnectHelper mHelper;
    private final Context mContext;
    private final Messenger mReplyTo;
    private final List<Message> mPending = new ArrayList<>();
    private Messenger mService;
    private volatile boolean mConnected;
    private volatile boolean mImLogin;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A connection that hands over no binder reaches no service; messages stay pending.
            if (service == null) {
                return;
            }
            List<Message> pending;
            synchronized (mPending) {
                mService = new Messenger(service);
                pending = new ArrayList<>(mPending);
                mPending.clear();
            }
            Message register = Message.obtain(null, MSG_REGISTER_CLIENT);
            register.replyTo = mReplyTo;
            deliver(register);
            for (Message message : pending) {
                deliver(message);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mPending) {
                mService = null;
            }
            mConnected = false;
            mImLogin = false;
            mHelper.connectClosed();
        }
    };

    private MainProcessCommunicator(ConnectHelper helper, Context context) {
        this.mHelper = helper;
        this.mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mReplyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onServiceMessage(msg);
            }
        });
    }

    public static MainProcessCommunicator getInstance(ConnectHelper helper, Context context) {
        if (instance == null) {
            synchronized (MainProcessCommunicator.class) {
                if (instance == null) {
                    instance = new MainProcessCommunicator(helper, context);
                }
            }
        }
        return instance;
    }

    private void onServiceMessage(Message msg) {
        switch (msg.what) {
            case MSG_DATA_NOTIFY:
            case MSG_IM_LOGIN_RESULT:
                byte[] data = msg.getData() != null ? msg.getData().getByteArray(KEY_DATA) : null;
                if (data != null) {
                    mHelper.dataNotify(data);
                }
                break;
            case MSG_CONNECT_STATUS:
                onStatus(msg.arg1);
                break;
            default:
                break;
        }
    }

    private void onStatus(int status) {
        switch (status) {
            case 100:
                mConnected = false;
                mHelper.startConnect();
                break;
            case 200:
                mConnected = true;
                mHelper.connectSuccess();
                break;
            case 201:
                mConnected = false;
                mImLogin = false;
                mHelper.connectClosed();
                break;
            case 202:
                mConnected = false;
                mImLogin = false;
                mHelper.connectErrorWithRecont();
                break;
            case 203:
                mConnected = false;
                mImLogin = false;
                mHelper.connectFail();
                break;
            default:
                logger.w("unknown connect status " + status);
                break;
        }
    }

    private void send(Message message) {
        synchronized (mPending) {
            if (mService == null) {
                mPending.add(message);
                return;
            }
        }
        deliver(message);
    }

    private void deliver(Message message) {
        Messenger service;
        synchronized (mPending) {
            service = mService;
        }
        if (service == null) {
            return;
        }
        try {
            service.send(message);
        } catch (RemoteException e) {
            logger.e("send to connect service failed", e);
        }
    }

    private static Message dataMessage(int what, byte[] data) {
        Message message = Message.obtain(null, what);
        Bundle bundle = new Bundle();
        bundle.putByteArray(KEY_DATA, data);
        message.setData(bundle);
        return message;
    }

    @Override
    public void bindService() {
        mContext.bindService(new Intent(mContext, ConnectService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void sendData(byte[] data) {
        send(dataMessage(MSG_SEND_DATA, data));
    }

    @Override
    public void imLogin(byte[] data) {
        send(dataMessage(MSG_IM_LOGIN, data));
    }

    @Override
    public void imLoginStatus(boolean isLogin) {
        mImLogin = isLogin;
        send(Message.obtain(null, MSG_IM_LOGIN_STATUS, isLogin ? 1 : 0, 0));
    }

    @Override
    public boolean isConnect() {
        return mConnected;
    }

    @Override
    public boolean isIMLogin() {
        return mImLogin && mConnected;
    }

    @Override
    public void sendCommand(int command) {
        send(Message.obtain(null, MSG_COMMAND, command, 0));
    }
}
