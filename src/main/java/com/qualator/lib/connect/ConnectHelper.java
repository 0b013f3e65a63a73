/*
 * Process-wide singleton front end for a connection run by ConnectService. In the main process,
 * init() obtains a MainProcessCommunicator, starts the service and binds to it. After that, the
 * command methods forward logins, data and integer control codes through that communicator. Before
 * init(), or in another process, each command is logged and dropped, and the queries return false.
 * Events flow the other way through the notify methods, which fan out to every registered
 * IConnectionListener. Environment switches go out as a broadcast to ConnectBroadcastReceiver.
 */
package com.qualator.lib.connect;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.connect.ipc.AbsCommunicator;
import com.qualator.lib.connect.ipc.ConnectService;
import com.qualator.lib.connect.ipc.MainProcessCommunicator;
import com.qualator.lib.connect.utils.AppUtils;
import com.qualator.lib.connect.utils.ConnectUtils;
import com.qualator.lib.connect.utils.ProcessUtils;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectHelper {

    protected Logger loger = ConnectUtils.getDefaultLogger();

    private AbsCommunicator mCommunicator;
    private Context mContext = null;
    /**
     * A copy-on-write list lets listeners be added while a notify loop is iterating; each loop
     * sees the list as it was when the loop started.
     */
    private Collection<IConnectionListener> listeners = new CopyOnWriteArrayList<>();

    private ConnectHelper() {}

    private static ConnectHelper mConnectHelper = null;

    public static synchronized ConnectHelper getInstance() {
        if (mConnectHelper == null) {
            mConnectHelper = new ConnectHelper();
        }
        return mConnectHelper;
    }

    /**
     * Only records the Application context. Unlike init(), it creates no communicator and starts
     * no service, and it ignores calls from other processes.
     */
    public synchronized void withContext(Application context) {
        if (context == null) {
            loger.e("context is null when IMHelper init context");
            return;
        }
        if (!ProcessUtils.isMainProcess(context)) {
            loger.i("not main process,can not init");
            return;
        }
        this.mContext = context;
    }

    public void init(Context context) {
        if (context == null) {
            loger.e("context is null when init connect helper ");
            return;
        }
        loger.d("connect helper init ");
        // The context is stored even in a non-main process before the method returns. setDebug()
        // checks the process of this stored context, not of its own argument.
        mContext = context;
        if (!ProcessUtils.isMainProcess(context)) {
            loger.d("only main process can init connect helper");
            return;
        }
        // The communicator must exist before bindSerivce() runs, or binding only logs a warning.
        mCommunicator = MainProcessCommunicator.getInstance(this, mContext);
        ConnectUtils.startService(mContext, new Intent(mContext, ConnectService.class));
        bindSerivce();
    }

    private void bindSerivce() {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when bindSerivce");
            return;
        }
        mCommunicator.bindService();
        loger.d("connect helper bind service");
    }

    public void sendData(byte[] data) {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when sendData");
            return;
        }
        mCommunicator.sendData(data);
    }

    public void imLogin(byte[] loginData) {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when imLogin");
            return;
        }
        mCommunicator.imLogin(loginData);
    }

    public void imLoginSuccess() {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when imLoginSuccess");
            return;
        }
        // Reports success only; the shown code never passes false to imLoginStatus.
        mCommunicator.imLoginStatus(true);
    }

    public boolean isConnect() {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when isConnect");
            return false;
        }
        return mCommunicator.isConnect();
    }

    public boolean isIMLogin() {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when isIMLogin");
            return false;
        }
        return mCommunicator.isIMLogin();
    }

    public void startHeartBeat() {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when startHeartBeat");
            return;
        }
        // Like stopHeartBeat(), connect() and disconnect(), this passes only its own integer code
        // to sendCommand().
        mCommunicator.sendCommand(800);
    }

    public void stopHeartBeat() {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when stopHeartBeat");
            return;
        }
        mCommunicator.sendCommand(801);
    }

    public void connect() {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when connect");
            return;
        }
        mCommunicator.sendCommand(802);
    }

    public void disconnect() {
        if (mCommunicator == null) {
            loger.w("mCommunicator is null when disconnect");
            return;
        }
        mCommunicator.sendCommand(803);
    }

    public void addConnectionListener(IConnectionListener listener) {
        // Null listeners and listeners already registered are ignored, so each listener is
        // notified at most once per event.
        if (listener == null) return;
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void startConnect() {
        // With no listeners registered, the event is dropped, not kept for listeners added later.
        if (listeners == null || listeners.isEmpty()) return;
        for (IConnectionListener listener : listeners) {
            listener.startConnect();
        }
    }

    public void connectSuccess() {
        if (listeners == null || listeners.isEmpty()) return;
        for (IConnectionListener listener : listeners) {
            listener.connectSuccess();
        }
    }

    public void connectClosed() {
        if (listeners == null || listeners.isEmpty()) return;
        for (IConnectionListener listener : listeners) {
            listener.connectClosed();
        }
    }

    public void connectErrorWithRecont() {
        if (listeners == null || listeners.isEmpty()) return;
        for (IConnectionListener listener : listeners) {
            listener.connectErrorWithRecont();
        }
    }

    public void connectFail() {
        if (listeners == null || listeners.isEmpty()) return;
        for (IConnectionListener listener : listeners) {
            listener.connectFail();
        }
    }

    /**
     * Every listener receives the same array, so a listener that changes it affects the listeners
     * notified after it.
     */
    public void dataNotify(byte[] data) {
        if (listeners == null || listeners.isEmpty()) return;
        for (IConnectionListener listener : listeners) {
            listener.dataNotify(data);
        }
    }

    /**
     * 设置线上环境
     */
    public void setOnline(Context context) {
        // Returns to the online setup by broadcasting isDebug false with an empty server string
        // and port 0.
        setDebug(context, false, "", 0);
    }

    /**
     * 设置预发环境
     */
    public void setDebug(Context context) {
        setDebug(context, true, "10.37.14.138", 8080);
    }

    /**
     * 设置沙盒环境
     */
    public void setSandbox(Context context) {
        setDebug(context, true, "10.32.200.169", 9090);
    }

    /**
     * Does nothing unless the context stored by init() or withContext() is in the main process.
     * Otherwise the three values travel as extras of an explicit intent to
     * ConnectBroadcastReceiver.
     */
    public void setDebug(Context context, boolean isDebug, String debugServer, int debugPort) {
        if (!ProcessUtils.isMainProcess(mContext)) {
            loger.d("only main process can set debug address");
            return;
        }
        Intent intent = new Intent(context, ConnectBroadcastReceiver.class);
        intent.putExtra("isDebug", isDebug);
        intent.putExtra("serverAddress", debugServer);
        intent.putExtra("serverPort", debugPort);
        AppUtils.sendBroadcast(context, intent);
    }

    /**
     * Appending the package name gives each app that uses this code its own report action.
     */
    public String getReportBroadcastAction(Context context) {
        return "com.fenvolin.weishop.connect.report." + context.getPackageName();
    }
}
