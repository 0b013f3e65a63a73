/*
 * Sends packets on a dedicated daemon thread. Callers enqueue into a bounded fair queue of 500,
 * and the loop takes each packet, encodes it and writes it to the buffered output stream captured
 * at construction. The queue object's monitor also serves as the wake-up signal: enqueue and stop
 * notify it, and takePacket waits on it. When stopped, the thread tries to write out whatever is
 * still queued and then closes the stream. A write error while running goes to
 * TcpConnection.onIoError.
 */
package framework.connect;

import com.fenvolin.lib.link.network.packet.Packet;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import framework.link2.LinkLogger;

class TcpSocketWriter {
    private Thread thread;
    private TcpConnection connection;
    private volatile boolean stopped = false;
    private final BlockingQueue<Packet> queue = new ArrayBlockingQueue<>(500, true);
    private OutputStream output;

    public TcpSocketWriter(TcpConnection conn) {
        this.connection = conn;
        this.output = conn.output;
        this.thread = new Thread("\u200bcom.fenvolin.lib.link.network.connect.TCPSocketWriter$1") {
            @Override
            public void run() {
                TcpSocketWriter.this.writeLoop();
            }
        };
        thread.setName(ShadowThread.makeThreadName("ConnectPacketWriter(" + this.connection.getConnectionId() + ")", "\u200bcom.fenvolin.lib.link.network.connect.TCPSocketWriter"));
        thread.setDaemon(true);
        ShadowThread.setThreadName(thread, "\u200bcom.fenvolin.lib.link.network.connect.TCPSocketWriter").start();
    }

    public void enqueue(Packet packet) {
        try {
            // put blocks the caller while 500 packets are waiting. If the caller is interrupted
            // while blocked, the packet is dropped after logging.
            this.queue.put(packet);
        } catch (Exception e) {
            LinkLogger.error("put send packet queue error : ", e);
            return;
        }

        // takePacket waits on the queue monitor rather than calling take, so the put alone would
        // not wake it.
        synchronized(this.queue) {
            this.queue.notifyAll();
        }
    }

    private void writeLoop() {
        try {
            //循环发送消息
            while (!isStopped()) {
                LinkLogger.debug("ready to send next packet");
                Packet packet = takePacket();
                if (packet != null) {
                    byte[] packetBytes = packet.encode();
                    output.write(packetBytes);
                    LinkLogger.debug("send a packet, packet [:" + packet.toString() + "]");
                    // Flushing only once the queue is empty lets a burst of packets share one
                    // flush of the buffered stream.
                    if (queue.isEmpty()) {
                        output.flush();
                    }
                }
            }
            //发送此线程停止之前保存的全部的包
            try {
                // This drain can race with doDisconnect closing the socket; any failure here is
                // only logged and never reaches onIoError.
                while (!queue.isEmpty()) {
                    Packet packet = queue.remove();
                    byte[] packetBytes = packet.encode();
                    output.write(packetBytes);
                }
                output.flush();
            } catch (Exception e) {
                LinkLogger.error("clear send packet queue error : ", e);
            }
            queue.clear();
            try {
                output.close();
            } catch (Exception e) {
                LinkLogger.error("close send packet outstream error : ", e);
            }
        } catch (Exception e) {
            LinkLogger.error("packet write error", e);
            if (!isStopped() || connection.isClosed()) {
                connection.onIoError(e);
                LinkLogger.error("write packets error", e);
            }
        }
    }

    private Packet takePacket() {
        Packet packet = null;
        // Returns null only once stopped, which lets writeLoop fall through to its drain.
        while (!isStopped()) {
            try {
                synchronized (queue) {
                    packet = queue.poll();
                    if (packet != null) {
                        break;
                    }
                    if (!isStopped()) {
                        queue.wait();
                    }
                }
            } catch (Exception e) {
                LinkLogger.error("write queue wait Exception", e);
            }
        }
        return packet;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        this.stopped = true;
        synchronized (queue) {
            queue.notifyAll();
        }
    }
}
