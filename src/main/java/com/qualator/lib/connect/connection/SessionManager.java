/*
 * Builds one socket session: it resolves server config, opens a connection through
 * ConnectionIncubator, and starts a PacketProcessor for it. It then sends a handshake and waits
 * for the reply before marking the session connected. connect runs this on a background thread,
 * while connectSync runs it on the caller's thread. Because connectSync is synchronized,
 * concurrent calls run one after another, so a later caller finds the session already up and
 * returns. Each step is reported to ReportManager and each state change to ConnectionManager. A
 * SocketListener attached after the handshake forwards later closes and errors.
 */
package com.qualator.lib.connect.connection;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.qualator.lib.connect.ConnectException;
import com.qualator.lib.connect.EncryHelper;
import com.qualator.lib.connect.ReportManager;
import com.qualator.lib.connect.utils.ConnectUtils;
import com.qualator.lib.connect.utils.ThreadBlocker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

class SessionManager {

    private Logger logger = ConnectUtils.getDefaultLogger();

    private static volatile SessionManager mConnectSessionManager;

    /**
     * A single daemon worker shared by all instances; connect requests queue on it and run in
     * order.
     */
    private static ExecutorService mExecutor = ShadowExecutors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = ShadowThread.newThread(r, "IM-Connect-ConnectSession",
                    "\u200bcom.qualator.lib.connect.connection.SessionManager$1");
            t.setDaemon(true);
            return t;
        }
    }, "\u200bcom.qualator.lib.connect.connection.SessionManager");


    private Context mContext;
    private AbsConnection mConnection;
    /**
     * Set only after a successful handshake and cleared on failure, close or error. isConnect()
     * also requires a live connection.
     */
    private volatile boolean isConnect = false;


    private SessionManager(Context context) {
        mContext = context;
    }

    public static SessionManager getInstance(Context context) {
        if (mConnectSessionManager == null) {
            synchronized (SessionManager.class) {
                if (mConnectSessionManager == null) {
                    mConnectSessionManager = new SessionManager(context);
                }
            }
        }

        return mConnectSessionManager;
    }


    public void connect() {

        // Quick check to avoid queuing work when already connected. connectSync checks again,
        // since the state may change before the task runs.
        if (isConnect()) {
            logger.i("connect was created");
            return;
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SessionManager.this.connectSync();
            }
        });
    }

    public synchronized boolean connectSync() {

        try {
            if (isConnect()) {
                logger.i("connect was created");
                return true;
            }
            ReportManager.startConnect(mContext);
            ReportManager.startLoadAddress(mContext);

            ConnectionServerManager.getInstance().checkOrUpdateServerConfig(mContext);
            ReportManager.loadAddressSuccess(mContext);
            logger.i("start init socket ");
            ReportManager.startSocketConnect(mContext);
            // Marks the session not connected and notifies ConnectionManager before a new socket
            // is requested.
            startConnect();
            mConnection = new ConnectionIncubator(mContext).requestConnection();
            // A null or unconnected result is treated as no usable server address. It takes the
            // branch that reports failure and schedules a reconnect.
            if (mConnection == null || !mConnection.isConnected()) {
                throw new ConnectException.NoServerAddressException();
            }
            ReportManager.socketConnectSuccess(mContext, mConnection.getHost() + ":" + mConnection.getPort());
            logger.i("socket connect success");
            // The processor must exist before the handshake is sent, because its worker delivers
            // the handshake reply to the waiting ThreadBlocker.
            PacketProcessor.createInstance(mConnection.mConnectionCounterValue, mContext);
            EncryHelper.initAESKey();

            Packet handshakePacket = PacketFactory.createHandShakePacket();
            logger.i("send handshake packet");
            ReportManager.startHandShake(mContext);

            mConnection.sendPacket(handshakePacket);
            // Blocks this thread for up to 10000 ms until PacketProcessor passes a command-1 reply
            // under "shake_hand". A null result means no reply came, so the socket is closed and
            // the attempt fails.
            if (ThreadBlocker.setBlocker("shake_hand", 10000L) == null) {
                mConnection.disconnect();
                throw new RuntimeException("can't receive handshake response");
            }
            ReportManager.handShakeSuccess(mContext);
            logger.i("handshake packet send success");
            // Attached only after the handshake has succeeded, so later socket closes and errors
            // reach ConnectionManager through connectClosed and connectErrorWithRecont.
            mConnection.addConnectionListener(new SocketListener());
            connectSuccess(mConnection);
            logger.i("connect session success ");
            ReportManager.connectSuccess(mContext);
            return true;
        } catch (ConnectException.NoServerAddressException iex) {
            logger.w("connect error", iex);
            ReportManager.socketCreateError(mContext, iex.toString(), "no address");
            PacketProcessor.clear();
            isConnect = false;
            ConnectionManager.getInstance(mContext).connectFail();
            ConnectionManager.getInstance(mContext).scheduleReconnect();
            return false;

        } catch (Exception e) {
            // Any other failure, including a handshake timeout, closes a socket that is still open
            // and hands recovery to ConnectionManager.reconnect(false).
            logger.w("connect error", e);
            if (mConnection != null && mConnection.isConnected()) {
                mConnection.disconnect();
            }
            PacketProcessor.clear();
            isConnect = false;
            ReportManager.socketCreateError(mContext, e.toString(), "no address");
            ConnectionManager.getInstance(mContext).reconnect(false);
            return false;
        }
    }

    public boolean isConnect() {
        // Reads the field once, so the null check and isConnected() apply to the same object even
        // if another thread replaces it.
        AbsConnection connection = mConnection;
        return isConnect && connection != null && connection.isConnected();
    }

    private void connectSuccess(AbsConnection connection) {
        isConnect = true;
        ConnectionManager.getInstance(mContext).connectSuccess(connection);
    }

    private void connectClosed(){
        isConnect = false;
        ConnectionManager.getInstance(mContext).connectClosed();
    }

    private void connectErrorWithRecont(Exception e){
        isConnect = false;
        ConnectionManager.getInstance(mContext).connectErrorWithReconnect(e);
    }

    private void startConnect(){
        isConnect = false;
        ConnectionManager.getInstance(mContext).startConnect();
    }


    private class SocketListener implements ISocketConnListener {

        @Override
        public void onSocketConnected() {

        }

        @Override
        public void onSocketClosed() {
            connectClosed();
        }

        @Override
        public void onSocketClosedOnError(Exception e) {
            logger.e("socket closed on error");
            ReportManager.socketCloseOnError(mContext, e.toString());
            connectErrorWithRecont(e);
        }
    }


}
