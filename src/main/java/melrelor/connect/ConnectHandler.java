/*
 * Forwards connection-library events to the IM session manager and turns each received byte array
 * into a Packet for every packet consumer. dataNotify parses the bytes and feeds the packet
 * synchronously to each PacketCollection of the current dispatcher. It then queues a PacketTask on
 * a single daemon thread, which runs the registered processors in arrival order. That executor is
 * created lazily on the first packet and shut down by close and failure events, after which the
 * next packet starts a new one. startConnect replaces the dispatcher singleton.
 */
package melrelor.connect;

import android.content.Context;

import com.fenvolin.lib.im.ILoginListener;
import com.fenvolin.lib.im.IMSessionManager;
import com.fenvolin.lib.im.LoginListenerAdapter;
import com.fenvolin.lib.im.packet.Packet;
import com.fenvolin.lib.im.packet.PacketMonitor;
import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.im.util.MessageResender;
import com.qualator.lib.connect.ConnectHelper;
import com.qualator.lib.connect.IConnectionListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 长链接监听
 */
public class ConnectHandler implements IConnectionListener {
    private ConnectHelper connectHelper;
    private ExecutorService executor;
    /**
     * Numbers successive executors for thread names, starting at 0. Unlike threadId, it is never
     * reset.
     */
    private final AtomicInteger threadCounter = new AtomicInteger(0);
    private int threadId = 0;
    /**
     * Counts failed attempts since the last successful connect; listeners get the count before it
     * is incremented.
     */
    private int reconnectCount = 0;

    public ConnectHandler(Context context) {
        connectHelper = ConnectHelper.getInstance();
        // loginListener is already set here, because field initializers run before the constructor
        // body.
        IMSessionManager.getInstance().addConnListener(loginListener);
    }

    private ILoginListener loginListener = new LoginListenerAdapter() {
        @Override
        public void onReconnectionFailed() {
            MessageResender.getInstance().stop();
        }

        @Override
        public void onConnectionClosed() {
            MessageResender.getInstance().stop();
        }

        @Override
        public void onConnectionSuccess() {
            // Login success and the heartbeat are started only while the underlying connection is
            // still up.
            if (!connectHelper.isConnect()) {
                return;
            }
            connectHelper.imLoginSuccess();
            connectHelper.startHeartBeat();
        }
    };

    private synchronized void restartExecutor() {
        if (executor != null) {
            // shutdown lets packets already queued on the old thread finish, while later packets
            // go to the new executor.
            shutdownExecutor();
        }
        threadId = threadCounter.getAndIncrement();

        executor = Executors
                .newSingleThreadExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r,
                                "IM Listener Processor (" + threadId + ")");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
    }

    private void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    public void startConnect() {
        ImLog.info("connection listener callback start connect");
        IMSessionManager.getInstance().callStartConnectListener();
        threadId = 0;
        // Collections and processors registered on the previous instance stop receiving packets,
        // because dataNotify and PacketTask look up getInstance each time.
        PacketDispatcher.resetInstance();
    }

    @Override
    public void connectSuccess() {
        ImLog.info("connection listener callback connect success");
        reconnectCount = 0;
        IMSessionManager.getInstance().relogin(false);
    }

    @Override
    public void connectClosed() {
        ImLog.info("connection listener callback connect closed");
        IMSessionManager.getInstance().callConnectClosedListener();
        threadId = 0;
        shutdownExecutor();
    }

    @Override
    public void connectErrorWithRecont() {
        ImLog.info("connection listener callback connect error with reconnect");
        // The first failure after a success reports 0, the second reports 1, and so on.
        IMSessionManager.getInstance().callReConnecFailListener(reconnectCount);
        reconnectCount++;
        threadId = 0;
        shutdownExecutor();
    }

    @Override
    public void connectFail() {
        ImLog.info("connection listener callback connect fail");
        IMSessionManager.getInstance().callReConnectFailListener();
        threadId = 0;
        shutdownExecutor();
    }

    @Override
    public void dataNotify(byte[] bytes) {
        Packet p = new Packet();
        try {
            p.setBytes(bytes);
        } catch (Exception e) {
            ImLog.error("received data can not build packet", e);
            return;
        }
        ImLog.info("receive a packet :[ " + p.toString() + "]");
        PacketMonitor.onPacketReceived(p);
        // Collections are fed on the calling thread, apart from and before the processors.
        for (PacketCollection filter : PacketDispatcher.getInstance().getCollections()) {
            filter.offer(p);
        }
        // After a close or failure the executor is null, so the first packet afterwards starts a
        // new thread.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            restartExecutor();
        }

        executor.submit(new PacketTask(p));
    }
}
