/*
 * Dispatches decoded packets one at a time on a single background worker, so packet handling does
 * not run on the socket reading thread. A static instance is replaced for each connection by
 * createInstance and dropped by clear. PacketReader looks it up with getInstance and hands over
 * each packet through onReceiveData, which queues a PacketProcess task. Each task routes by the
 * packet's command value: handshake and keepalive replies wake the threads waiting in
 * ThreadBlocker, and config packets go to ConnectionManager. All other packets go either to the
 * login notification or to normal data delivery plus the heartbeat manager.
 */
package com.qualator.lib.connect.connection;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;
import com.qualator.lib.connect.connection.heartbeat.SmartHeartBeatManager;
import com.qualator.lib.connect.utils.ConnectUtils;
import com.qualator.lib.connect.utils.ThreadBlocker;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class PacketProcessor {

    /**
     * Shared across threads without synchronization. It is null before the first createInstance
     * and after clear, and PacketReader drops incoming packets while it is null.
     */
    private static PacketProcessor mPacketProcessor;

    private ThreadPoolExecutor mPacketProcessExecutor;
    private int mConnectCounterValue;
    private Context mContext;

    private Logger logger = ConnectUtils.getDefaultLogger();

    private PacketProcessor(int connetionCounterValue, Context context) {
        this.mConnectCounterValue = connetionCounterValue;
        this.mContext = context;
        initPacketProcessor();
    }

    /**
     * Any previous instance is cleared first, so its worker is shut down before a new one, named
     * after the new connection counter, takes over.
     */
    public static PacketProcessor createInstance(int connetionCounterValue, Context context) {

        if (mPacketProcessor != null) {
            clear();
        }
        mPacketProcessor = new PacketProcessor(connetionCounterValue, context);
        return mPacketProcessor;
    }

    public static PacketProcessor getInstance() {
        return mPacketProcessor;
    }

    public static void clear() {
        if (mPacketProcessor != null) {
            if (mPacketProcessor.mPacketProcessExecutor != null) {
                // shutdown lets tasks already queued finish, but later submits throw
                // RejectedExecutionException, which onReceiveData catches and logs.
                mPacketProcessor.mPacketProcessExecutor.shutdown();
            }

        }
        mPacketProcessor = null;

    }

    private void initPacketProcessor() {

        // One core thread, one maximum thread and a queue of 100 keep packets handled strictly in
        // arrival order. With one task running and 100 waiting, the next submit is rejected
        // instead of blocking the reader.
        mPacketProcessExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(
                1, 1, 0L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(100),
                new ExecutorThreadFactory(mConnectCounterValue),
                "\u200bcom.qualator.lib.connect.connection.PacketProcessor");
    }

    public void onReceiveData(Packet packet) {
        if (mPacketProcessExecutor == null) {
            initPacketProcessor();
        }
        try {
            mPacketProcessExecutor.submit(new PacketProcess(packet));
        } catch (RejectedExecutionException e) {
            logger.d("packet dropped, processor unavailable: " + e);
        }
    }

    private class PacketProcess implements Runnable {

        private Packet mPacket;

        public PacketProcess(Packet packet) {
            this.mPacket = packet;
        }

        @Override
        public void run() {

            try {
                switch (mPacket.mCmdOfCsHeader) {
                    case 1:
                        logger.d("receive handshake packet...");
                        // The key must match the one the waiting side blocked on, such as
                        // "shake_hand" in SessionManager.connectSync, or the waiter only times
                        // out.
                        ThreadBlocker.setUnblock("shake_hand", mPacket);
                        break;
                    case 10:
                        logger.d("receive config packet...");
                        ConnectionManager.getInstance(mContext).parseConfigPacket(mPacket);
                        break;
                    case 3:
                        logger.d("receive keepalive packet...");
                        ThreadBlocker.setUnblock("heartbeat", mPacket);
                        break;
                    case 9:
                        logger.d("receive rekeepalive packet...");
                        SmartHeartBeatManager.getInstance().onReceiveReHeartBeat();
                        break;
                    default:
                        logger.d("receive other common packet...");
                        // While a login reply is awaited, any ordinary packet is treated as that
                        // reply and reaches neither normal data delivery nor the heartbeat
                        // manager.
                        if (ConnectionManager.getInstance(mContext).isWaitIMLoginRespones()) {
                            ConnectionManager.getInstance(mContext).imLoginNotify(mPacket.getBytes());
                        } else {
                            ConnectionManager.getInstance(mContext).onReceiveData(mPacket.getBytes());
                            SmartHeartBeatManager.getInstance().onReceiveData();
                        }


                        break;
                }
            } catch (RuntimeException e) {
                logger.d("packet processing failed: " + e);
            }
        }
    }

    private static final class ExecutorThreadFactory implements ThreadFactory {

        private final int connectionCounterValue;

        private ExecutorThreadFactory(int connectionCounterValue) {
            this.connectionCounterValue = connectionCounterValue;
        }

        public Thread newThread(Runnable runnable) {
            Thread newThread = ShadowThread.newThread(runnable, "ConnectionProcessor (" + connectionCounterValue + ")",
                    "\u200bcom.qualator.lib.connect.connection.PacketProcessor$ExecutorThreadFactory");
            // The thread is a daemon, so it does not keep the JVM alive. Its name carries the
            // connection counter, which tells the workers of successive connections apart.
            newThread.setDaemon(true);
            return newThread;
        }
    }
}
