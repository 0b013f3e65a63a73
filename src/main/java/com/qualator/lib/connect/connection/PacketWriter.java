package com.qualator.lib.connect.connection;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.connect.utils.ConnectUtils;

import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Writes a connection's packets in order on its own thread; a write failure breaks the
 * connection.
 */
class PacketWriter {
    private final Logger logger = ConnectUtils.getDefaultLogger();
    private final Connection mConnection;
    private final OutputStream mWriter;
    private final BlockingQueue<Packet> mQueue = new LinkedBlockingQueue<>();
    private volatile boolean mDone = false;

    PacketWriter(Connection connection) {
        this.mConnection = connection;
        this.mWriter = connection.mWriter;
        Thread thread = new Thread("ConnectPacketWriter(" + connection.getConnectionCounter() + ")") {
            @Override
            public void run() {
                writePackets();
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    void sendPacket(Packet packet) {
        if (mDone) {
            throw new IllegalStateException("writer is shut down");
        }
        mQueue.add(packet);
    }

    private void writePackets() {
        try {
            while (!mDone) {
                Packet packet = mQueue.poll(1, TimeUnit.SECONDS);
                if (packet == null) {
                    continue;
                }
                mWriter.write(packet.toWire());
                mWriter.flush();
                logger.d("sent packet " + packet);
            }
        } catch (Exception e) {
            if (!mDone) {
                logger.e("packet writer error", e);
                mConnection.notifyConnectionError(e);
            }
        }
    }

    boolean isDone() {
        return mDone;
    }

    void shutdown() {
        mDone = true;
        mQueue.clear();
    }
}
