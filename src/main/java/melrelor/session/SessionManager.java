/*
 * Holds one process-wide long-connection session. connect() hands the work to a single daemon
 * background thread, which runs the synchronized doConnect(): it checks the network, refreshes
 * server config and certificates, asks LongConnectionRequester for a connection, then starts
 * packet processing and the heartbeat. The connected flag and the socketConnection reference are
 * the shared state, and isConnected() needs both to agree. Each step is reported to LinkManager:
 * beginConnect before an attempt, onConnected on success, onConnectFailed plus a heartbeat pause
 * or stop on failure, and onClosed or onError on later teardown.
 */
package melrelor.session;

import android.content.Context;

import com.fenvolin.lib.link.LinkException;
import com.fenvolin.lib.link.network.heartbeat.SmartHeartBeatManager2;
import com.fenvolin.lib.link.network.packet.PacketProcessor;
import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import melrelor.link.LinkManager;
import melrelor.link2.LinkServerConfig;
import melrelor.linkutil.LinkLog;
import melrelor.linkutil.NetworkUtil;
import melrelor.websocket.BaseConnection;
import melrelor.websocket.TlsSocketFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

public class SessionManager {
    /**
     * Volatile so that the unlocked first read in getInstance never sees a partly built object.
     */
    private static volatile SessionManager instance;
    private Context context;
    /**
     * Set only by onConnected and cleared by the reset, failure, disconnect and error paths. On
     * its own it does not prove the link is alive; isConnected also checks the socket.
     */
    private volatile boolean connected = false;

    /**
     * A single worker thread runs queued connect() requests one after another. Its threads are
     * daemons, so they do not keep the process alive.
     */
    private static ExecutorService executor = ShadowExecutors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = ShadowThread.newThread(r, "SessionManager", "\u200bcom.fenvolin.lib.link.network" +
                    ".session.SessionManager$1");
            thread.setDaemon(true);
            return thread;
        }
    }, "\u200bcom.fenvolin.lib.link.network.session.SessionManager");

    private BaseConnection socketConnection;

    private SessionManager(Context context) {
        this.context = context;
    }

    /**
     * The context from the first call is kept for the life of the singleton; contexts passed on
     * later calls are ignored.
     */
    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(context);
                }
            }
        }
        return instance;
    }

    public void connect() {
        // Fast path that avoids queueing work. doConnect checks again because the state can change
        // before the queued task runs.
        if (isConnected()) {
            LinkLog.info("connect was created");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                doConnect();
            }
        });
    }

    /**
     * Synchronized so that a direct caller and the executor thread cannot build two connections at
     * once. Returns true when already connected or newly connected, and false on every failure
     * path.
     */
    public synchronized boolean doConnect() {
        try {
            if (isConnected()) {
                LinkLog.debug("长链接已链接，直接返回成功");
                return true;
            }
            LinkLog.info("Socket 链接开始同步建立");

            // Clearing the flag first makes isConnected report false for the whole attempt, even
            // if an old socket is still open.
            resetConnectState();
            if (!NetworkUtil.isNetworkAvailable(context)) {
                throw new LinkException.NoNetworkException();
            }
            // Server config and certificates are refreshed on every attempt, before a connection
            // is requested.
            LinkServerConfig.getInstance().updateServerConfig(context);
            TlsSocketFactory.initCert(context);
            LinkLog.info("Socket 链接开始初始化 ");

            // 长链接处理
            BaseConnection connection = new LongConnectionRequester(context).requestConnection();
            // Stored before the check so the generic catch below can close a connection that
            // opened only partway.
            socketConnection = connection;
            // Socket 建立失败
            if (connection == null || !connection.isConnected()) {
                throw new LinkException.NoServerAddressException();
            }
            // Socket 初始化成功，初始化数据包处理逻辑
            PacketProcessor.init(socketConnection.connectionId, context);
            onConnected(socketConnection);
            LinkLog.info("Socket 链接同步建立成功");
            // START HeartBeat
            SmartHeartBeatManager2.getInstance().start(context);
            return true;
        } catch (LinkException.NoServerAddressException e) {
            LinkLog.error("Socket 链接失败", e);
            PacketProcessor.release();
            connected = false;
            LinkManager.getInstance(context).onConnectFailed();
            LinkManager.getInstance(context).pauseHeartbeat();
            return false;
        } catch (LinkException.NoNetworkException e) {
            LinkLog.error("Socket 链接失败", e);
            connected = false;
            LinkManager.getInstance(context).onConnectFailed();
            LinkManager.getInstance(context).pauseHeartbeat();
            return false;
        } catch (Exception e) {
            LinkLog.error("Socket 链接失败:", e);
            if (socketConnection != null) {
                socketConnection.disconnect();
            }
            PacketProcessor.release();
            connected = false;
            LinkManager.getInstance(context).onConnectFailed();
            LinkManager.getInstance(context).setHeartbeat(false);
            return false;
        }
    }

    /**
     * Copies socketConnection into a local once, so a concurrent reassignment cannot swap it
     * between the null check and the isConnected call.
     */
    public boolean isConnected() {
        if (connected) {
            BaseConnection connection = socketConnection;
            if (connection != null && connection.isConnected()) {
                return true;
            }
        }
        return false;
    }

    private void resetConnectState() {
        connected = false;
        LinkManager.getInstance(context).beginConnect();
    }

    private void onConnected(BaseConnection connection) {
        connected = true;
        LinkManager.getInstance(context).onConnected(connection);
    }

    /**
     * Only clears state and notifies LinkManager; it does not close socketConnection itself.
     */
    public void disconnect() {
        connected = false;
        PacketProcessor.release();
        LinkManager.getInstance(context).onClosed();
    }

    /**
     * Same teardown as disconnect, but hands the exception to LinkManager.onError instead of
     * calling onClosed.
     */
    public void onConnectError(Exception ex) {
        connected = false;
        PacketProcessor.release();
        LinkManager.getInstance(context).onError(ex);
    }
}
