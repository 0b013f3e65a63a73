/*
 * A Runnable that tries to connect to one server up to its attempt count, reporting each attempt
 * through ReportManager and telling the callback of the outcome once. cancel() may be called while
 * run() is looping; it stops further attempts and suppresses both callbacks. Two tasks are equal
 * when their servers share address and port.
 */
package com.qualator.lib.connect.connection;

import android.content.Context;
import android.os.SystemClock;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.connect.ConnectException;
import com.qualator.lib.connect.ReportManager;
import com.qualator.lib.connect.utils.ConnectUtils;
import com.qualator.lib.connect.utils.NetworkUtils;

import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

class ConnectionTask implements Runnable {
    private final Logger logger = ConnectUtils.getDefaultLogger();
    private Context mContext;
    private AbsConnection mConnection;
    private ConnectionServerManager.ServerInfo mServerInfo;
    private ConnConfiguration mConfiguration;
    private AbsConnectionScheme.IConnectCallback mConnectCallback;
    /**
     * Declared volatile, so a write by cancel() on another thread is seen by the loop in run().
     */
    private volatile boolean isCancel;

    ConnectionTask(Context context, ConnectionServerManager.ServerInfo serverInfo,
            AbsConnectionScheme.IConnectCallback connectCallback) {
        mContext = context;
        mServerInfo = serverInfo;
        mConnectCallback = connectCallback;
        // The configuration takes the server's count and timeout; run() decrements the
        // configuration's count, not the ServerInfo's.
        mConfiguration = new ConnConfiguration(serverInfo.serverAddress, mServerInfo.serverPort);
        mConfiguration.setConnectCount(mServerInfo.connectCount);
        mConfiguration.setTimeout(mServerInfo.timeout);
    }

    @Override
    public void run() {
        // Each pass is one attempt. Example: a safelink server with count 3 gets at most three
        // attempts before connectFail.
        while (mConfiguration.connectCount > 0 && !isCancel) {
            long connectBegin = SystemClock.elapsedRealtime();
            logger.d("connect task will init socket  " + mConfiguration.toString());
            boolean interactiveBefore = ConnectUtils.isDeviceInteractive(mContext);
            try {
                initSocektConnect();
                String ipport = mConfiguration.host + ":" + mConfiguration.port;
                // A connect that returns without an exception but is not connected counts as a
                // used attempt with no report.
                if (mConnection != null && mConnection.isConnected()) {
                    logger.i("connect build success : " + mConfiguration.toString());
                    // A cancel that arrives during connecting closes the new connection, and no
                    // callback fires.
                    if (!isCancel) {
                        boolean interactiveAfter = ConnectUtils.isDeviceInteractive(mContext);
                        ReportManager.addressConnectSuccess(mContext, ipport, SystemClock.elapsedRealtime() - connectBegin, interactiveBefore, interactiveAfter);
                        mConnectCallback.connectSuccess(this);
                    } else {
                        mConnection.disconnect();
                    }
                    return;
                }
            } catch (ConnectException e) {
                e.printStackTrace();
                logger.e(e.toString() + mConfiguration.toString());
                ReportManager.addressConnectFail(mContext, mConfiguration.host + ":" + mConfiguration.port, e.toString());
            }
            mConfiguration.connectCount--;
        }
        // Once all attempts are used, connectFail fires unless the task was cancelled.
        if (!isCancel) {
            mConnectCallback.connectFail(this);
        }
    }

    /**
     * Maps socket errors to ConnectException messages by cause, and an UnknownHostException is
     * split into no network or a DNS failure by checking connectivity. NoRouteToHostException must
     * be caught before SocketException, its superclass.
     */
    private void initSocektConnect() throws ConnectException {
        try {
            // create Connection instance
            mConnection = new Connection(mContext, mConfiguration);
            // connect Connection
            mConnection.connect();
            logger.d("Socket connected");
        } catch (UnknownHostException e) {
            if (!NetworkUtils.isNetworkAvalid(mContext)) {
                throw new ConnectException("网络不可用(" + e.getMessage() + ")");
            } else {
                throw new ConnectException("DNS 错误，无法连接到服务器(" + e.getMessage() + ")");
            }
        } catch (NoRouteToHostException e) {
            throw new ConnectException("无法连接到服务器(" + e.getMessage() + ")");
        } catch (SocketException e) {
            throw new ConnectException("无法与服务器建立连接(" + e.getMessage() + ")");
        } catch (SocketTimeoutException e) {
            throw new ConnectException("连接服务器超时(" + e.getMessage() + ")");
        } catch (Exception e) {
            throw new ConnectException("未知错误(" + e.getMessage() + ")");
        }
    }

    public AbsConnection getConnection() {
        return mConnection;
    }

    public void cancel() {
        isCancel = true;
    }

    public ConnectionServerManager.ServerInfo getServerInfo() {
        return mServerInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ConnectionTask)) {
            return false;
        }
        ConnectionTask task = (ConnectionTask) o;
        // Is false when either task lacks server info; otherwise compares the servers by address
        // and port.
        return mServerInfo != null && task.mServerInfo != null ? mServerInfo.equals(task.getServerInfo()) : false;
    }
}
